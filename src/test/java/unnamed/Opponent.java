package unnamed;

import de.telbelix.neutron.client.ClientCore;
import java.util.Arrays;

/**
 * The second player, in a JVM of its own (the game's statics are one per JVM): launches the
 * MIDlet, enters multiplayer against the stand-in at localhost:args[0] and prints what it sees.
 * args[1] "lobby" stops at the intro text; "round" also plays one round with a stake of 30 on
 * horse 2 and starts the next.
 */
public final class Opponent {
    public static void main(String[] args) throws Exception {
        HorseRacing_M2 m = Game.launch(args.length > 2 ? args[2] : "memory");
        m.client.host = "localhost:" + args[0];
        Game.waitFor(() -> HorseRacing_M2.screenState == 1);
        Game.key(m, Game.FIRE);
        Multiplayer.enter(m);
        System.out.println("ROLE " + m.lobbyScreen.role + " TOKEN " + ClientCore.loadSettings());
        if (args[1].equals("round")) {
            RaceCanvas2 race = m.raceCanvas;
            Multiplayer.toBetting(m);
            System.out.println("ROUND1 " + race.speedsA + race.speedsF + " " + Arrays.toString(race.oddsLabels));
            Game.key(m, Game.DOWN);
            Game.key(m, Game.DOWN);
            Game.key(m, Game.FIRE);
            Game.key(m, Game.UP);
            Game.key(m, Game.UP);
            Game.key(m, Game.UP);
            Game.key(m, Game.FIRE);
            Multiplayer.race(m);
            System.out.println("ORDER " + Arrays.toString(race.finishOrder) + " PICKS " + Arrays.toString(race.placedStakes)
                    + " OPPONENT " + race.opponentStake + " " + race.opponentReturns[race.finishOrder[0]]);
            Multiplayer.nextRound(m);
            System.out.println("ROUND2 " + race.speedsA + race.speedsF + " " + Arrays.toString(race.oddsLabels));
        }
        System.out.println("DONE");
        System.exit(0);
    }
}
