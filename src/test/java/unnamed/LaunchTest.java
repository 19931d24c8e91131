/*
 * Launches the MIDlet with in-memory record stores and follows it from the loading bar through the
 * intro music to the main menu, which FIRE opens.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.media.Player;
import org.junit.Test;

public class LaunchTest {
    @Test
    public void loadingBarFillsThenIntroPlaysMusicAndFireOpensMenu() throws Exception {
        HorseRacing_M2 m = Game.launch("memory");
        Game.waitFor(() -> m.display.getCurrent() == m.menu);
        // The frame thread fills the loading bar (state 0), then the intro (state 1) starts the music.
        Game.waitFor(() -> HorseRacing_M2.screenState == 1);
        Game.waitFor(() -> m.music.getState() == Player.STARTED);
        Game.key(m, Game.FIRE);
        // Game.key returns only after the display thread has handled FIRE, so state 2 can be
        // checked at once.
        assertEquals(2, HorseRacing_M2.screenState);
        assertNotNull(TextRenderer.highlightImage);
        Game.waitFor(() -> m.music.getState() != Player.STARTED);
    }
}
