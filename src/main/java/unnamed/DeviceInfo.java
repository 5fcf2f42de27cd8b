/*
 * Lazily builds one canvas that paints nothing and is never handed out, switches it to full-screen
 * mode, and reports that canvas's width and height.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The size of the game's full-screen canvas.
 */
public final class DeviceInfo {

    private static DeviceInfo instance;
    private final Canvas canvas;

    private DeviceInfo() {
        canvas = new Canvas() {
            protected void paint(Graphics graphics) {
            }
        };
        // Set inside the constructor, so the mode is already on before getInstance first returns
        // and before any size can be read.
        canvas.setFullScreenMode(true);
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public int getWidth() {
        return canvas.getWidth();
    }

    public int getHeight() {
        return canvas.getHeight();
    }
}
