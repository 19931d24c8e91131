package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ui.Navigator;
import java.nio.file.Files;
import javax.microedition.media.Player;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class RelaunchTest {
    @Test
    public void exitKeepsHistoryAndCashForTheNextLaunch() throws Exception {
        // The host keeps record stores in files under user.home.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        HorseRacing_M2 m = Game.launch("file");
        Game.waitFor(() -> HorseRacing_M2.screenState == 1);
        Game.key(m, Game.FIRE);
        Game.startSinglePlayer(m);
        Game.betAndRace(m);
        Game.waitFor(() -> m.raceCanvas.raceState == 2);
        Game.key(m, Game.FIRE);
        Game.key(m, Game.FIRE);
        Game.key(m, Game.FIRE);
        String stats = m.statsData;
        Game.betAndRace(m);
        int cash = m.raceCanvas.balance;
        // Exit from the pause menu.
        Game.key(m, Game.STAR);
        Game.waitFor(() -> HorseRacing_M2.screenState == 100 && m.display.getCurrent() == m.menu);
        m.menu.pauseMenuCursor = 3;
        // The paint after the key ends the MIDlet, and its display then runs nothing more, so the
        // key is not followed by Game.run.
        MIDletBridge.getMIDletAccess(m).getDisplayAccess().keyPressed(Game.FIRE);
        Game.waitFor(() -> Navigator.stopped);
        // The Exit closes the music after it sets stopped.
        Game.waitFor(() -> m.music.getState() == Player.CLOSED);
        // The host has ended the MIDlet once it drops its context; a launch before that loses its display.
        Game.waitFor(() -> MIDletBridge.getMIDletContext(m) == null);

        HorseRacing_M2 next = Game.launch("file");
        assertTrue(next != m);
        assertEquals(stats, next.statsData);
        assertEquals(1, next.raceCanvas.raceCount);
        Game.waitFor(() -> HorseRacing_M2.screenState == 1);
        Game.key(next, Game.FIRE);
        Game.startSinglePlayer(next);
        assertEquals(cash, next.raceCanvas.balance);
        // Exit from the main menu saves the cash again.
        Game.run(next, () -> next.raceCanvas.balance = 770);
        Game.key(next, Game.STAR);
        Game.waitFor(() -> HorseRacing_M2.screenState == 13 && next.display.getCurrent() == next.menu);
        Game.run(next, () -> {
            HorseRacing_M2.screenState = 2;
            next.menu.mainMenuCursor = 6;
        });
        Game.key(next, Game.FIRE);
        // cleanup releases the images after its write; the record store is read on the display's
        // thread, where the Exit writes it.
        Game.waitFor(() -> TextRenderer.highlightImage == null);
        String[] saved = {null};
        Game.run(next, () -> saved[0] = RaceStorage.read(2));
        assertEquals("770", saved[0]);
    }
}
