package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpServer;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import standin.StandInServer;

public class ScoresTest {
    static HttpServer server;
    static HorseRacing_M2 m;
    static RaceCanvas menu;
    static ScoreForm form;

    @BeforeClass
    public static void launch() throws Exception {
        server = StandInServer.start(0);
        m = Game.launch("memory");
        m.client.host = "localhost:" + server.getAddress().getPort();
        menu = m.menu;
        form = m.scoreForm;
        Game.waitFor(() -> HorseRacing_M2.screenState == 1);
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Before
    public void toMainMenu() throws Exception {
        Game.toMainMenu(m);
    }

    private static void enter(String name, Command command) throws Exception {
        Game.waitFor(() -> m.display.getCurrent() == form);
        // Item 0 of the form is the name field; setting it on the display thread keeps the change
        // in order with paints and keys.
        Game.run(m, () -> ((TextField) form.get(0)).setString(name));
        // On the display's thread, so the server's answer is handled only after the command.
        Game.run(m, () -> MIDletBridge.getMIDletAccess(m).getDisplayAccess().commandAction(command, form));
    }

    /** Betting screen "*" with the balance, then the prompt's Yes ("*") or No ("#"). */
    private static void prompt(int balance, int key) throws Exception {
        Game.startSinglePlayer(m);
        // Set once the table is open, so its opening balance of 500 cannot overwrite the score
        // being offered.
        Game.run(m, () -> m.raceCanvas.balance = balance);
        Game.key(m, Game.STAR);
        Game.waitFor(() -> HorseRacing_M2.screenState == 13 && m.display.getCurrent() == menu);
        // STAR (Yes) always leads to the name form; POUND (No) leads there only when the balance
        // enters the local top five.
        Game.key(m, key);
    }

    private static void waitForTopFive() throws Exception {
        Game.waitFor(() -> HorseRacing_M2.screenState == 23 && m.display.getCurrent() == menu);
    }

    @Test
    public void submittedScoresRankOnTheServerAndGlobalScorecardFetchesThem() throws Exception {
        prompt(720, Game.STAR);
        enter("Ann", form.ok);
        waitForTopFive();
        // No other test here submits a score to the server, so Ann's 720 ranks first.
        assertEquals("Ann", menu.scoreNames[0]);
        assertEquals(720, menu.scoreValues[0]);
        toMainMenu();
        prompt(910, Game.STAR);
        enter("Bob", form.ok);
        waitForTopFive();
        // Slots 0 to 4 are the ranked top five, unfilled ones as "-" with 0; slot 5 holds this
        // player's own entry.
        assertArrayEquals(new String[] {"Bob", "Ann", "-", "-", "-", "Bob"}, menu.scoreNames);
        assertArrayEquals(new int[] {910, 720, 0, 0, 0, 910}, menu.scoreValues);

        toMainMenu();
        // Item 4 opens the global scorecard in state 24; STAR there enters a name with no score,
        // so slot 5 becomes Cy with 0.
        menu.mainMenuCursor = 4;
        Game.key(m, Game.FIRE);
        assertEquals(24, HorseRacing_M2.screenState);
        Game.key(m, Game.STAR);
        enter("Cy", form.ok);
        waitForTopFive();
        assertArrayEquals(new String[] {"Bob", "Ann", "-", "-", "-", "Cy"}, menu.scoreNames);
        assertEquals(0, menu.scoreValues[5]);
        assertEquals("Cy", m.playerName);
        assertEquals(0, form.selected);
    }

    @Test
    public void globalScorecardBackReturnsToMainMenu() throws Exception {
        menu.mainMenuCursor = 4;
        Game.key(m, Game.FIRE);
        Game.key(m, Game.POUND);
        assertEquals(2, HorseRacing_M2.screenState);
    }

    @Test
    public void noEntersTheLocalTopFiveInOrderOnlyWhenTheBalanceQualifies() throws Exception {
        Game.run(m, () -> {
            // A full local table from 900 down, where 600 belongs between 700 and 500.
            menu.scoreNames = new String[] {"A", "B", "C", "D", "E", "F"};
            menu.scoreValues = new int[] {900, 700, 500, 300, 100, 0};
        });
        prompt(600, Game.POUND);
        enter("Dee", form.ok);
        waitForTopFive();
        assertArrayEquals(new String[] {"A", "B", "Dee", "C", "D", "F"}, menu.scoreNames);
        // Dee takes slot 2, C and D move down and E at 100 drops out; slot 5 gets the entered 600
        // while its name stays F.
        assertArrayEquals(new int[] {900, 700, 600, 500, 300, 600}, menu.scoreValues);
        toMainMenu();
        prompt(50, Game.POUND);
        // 50 is below every top-five score, so after the wait the prompt is still shown in state
        // 13.
        Thread.sleep(200);
        assertEquals(13, HorseRacing_M2.screenState);
        assertSame(menu, m.display.getCurrent());
    }

    @Test
    public void emptyNameIsRefusedAndBackReturnsToMainMenu() throws Exception {
        prompt(300, Game.STAR);
        // A marker value, checked afterwards to show that a refused name leaves syncMode alone.
        m.syncMode = -1;
        enter("  ", form.ok);
        // A name of only spaces counts as empty: the form stays and shows the message in its
        // second item.
        assertEquals("Please enter your name.", ((StringItem) form.get(1)).getText());
        assertSame(form, m.display.getCurrent());
        assertEquals(-1, m.syncMode);
        // Back is taken even with an empty name and leads to the main menu in state 2.
        enter("", form.back);
        Game.waitFor(() -> m.display.getCurrent() == menu);
        assertEquals(2, HorseRacing_M2.screenState);
    }

    @Test
    public void parseScoresKeepsEarlierSlotsOfABrokenAnswer() throws Exception {
        Game.run(m, () -> {
            // Fields are split by a fixed run of separators, name then score for each of six
            // slots, and a trailing $ part, as in the next call, sets playerName.
            menu.parseScores("a@1/b*2~c^3(d)4!e#5%f&6");
            assertArrayEquals(new String[] {"a", "b", "c", "d", "e", "f"}, menu.scoreNames);
            assertEquals(6, menu.scoreValues[5]);
            menu.parseScores("g@7/h*8~i^9(j)10!k#11%me&12$me");
            assertEquals(12, menu.scoreValues[5]);
            assertEquals("me", m.playerName);
            // Parsing stops at y's score "oops": x, 70 and the name y are taken, while y's score
            // and every later slot keep the previous answer's values.
            menu.parseScores("x@70/y*oops~z^90");
            assertArrayEquals(new String[] {"x", "y", "i", "j", "k", "me"}, menu.scoreNames);
            assertArrayEquals(new int[] {70, 8, 9, 10, 11, 12}, menu.scoreValues);
        });
    }
}
