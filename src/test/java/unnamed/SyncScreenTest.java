/*
 * Feeds the sync screen hand-built responses under each syncMode and checks what the shared race
 * canvas takes from them. All tests share one game launched once, so each test sets the lobby
 * role, and mode where needed, before answering. answer() goes through Game.run, setting syncMode
 * and the response before calling run(). A response is 300 speed digits followed by
 * letter-separated numbers: six odds numerators, six denominators, then six stakes for bets.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import org.junit.BeforeClass;
import org.junit.Test;

/** The sync screen's reading of each answer, by syncMode, and of answers that are cut short. */
public class SyncScreenTest {
    static HorseRacing_M2 m;
    static RaceCanvas2 race;
    static String digits;

    @BeforeClass
    public static void launch() throws Exception {
        m = Game.launch("memory");
        race = m.raceCanvas;
        // The digits cycle 2, 5, 4, 3 because i * 7 % 4 is (i * 7) % 4: i=0 gives 2, and i=1 gives
        // 7 % 4 = 3, so 5.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            s.append(2 + i * 7 % 4);
        }
        digits = s.toString();
    }

    private static void answer(int syncMode, String response) throws Exception {
        Game.run(m, () -> {
            m.syncMode = syncMode;
            m.syncScreen.response = response;
            m.syncScreen.run();
        });
    }

    @Test
    public void oddsAnswerGivesTheGuestTheHostsSpeedsAndOdds() throws Exception {
        m.lobbyScreen.role = 1;
        answer(1, digits + "a3b4c15d9e11f3g1h2i1j2k4l1m");
        assertEquals(digits, race.speedsA + race.speedsB + race.speedsC + race.speedsD + race.speedsE + race.speedsF);
        // Horse two's table starts at digit 50 and horse six's ends at digit 299, so the 300
        // digits split into six runs of 50.
        assertEquals(digits.charAt(50) - '0', race.speedTable2[0]);
        assertEquals(digits.charAt(299) - '0', race.speedTable6[49]);
        assertArrayEquals(new int[] {3, 4, 15, 9, 11, 3}, race.oddsNumerators);
        // Each label pairs a numerator with the number six places later: 4 with 2 gives "4/2".
        assertArrayEquals(new String[] {"3/1", "4/2", "15/1", "9/2", "11/4", "3/1"}, race.oddsLabels);
        assertEquals(2, race.state);
        Game.waitFor(() -> m.display.getCurrent() == race);
        // The host keeps its own.
        m.lobbyScreen.role = 0;
        // Every 2 becomes 5, and the odds differ; the host must ignore both, so its speeds and
        // first numerator stay as the guest's answer set them.
        answer(1, digits.replace('2', '5') + "a2b3c4d5e6f7g1h2i1j2k4l5m");
        assertEquals(digits, race.speedsA + race.speedsB + race.speedsC + race.speedsD + race.speedsE + race.speedsF);
        assertEquals(3, race.oddsNumerators[0]);
    }

    @Test
    public void betAnswerGivesTheOpponentsStakesAndReturns() throws Exception {
        m.lobbyScreen.role = 1;
        answer(1, digits + "a3b7c15d9e11f3g1h2i1j2k4l1m");
        answer(2, digits + "a3b7c15d9e11f3g1h2i1j2k4l1m0n20o0p0q10r0s");
        assertArrayEquals(new int[] {0, 20, 0, 0, 10, 0}, race.placedStakes);
        assertEquals(30, race.opponentStake);
        // Each return is numerator * stake / denominator in integer division, plus the stake: 7/2
        // on 20 gives 70 + 20 = 90, and 11/4 on 10 gives 110 / 4 = 27, plus 10, so 37.
        assertArrayEquals(new int[] {0, 7 * 20 / 2 + 20, 0, 0, 11 * 10 / 4 + 10, 0}, race.opponentReturns);
        assertEquals(0, race.state);
    }

    @Test
    public void answerCutShortChangesNothingAndGoesBackToTheMenuWithTheError() throws Exception {
        m.lobbyScreen.role = 1;
        m.mode = 1;
        int[] odds = race.oddsNumerators.clone();
        int[] stakes = race.placedStakes.clone();
        // Only 120 of the 300 speed digits, then a bet answer cut off after its third stake.
        answer(1, digits.substring(0, 120));
        answer(2, digits + "a3b7c15d9e11f3g1h2i1j2k4l1m0n20o0p");
        assertArrayEquals(odds, race.oddsNumerators);
        assertArrayEquals(stakes, race.placedStakes);
        Game.waitFor(() -> m.display.getCurrent() instanceof Alert);
        assertEquals(2, HorseRacing_M2.screenState);
        // The error also drops mode from 1 back to 0.
        assertEquals(0, m.mode);
        // No answer to a score request.
        Game.run(m, () -> HorseRacing_M2.screenState = 12);
        // A null response means no answer came back.
        answer(3, null);
        assertEquals(2, HorseRacing_M2.screenState);
        assertTrue(m.display.getCurrent() instanceof Alert);
    }
}
