package com;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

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

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, GAME_C = '7';

    static Midlet midlet;
    static LevelScreen screen;

    static void start() throws Exception {
        if (midlet == null) {
            Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
                "--rms", "memory", "--appclassloader", "system", "com.Midlet"});
            waitFor(() -> Midlet.getInstance() != null && current() != null);
            midlet = Midlet.getInstance();
        }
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
        synchronized (screen) {
            before = LevelScreen.walker;
            new com.jarbull.efw.manager.a(screen, "SETCURRENTLEVEL", Integer.toString(level)).a();
        }
        waitFor(() -> LevelScreen.walker != null && LevelScreen.walker != before);
    }

    /** Ticks with the hero kept in view above the king's path, so that the king walks. */
    static void walk(int ticks) {
        synchronized (screen) {
            for (int i = 0; i < ticks; i++) {
                MovingPlatform.worldX = LevelScreen.cameraX + 150;
                MovingPlatform.worldY = 45;
                tick(1);
            }
        }
    }

    /** The screen as the loop would paint it now, as ARGB pixels. */
    static int[] paint() {
        Image image = Image.createImage(240, 320);
        synchronized (screen) {
            screen.paint(image.getGraphics());
        }
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    static int pixel(int[] pixels, int x, int y) {
        return pixels[y * 240 + x] & 0xFFFFFF;
    }
}
