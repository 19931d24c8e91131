/*
 * Plays one full networked round against the local HTTP server, with a second player driven
 * through Multiplayer whose log lines are read back. The game's client is pointed at that server,
 * leaves the title screen, joins a game and reaches betting. At each step the test compares what
 * the host shows with what the guest logged: the same speeds and odds, stakes and returns crossing
 * over after the race, and different race data in the next round.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.sun.net.httpserver.HttpServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import standin.StandInServer;

public class SyncedRoundTest {
    @Test
    public void bothPlayersBetOnTheSameOddsSeeTheSameRaceAndGoOnToTheSameNextRound() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address.
        HttpServer server = StandInServer.start(0);
        String port = "" + server.getAddress().getPort();
        HorseRacing_M2 m = Game.launch("memory");
        RaceCanvas2 race = m.raceCanvas;
        m.client.host = "localhost:" + port;
        Game.waitFor(() -> HorseRacing_M2.screenState == 1);
        Game.key(m, Game.FIRE);
        Multiplayer.enter(m);
        List<String> guest = new ArrayList<>();
        Multiplayer.opponent(guest, port, "round");
        Multiplayer.toBetting(m);
        // Horse A's and F's speeds plus all six odds labels make up the round's fingerprint.
        String round1 = "ROUND1 " + race.speedsA + race.speedsF + " " + Arrays.toString(race.oddsLabels);
        assertEquals(round1, Multiplayer.line(guest, "ROUND1"));

        // 10 on horse 0; the guest puts 30 on horse 2.
        Game.key(m, Game.FIRE);
        Game.key(m, Game.UP);
        Game.key(m, Game.FIRE);
        Multiplayer.race(m);
        int winner = race.finishOrder[0];
        assertEquals(4, race.raceState);
        assertArrayEquals(new int[] {0, 0, 30, 0, 0, 0}, race.placedStakes);
        assertEquals(30, race.opponentStake);
        // The guest's 30 on horse 2 returns something only if horse 2 won: numerator * 30 /
        // denominator + 30.
        assertEquals(winner == 2 ? race.oddsNumerators[2] * 30 / race.oddsDenominators[2] + 30 : 0, race.opponentReturns[winner]);
        // The host's 10 on horse 0 is computed the same way; the guest's ORDER line reports it
        // after the opponent's stake of 10.
        int ownReturn = winner == 0 ? race.oddsNumerators[0] * 10 / race.oddsDenominators[0] + 10 : 0;
        assertEquals("ORDER " + Arrays.toString(race.finishOrder) + " PICKS [10, 0, 0, 0, 0, 0] OPPONENT 10 " + ownReturn,
                Multiplayer.line(guest, "ORDER"));

        Multiplayer.nextRound(m);
        String round2 = "ROUND2 " + race.speedsA + race.speedsF + " " + Arrays.toString(race.oddsLabels);
        assertEquals(round2, Multiplayer.line(guest, "ROUND2"));
        // substring(7) drops the seven-character "ROUNDn " prefix, so only the race data is
        // compared.
        assertNotEquals(round1.substring(7), round2.substring(7));
        server.stop(0);
    }
}
