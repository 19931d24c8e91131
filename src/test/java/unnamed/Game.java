package unnamed;

import app.ui.Navigator;
import javax.microedition.lcdui.Canvas;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, in this JVM, and drives it as the host does:
 * keys go through the display's event queue, and the MIDlet's frame thread paints.
 */
final class Game {
    static final int FIRE = -5, UP = -1, DOWN = -2, STAR = Canvas.KEY_STAR, POUND = Canvas.KEY_POUND, ZERO = Canvas.KEY_NUM0;

    interface Condition {
        boolean holds() throws Exception;
    }

    static HorseRacing_M2 launch(String rms) throws Exception {
        Navigator.midlet = null;
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "unnamed.HorseRacing_M2"});
        waitFor(() -> Navigator.midlet != null && ((HorseRacing_M2) Navigator.midlet).lobbyScreen != null);
        return (HorseRacing_M2) Navigator.midlet;
    }

    /** Presses a key on the current screen and waits until the MIDlet has handled it. */
    static void key(HorseRacing_M2 m, int code) throws Exception {
        MIDletBridge.getMIDletAccess(m).getDisplayAccess().keyPressed(code);
        run(m, () -> { });
    }

    /** Runs r on the display's event thread, between paints and keys, and waits for it. */
    static void run(HorseRacing_M2 m, Runnable r) throws Exception {
        Throwable[] done = {null};
        m.display.callSerially(() -> {
            try {
                r.run();
                done[0] = new Exception();
            } catch (Throwable e) {
                done[0] = e;
            }
        });
        waitFor(() -> done[0] != null);
        if (done[0] instanceof Error) {
            throw (Error) done[0];
        }
    }

    static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 90000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Back to the main menu (state 19 resets it), with no game in progress. */
    static void toMainMenu(HorseRacing_M2 m) throws Exception {
        run(m, () -> {
            HorseRacing_M2.screenState = 19;
            m.raceCanvas.paused = false;
            m.menu.gameInProgress = false;
            m.display.setCurrent(m.menu);
        });
        waitFor(() -> HorseRacing_M2.screenState == 2 && m.display.getCurrent() == m.menu);
    }

    /** From the main menu through Start Game and Singleplayer to the betting table. */
    static void startSinglePlayer(HorseRacing_M2 m) throws Exception {
        m.menu.mainMenuCursor = 0;
        key(m, FIRE);
        key(m, DOWN);
        key(m, FIRE);
        key(m, FIRE);
        waitFor(() -> m.display.getCurrent() == m.raceCanvas && m.raceCanvas.imagesLoaded);
    }

    /** From the betting table: a confirmed bet of 10 on the selected horse, then "#". */
    static void betAndRace(HorseRacing_M2 m) throws Exception {
        key(m, FIRE);
        key(m, UP);
        key(m, FIRE);
        key(m, POUND);
    }
}
