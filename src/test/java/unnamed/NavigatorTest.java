/*
 * Tests the static helpers in Navigator on one running MIDlet: the screen stack kept by show,
 * showAlert and popScreen, the device helpers and the error alert, stream reading with skipFully,
 * and the base64 tables. Tests that change the display put the main menu back on it at the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.ui.Navigator;
import java.io.DataInputStream;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import org.junit.BeforeClass;
import org.junit.Test;

public class NavigatorTest {
    static HorseRacing_M2 m;

    @BeforeClass
    public static void launch() throws Exception {
        m = Game.launch("memory");
        Game.waitFor(() -> m.display.getCurrent() == m.menu);
    }

    @Test
    public void showShowsAtDepthZeroAndStacksBelowIt() throws Exception {
        Form a = new Form("a");
        Form b = new Form("b");
        Navigator.reset();
        Navigator.show(m.display, a);
        Game.waitFor(() -> m.display.getCurrent() == a);
        // popScreen on an empty stack still lowers the depth, so later screens are stacked.
        Navigator.popScreen();
        Navigator.show(m.display, b);
        Alert alert = new Alert("x");
        // Stacked below depth zero, neither b nor the alert replaces a; the sleep gives any wrong
        // switch time to happen before the check.
        Navigator.showAlert(m.display, alert, m.menu);
        Thread.sleep(200);
        assertSame(a, m.display.getCurrent());
        // Each popScreen brings up the screen stacked last: the alert first, then b.
        Navigator.popScreen();
        Game.waitFor(() -> m.display.getCurrent() == alert);
        Navigator.popScreen();
        Game.waitFor(() -> m.display.getCurrent() == b);
        // After reset a show takes effect at once, as at the start of this test, returning the
        // display to the menu.
        Navigator.reset();
        Navigator.show(m.display, m.menu);
        Game.waitFor(() -> m.display.getCurrent() == m.menu);
    }

    @Test
    public void deviceHelpers() throws Exception {
        assertTrue(Navigator.setFullScreen(m.menu));
        assertTrue(Navigator.openUrl("http://localhost/"));
        Navigator.showError("boom", null);
        Game.waitFor(() -> m.display.getCurrent() instanceof Alert);
        Alert shown = (Alert) m.display.getCurrent();
        assertEquals("boom", shown.getString());
        assertEquals(Alert.FOREVER, shown.getTimeout());
        // The error alert stays until dismissed, so the menu is shown again for the tests that
        // follow.
        Navigator.show(m.display, m.menu);
    }

    @Test
    public void inputStreamAndSkipFully() throws Exception {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // The stream covers bytes 10 to 89, so after skipping 70 the next byte read is 80.
        DataInputStream in = Navigator.newInputStream(data, 10, 80);
        Navigator.skipFully(in, 70);
        assertEquals(80, in.readByte());
        // Zero and negative counts skip nothing, so the next byte is 81, leaving bytes 82 to 89: 8
        // available.
        Navigator.skipFully(in, 0);
        Navigator.skipFully(in, -5);
        assertEquals(81, in.readByte());
        assertEquals(8, in.available());
        // Only 8 bytes remain, so skipping 9 must end in EOFException.
        try {
            Navigator.skipFully(in, 9);
            assertFalse("read past the end", true);
        } catch (java.io.EOFException e) {
        }
    }

    @Test
    public void base64Tables() {
        // The chars table follows the standard base64 alphabet, A-Z, a-z, 0-9, then + and /, and
        // the values table maps each char back to its index.
        assertEquals('A', Navigator.base64Chars[0]);
        assertEquals('a', Navigator.base64Chars[26]);
        assertEquals('0', Navigator.base64Chars[52]);
        assertEquals('/', Navigator.base64Chars[63]);
        for (int i = 0; i < 64; i++) {
            assertEquals(i, Navigator.base64Values[Navigator.base64Chars[i]]);
        }
        // Characters outside the alphabet, the padding '=' included, map to -1.
        assertEquals(-1, Navigator.base64Values['-']);
        assertEquals(-1, Navigator.base64Values['=']);
    }
}
