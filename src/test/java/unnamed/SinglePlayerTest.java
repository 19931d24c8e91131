/*
 * Plays the single-player game through its keys: the main menu and its screens, starting a game,
 * betting, racing to the returns, running out of money, pausing, and the score prompt, and checks
 * the odds, finish order and stats record code directly. One launch serves the class, and before
 * each test the menu is reset to state 2 with no game in progress. Game.key waits for each key to
 * be handled, so asserts can follow at once, and direct changes to game fields mostly go through
 * Game.run so they land between paints and keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SinglePlayerTest {
    static HorseRacing_M2 m;
    static RaceCanvas menu;
    static RaceCanvas2 race;

    @BeforeClass
    public static void launch() throws Exception {
        m = Game.launch("memory");
        menu = m.menu;
        race = m.raceCanvas;
        Game.waitFor(() -> HorseRacing_M2.screenState == 1);
    }

    @Before
    public void toMainMenu() throws Exception {
        Game.toMainMenu(m);
    }

    private void key(int code) throws Exception {
        Game.key(m, code);
    }

    @Test
    public void mainMenuWrapsAndEachScreenReturnsOnFire() throws Exception {
        menu.mainMenuCursor = 0;
        // The cursor wraps: UP from the first item goes to the last, 6, and DOWN goes back to 0.
        key(Game.UP);
        assertEquals(6, menu.mainMenuCursor);
        key(Game.DOWN);
        assertEquals(0, menu.mainMenuCursor);
        // Items 1, 3 and 5 open screens in states 21, 23 and 25, each left again by FIRE to state
        // 2.
        int[] cursors = {1, 3, 5};
        int[] states = {21, 23, 25};
        for (int i = 0; i < cursors.length; i++) {
            menu.mainMenuCursor = cursors[i];
            key(Game.FIRE);
            assertEquals(states[i], HorseRacing_M2.screenState);
            key(Game.FIRE);
            assertEquals(2, HorseRacing_M2.screenState);
        }
        // Instructions: two pages.
        menu.mainMenuCursor = 1;
        key(Game.FIRE);
        key(Game.DOWN);
        key(Game.DOWN);
        // A paint clamps the page to the last one.
        Game.waitFor(() -> menu.scrollPage == 2);
        // One UP from the clamped page 2 goes to page 1; the sleep lets a paint run before the
        // check.
        key(Game.UP);
        Thread.sleep(200);
        assertEquals(1, menu.scrollPage);
        key(Game.FIRE);
        // Item 2 switches its label between Sound Off and Sound On on each FIRE.
        menu.mainMenuCursor = 2;
        key(Game.FIRE);
        assertEquals("Sound Off", menu.mainMenuItems[2]);
        key(Game.FIRE);
        assertEquals("Sound On", menu.mainMenuItems[2]);
    }

    @Test
    public void startGameSinglePlayerOpensBettingWith500AndSixOdds() throws Exception {
        menu.mainMenuCursor = 0;
        key(Game.FIRE);
        // Start Game opens the mode choice in state 3; DOWN and FIRE pick Singleplayer in state
        // 20, and FIRE again shows the race canvas.
        assertEquals(3, HorseRacing_M2.screenState);
        key(Game.DOWN);
        key(Game.FIRE);
        assertEquals(20, HorseRacing_M2.screenState);
        key(Game.FIRE);
        Game.waitFor(() -> m.display.getCurrent() == race);
        // Race canvas state 2 is the betting table, opened with a balance of 500.
        assertEquals(2, race.state);
        assertEquals(500, race.balance);
        for (int i = 0; i < 6; i++) {
            // Each odds label is that horse's numerator and denominator, as in 7/2.
            assertEquals(race.oddsNumerators[i] + "/" + race.oddsDenominators[i], race.oddsLabels[i]);
        }
    }

    @Test
    public void bettingKeysStakesAndDialogs() throws Exception {
        Game.startSinglePlayer(m);
        // UP from horse 0 wraps to 5, and DOWN wraps back to 0.
        key(Game.UP);
        assertEquals(5, race.selectedHorse);
        key(Game.DOWN);
        assertEquals(0, race.selectedHorse);
        key(Game.DOWN);
        // POUND with no stake placed raises the stake warning, which FIRE dismisses.
        key(Game.POUND);
        assertEquals(1, race.stakeWarning);
        key(Game.FIRE);
        assertEquals(0, race.stakeWarning);
        // FIRE on a horse enters bet selection; DOWN there at zero stake leaves the balance at
        // 500.
        key(Game.FIRE);
        assertTrue(race.betSelectionMode);
        key(Game.DOWN);
        assertEquals(500, race.balance);
        // Each UP moves 10 from the balance to horse 1's stake and DOWN moves it back: three UPs
        // and one DOWN leave 20 staked and 480.
        key(Game.UP);
        key(Game.UP);
        key(Game.UP);
        key(Game.DOWN);
        assertEquals(20, race.stakes[1]);
        assertEquals(480, race.balance);
        // POUND on an unconfirmed stake sets affirmWarning; after the two FIREs that follow, the
        // 20 is counted in totalStake.
        key(Game.POUND);
        assertEquals(1, race.affirmWarning);
        key(Game.FIRE);
        key(Game.FIRE);
        assertEquals(20, race.totalStake);
        // The return is stake times odds in integer division plus the stake: at 7/2, 7*20/2+20 =
        // 90.
        int payout = race.oddsNumerators[1] * 20 / race.oddsDenominators[1] + 20;
        assertEquals(payout, race.returns[1]);
        assertEquals(payout, race.maxReturn);
        // With help shown, UP leaves the selected horse at 1, and a second ZERO hides help.
        key(Game.ZERO);
        assertEquals(1, race.helpVisible);
        key(Game.UP);
        assertEquals(1, race.selectedHorse);
        key(Game.ZERO);
        assertEquals(0, race.helpVisible);
        // A balance under 10, as an odd return can leave, takes no further stake.
        Game.run(m, () -> race.balance = 5);
        key(Game.FIRE);
        key(Game.UP);
        assertEquals(5, race.balance);
        assertEquals(20, race.stakes[1]);
    }

    @Test
    public void confirmedBetRacesToRankingsReturnsAndNextRound() throws Exception {
        Game.startSinglePlayer(m);
        Game.betAndRace(m);
        // betAndRace puts 10 on horse 0, where a fresh table starts; its return is kept to check
        // the payout.
        int stakeReturn = race.returns[0];
        // Race canvas state 0 is the race; raceState 2 is the photo finish, then FIRE moves to 3
        // and 4.
        assertEquals(0, race.state);
        Game.waitFor(() -> race.raceState == 2);
        key(Game.FIRE);
        assertEquals(3, race.raceState);
        // The finish order must list each of the six horses exactly once.
        int[] order = race.finishOrder.clone();
        Arrays.sort(order);
        assertTrue(Arrays.equals(new int[] {0, 1, 2, 3, 4, 5}, order));
        key(Game.FIRE);
        assertEquals(4, race.raceState);
        // 500 minus the 10 staked, plus the stored return only when horse 0 won.
        assertEquals(490 + (race.finishOrder[0] == 0 ? stakeReturn : 0), race.balance);
        int races = race.raceCount;
        key(Game.FIRE);
        assertEquals(2, race.state);
        assertEquals(0, race.totalStake);
        // statsData ends, after its first 'v', with the race count.
        assertEquals(races + "", m.statsData.substring(m.statsData.indexOf('v') + 1));
    }

    @Test
    public void outOfMoneyAfterRaceGoesBackToMainMenu() throws Exception {
        Game.startSinglePlayer(m);
        // FIRE enters bet selection, and UP adds 10 at a time until the balance is spent.
        key(Game.FIRE);
        while (race.balance > 0) {
            key(Game.UP);
        }
        // No stake beyond the balance.
        key(Game.UP);
        assertEquals(0, race.balance);
        assertEquals(500, race.stakes[0]);
        key(Game.FIRE);
        // With the return cleared, the race pays nothing whichever horse wins, so the balance
        // stays 0.
        Game.run(m, () -> race.returns[0] = 0);
        key(Game.POUND);
        Game.waitFor(() -> race.raceState == 2);
        key(Game.FIRE);
        key(Game.FIRE);
        key(Game.FIRE);
        // At 0 after the returns the game ends, and the menu's first item reads Start Game, not
        // Continue.
        Game.waitFor(() -> m.display.getCurrent() == menu && HorseRacing_M2.screenState == 2);
        assertEquals("Start Game", menu.mainMenuItems[0]);
    }

    @Test
    public void pauseAndPauseMenu() throws Exception {
        Game.startSinglePlayer(m);
        Game.betAndRace(m);
        // POUND during the race pauses it, and tickCount must not move while paused.
        key(Game.POUND);
        assertTrue(race.paused);
        int ticks = race.tickCount;
        Thread.sleep(200);
        assertEquals(ticks, race.tickCount);
        key(Game.POUND);
        assertFalse(race.paused);
        // STAR opens the pause menu in state 100: item 0 resumes, item 1 starts over, item 2 goes
        // to the main menu.
        key(Game.STAR);
        Game.waitFor(() -> HorseRacing_M2.screenState == 100 && m.display.getCurrent() == menu);
        // Continue resumes the race.
        menu.pauseMenuCursor = 0;
        key(Game.FIRE);
        Game.waitFor(() -> m.display.getCurrent() == race);
        // Main Menu, then item 0 reads "Continue" and resumes the race.
        key(Game.STAR);
        Game.waitFor(() -> HorseRacing_M2.screenState == 100 && m.display.getCurrent() == menu);
        menu.pauseMenuCursor = 2;
        key(Game.FIRE);
        assertEquals(2, HorseRacing_M2.screenState);
        assertEquals("Continue", menu.mainMenuItems[0]);
        menu.mainMenuCursor = 0;
        key(Game.FIRE);
        Game.waitFor(() -> m.display.getCurrent() == race);
        // New Game starts over with 500.
        key(Game.STAR);
        Game.waitFor(() -> HorseRacing_M2.screenState == 100 && m.display.getCurrent() == menu);
        // Two UPs and a DOWN end on item 1, which restarts with 500 in state 20.
        key(Game.UP);
        key(Game.UP);
        key(Game.DOWN);
        assertEquals(1, menu.pauseMenuCursor);
        key(Game.FIRE);
        assertEquals(500, race.balance);
        assertEquals(20, HorseRacing_M2.screenState);
    }

    @Test
    public void starOnBettingOpensScorePrompt() throws Exception {
        Game.startSinglePlayer(m);
        key(Game.STAR);
        // STAR leaves the betting table for the score prompt, state 13, drawn on the menu canvas.
        Game.waitFor(() -> HorseRacing_M2.screenState == 13 && m.display.getCurrent() == menu);
    }

    @Test
    public void finishOrderRanksEachHorseOnceEvenWithHorseZeroLast() throws Exception {
        // Each row gives the six horses' positions, and the expected order lists horses by
        // position, largest first: in the third row 600 (horse 1) leads, then 500 (horse 3), 400
        // (horse 5), 300 (horse 0), 200 (horse 4) and 100 (horse 2).
        int[][] fields = {{100, 200, 300, 400, 500, 600}, {600, 500, 400, 300, 200, 100}, {300, 600, 100, 500, 200, 400}};
        int[][] expected = {{5, 4, 3, 2, 1, 0}, {0, 1, 2, 3, 4, 5}, {1, 3, 5, 0, 4, 2}};
        Game.startSinglePlayer(m);
        for (int f = 0; f < fields.length; f++) {
            int[] positions = fields[f];
            // The race is reset and set mid-run with the given positions, so the frame thread
            // ranks them and sets raceState 2.
            Game.run(m, () -> {
                race.resetState();
                race.state = 0;
                race.raceState = 1;
                race.raceStarted = true;
                System.arraycopy(positions, 0, race.horsePositions, 0, 6);
            });
            Game.waitFor(() -> race.raceState == 2);
            assertTrue(Arrays.toString(race.finishOrder), Arrays.equals(expected[f], race.finishOrder));
        }
    }

    @Test
    public void oddsTablesStayWithinEachHorsesScheme() throws Exception {
        Game.run(m, () -> {
            // setupRace draws random odds, so 500 draws test each horse's scheme: horse 1, for
            // one, only at 3/2, 2/1, 5/2 or 7/2.
            for (int n = 0; n < 500; n++) {
                race.setupRace();
                int[] num = race.oddsNumerators, den = race.oddsDenominators;
                assertTrue(num[0] >= 2 && num[0] <= 4 && den[0] == 1);
                assertTrue(Arrays.asList(3, 4, 5, 7).contains(num[1]) && den[1] == 2);
                assertTrue(num[2] >= 2 && num[2] <= 20 && den[2] == 1);
                assertTrue(num[3] % 2 == 1 && num[3] >= 3 && num[3] <= 19 && den[3] == 2);
                assertTrue(num[4] >= 6 && num[4] <= 19 && (den[4] == 4 || den[4] == 5));
                assertTrue(num[5] >= 2 && den[5] >= 1 && den[5] <= 5);
            }
            // generateOdds fills speedTable6, whose first 50 entries must lie between 2 and 5.
            race.generateOdds();
            for (int i = 0; i < 50; i++) {
                assertTrue(race.speedTable6[i] >= 2 && race.speedTable6[i] <= 5);
            }
        });
    }

    @Test
    public void statsRecordRoundTripsThroughStorage() {
        // Fields pair up per horse as seconds then wins, so horse 4's pair 0#4 gives 4 wins, and
        // the race count 12 follows the 'v'.
        RaceStorage.store("3@1/0*2~5^0(1)1!0#4%2&0$::::::lv12");
        race.restoreData(RaceStorage.readScore());
        assertEquals(3, race.seconds[0]);
        assertEquals(4, race.wins[4]);
        assertEquals(0, race.wins[5]);
        assertEquals(12, race.raceCount);
        // A broken record keeps what parsed: 7 replaces horse 0's seconds, and wins[0] keeps its
        // earlier 1.
        race.restoreData("7@x");
        assertEquals(7, race.seconds[0]);
        assertEquals(1, race.wins[0]);
    }
}
