/*
 * One lazily made instance that draws strings in the Graphics' current font.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's text in white, anchored at its top left.
 */
public final class TextRenderer {

    private static TextRenderer instance;

    public static TextRenderer getInstance() {
        if (instance == null) {
            instance = new TextRenderer();
        }
        return instance;
    }

    public void drawString(Graphics graphics, String text, int x, int y) {
        // The colour is set on every call and not restored, so the caller's Graphics stays white
        // afterwards.
        graphics.setColor(0xFFFFFF);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Only forwards to drawString, so both methods draw the same way.
     */
    public void drawText(Graphics graphics, String text, int x, int y) {
        drawString(graphics, text, x, y);
    }
}
