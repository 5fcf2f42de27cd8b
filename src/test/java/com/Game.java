/*
 * Test-side driver for the emulated game. start launches it only once and caches the MIDlet, while
 * current reads the MIDlet's levelCanvas field by reflection on every call, so screen follows
 * whichever canvas the MIDlet holds. Every helper that ticks takes the lock on screen, and nested
 * helpers simply re-enter it, because Java monitors are reentrant. Positions are in pixels, except
 * that touch takes a {column, row} tile and multiplies it by 15.
 */
package com;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per test JVM under MicroEmulator's Headless and drives it: keys go
 * in through the emulator's display, ticks are the screen's update() called while the test holds
 * the loop's lock.
 */
final class Game {

    /**
     * Negative codes for the arrows and fire; GAME_C is the character code of '7', which is 55.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, GAME_C = '7';

    static Midlet midlet;
    static LevelScreen screen;

    static void start() throws Exception {
        if (midlet == null) {
            Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
                "--rms", "memory", "--appclassloader", "system", "com.Midlet"});
            // Polls until the MIDlet exists and holds its level canvas, for at most 200 × 50 ms,
            // which is 10 s.
            waitFor(() -> Midlet.getInstance() != null && current() != null);
            midlet = Midlet.getInstance();
        }
        // Refreshed on every call, not only the first, so each test class gets the current canvas.
        screen = current();
    }

    static LevelScreen current() {
        try {
            Field field = Midlet.class.getDeclaredField("levelCanvas");
            field.setAccessible(true);
            return (LevelScreen) field.get(Midlet.getInstance());
        } catch (Exception e) {
            return null;
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Holds a key for n ticks, then lets it go. */
    static void hold(int key, int ticks) {
        synchronized (screen) {
            display().keyPressed(key);
            tick(ticks);
            display().keyReleased(key);
            screen.a();
        }
    }

    static void tick(int ticks) {
        synchronized (screen) {
            for (int i = 0; i < ticks; i++) {
                screen.update();
            }
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 200 times with 50 ms sleeps, then once more after the loop, so a condition
        // that becomes true during the last sleep still passes.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Starts a level through the picker's command and waits until it is loaded. */
    static void play(int level) throws Exception {
        Sprite before;
        // A form still showing from an earlier test is first taken back to the picker.
        if (Display.getDisplay(midlet).getCurrent() instanceof Form) {
            menu();
        }
        synchronized (screen) {
            // The old walker is kept so that loading is detected by a new walker object, not by a
            // non-null one left over from the previous level.
            before = LevelScreen.walker;
            new com.jarbull.efw.manager.a(screen, "SETCURRENTLEVEL", Integer.toString(level)).a();
        }
        waitFor(() -> LevelScreen.walker != null && LevelScreen.walker != before);
    }

    /** Ticks with the hero kept in view above the king's path, so that the king walks. */
    static void walk(int ticks) {
        synchronized (screen) {
            for (int i = 0; i < ticks; i++) {
                // Set again before every tick in case the game moves the hero: 150 px right of the
                // camera and y 45, on the top rows.
                MovingPlatform.worldX = LevelScreen.cameraX + 150;
                MovingPlatform.worldY = 45;
                tick(1);
            }
        }
    }

    /** Walks the king on until the win image shows, at most the given ticks; the loop ends the level. */
    static boolean walkToWin(int ticks) {
        synchronized (screen) {
            for (int i = 0; i < ticks; i++) {
                walk(1);
                if (pixel(paint(), 60, 30) == 0xFFD700) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Fires with the target in the shot's way, clear of the hero, and ticks while the shot flies. */
    static void shoot(Sprite target) {
        synchronized (screen) {
            walk(1);
            screen.keyPressed(225);
            // The target goes 31 px right of and 5 px above the attack sprite. For example, an
            // attack at (100, 50) puts the target at (131, 45).
            target.setPosition(LevelScreen.attackSprite.getX() + 31, LevelScreen.attackSprite.getY() - 5);
            target.setVisible(true);
            // At most four ticks, stopping as soon as the attack ends.
            for (int i = 0; i < 4 && LevelScreen.attackActive; i++) {
                tick(1);
            }
        }
    }

    /** Puts the hero on a spawn tile {column, row}; the second tick meets what is there. */
    static void touch(int[] tile) {
        // For example, the spring tile (6, 6) becomes pixel (90, 90).
        MovingPlatform.worldX = tile[0] * 15;
        MovingPlatform.worldY = tile[1] * 15;
        tick(2);
    }

    /** Puts an enemy's shadow on the target; the next tick meets it. */
    static void shadowOn(Enemy enemy, Sprite target) {
        // Places the shadow's top left corner 10 px inside the target's top left, so they overlap
        // for any target larger than 10 px each way.
        enemy.shadow.setPosition(target.getX() + 10, target.getY() + 10);
        enemy.shadow.setVisible(true);
    }

    /** The first layer of the level of that type. */
    static Sprite layer(Class type) {
        // Scans from index 0, the front of the LayerManager, and returns null when no layer
        // matches.
        for (int i = 0; i < LevelScreen.layerManager.getSize(); i++) {
            if (type.isInstance(LevelScreen.layerManager.getLayerAt(i))) {
                return (Sprite) LevelScreen.layerManager.getLayerAt(i);
            }
        }
        return null;
    }

    /** Waits for the framework's menu, takes its one command back to the picker and gives its id. */
    static String menu() throws Exception {
        Display display = Display.getDisplay(midlet);
        waitFor(() -> display.getCurrent() instanceof Form);
        Form form = (Form) display.getCurrent();
        midlet.commandAction(null, form);
        waitFor(() -> !(display.getCurrent() instanceof Form));
        // The title is read from the saved form after it has gone, and serves as the menu's id,
        // such as gameoverscreen or youwinscreen.
        return form.getTitle();
    }

    /** Takes the level's enemies out, so that none meets the king while a test walks him far. */
    static void noEnemies() {
        LevelScreen.enemiesA.removeAllElements();
        LevelScreen.enemiesB.removeAllElements();
        LevelScreen.enemiesC.removeAllElements();
        LevelScreen.enemiesD.removeAllElements();
        LevelScreen.enemiesE.removeAllElements();
    }

    /** The screen as the loop would paint it now, as ARGB pixels. */
    static int[] paint() {
        // Both paint and pixel assume a 240 by 320 screen; pixel indexes the array as y × 240 + x.
        Image image = Image.createImage(240, 320);
        synchronized (screen) {
            screen.paint(image.getGraphics());
        }
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    static int pixel(int[] pixels, int x, int y) {
        // Masks off the alpha byte; for example 0xFFF0E040 becomes 0xF0E040.
        return pixels[y * 240 + x] & 0xFFFFFF;
    }
}
