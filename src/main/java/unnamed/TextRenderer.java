package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the game's text with the device font. Callers pass x as the centre of the text.
 */
public final class TextRenderer {
    /** Label strips behind menu items: the highlighted one (cursor) and the normal one. */
    public static Image highlightImage;
    public static Image normalImage;

    /** Draws s centred on x with its top at y, in the current colour. */
    public static void drawText(Graphics g, String s, int x, int y, int anchor) {
        g.drawString(s, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    /** Draws the label strip behind the text, then the text in color. */
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, Image strip) {
        g.drawImage(strip, x, y, Graphics.TOP | Graphics.HCENTER);
        g.setColor(color);
        drawText(g, s, x, y, anchor);
    }
}
