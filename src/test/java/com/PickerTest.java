/*
 * Runs its tests in name order on one started MIDlet, so each picks up the picker where the last
 * left it. Test c leaves level 1 running, d returns to level 0 and starts again with a saved
 * lastlevel of 3, and z destroys the app last. Rows are read back by colour: highlight finds the
 * bar, and mark reads a row's open or closed mark.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import unnamed.LevelManager;
import unnamed.SettingEntry;

/** Start, the level picker and closing the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PickerTest {

    static final int HIGHLIGHT = 0x805020, OPEN = 0x30c030, CLOSED = 0x606060;

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    /** The highlighted row, 1 to 8. */
    static int highlight(int[] pixels) {
        // Rows are 25 px apart, so row 1 is probed at y 53 and row 8 at y 228; 0 means no row
        // carries the bar.
        for (int row = 1; row <= 8; row++) {
            if (Game.pixel(pixels, 50, 25 * row + 28) == HIGHLIGHT) {
                return row;
            }
        }
        return 0;
    }

    /**
     * Same row spacing, 7 px lower than the highlight probe: row 3 is read at (70, 110).
     */
    static int mark(int[] pixels, int row) {
        return Game.pixel(pixels, 70, 25 * row + 35);
    }

    @Test
    public void a_startShowsThePickerWithLevelOneOpen() {
        assertEquals(0, LevelManager.getInstance().getCurrentLevel());
        assertEquals(1, Midlet.lastLevelValue);
        int[] pixels = Game.paint();
        assertEquals(0x203050, Game.pixel(pixels, 5, 5));
        assertEquals(1, highlight(pixels));
        assertEquals(OPEN, mark(pixels, 1));
        assertEquals(CLOSED, mark(pixels, 2));
    }

    @Test
    public void b_downAndUpMoveTheHighlightAndScrollPastRowEight() {
        Game.hold(Game.DOWN, 5);
        assertEquals(2, highlight(Game.paint()));
        // one step each five ticks: seven more steps reach level 9, shown in row 8
        Game.hold(Game.DOWN, 35);
        int[] pixels = Game.paint();
        assertEquals(8, highlight(pixels));
        // Row 1 now shows level 2, which is closed while only level 1 is open.
        assertEquals(CLOSED, mark(pixels, 1));
        // A hundred ticks are twenty steps, enough to stop on level 20; the one UP that follows
        // lands on 19.
        Game.hold(Game.DOWN, 100);
        Game.hold(Game.UP, 5);
        // level 19 of 20: rows show levels 12 to 19
        assertEquals(8, highlight(Game.paint()));
        Game.hold(Game.UP, 100);
        assertEquals(1, highlight(Game.paint()));
    }

    @Test
    public void c_fireOnAClosedLevelDoesNothingAndOnAnOpenOneStartsIt() throws Exception {
        // Level 2 is closed, so FIRE there must leave the current level at 0 even after a 200 ms
        // wait.
        Game.hold(Game.DOWN, 5);
        Game.hold(Game.FIRE, 5);
        Thread.sleep(200);
        assertEquals(0, LevelManager.getInstance().getCurrentLevel());
        Game.hold(Game.UP, 5);
        Game.hold(Game.FIRE, 5);
        Game.waitFor(() -> LevelScreen.walker != null);
        assertEquals(1, LevelManager.getInstance().getCurrentLevel());
        // _levelIndex counts from 0, one below the level number, and the width is
        // tileMap[0][0].length tiles of 15 px.
        assertEquals(0, LevelScreen._levelIndex);
        assertEquals(LevelData.tileMap[0][0].length * 15, LevelScreen.levelWidthPx);
    }

    @Test
    public void d_aSavedLastLevelOpensLevelsOnStart() throws Exception {
        // Stores the setting, sets the level back to 0 under the lock and starts the MIDlet again,
        // so lastLevelValue becomes 3 and levels 1 to 3 show as open.
        Game.midlet.getSettings().a(new SettingEntry("lastlevel", "3"));
        synchronized (Game.screen) {
            LevelManager.getInstance().setCurrentLevel(0);
        }
        Game.midlet.start();
        Game.start();
        assertEquals(3, Midlet.lastLevelValue);
        int[] pixels = Game.paint();
        assertEquals(OPEN, mark(pixels, 3));
        assertEquals(CLOSED, mark(pixels, 4));
    }

    @Test
    public void e_pickerKeysWaitForTheCooldown() {
        LevelSelect picker = new LevelSelect();
        synchronized (Game.screen) {
            // 0x40 is GameCanvas.DOWN_PRESSED. The first call moves the highlight, the next four
            // are ignored, and the fifth call after the read moves it one row on.
            picker.handleInput(0x40);
            int row = highlight(Game.paint());
            // four calls pass before a key counts again
            for (int i = 0; i < 4; i++) {
                picker.handleInput(0x40);
            }
            assertEquals(row, highlight(Game.paint()));
            picker.handleInput(0x40);
            assertEquals(row + 1, highlight(Game.paint()));
        }
    }

    @Test
    public void z_closingUnloadsTheLevel() throws Exception {
        Game.hold(Game.FIRE, 5);
        Game.waitFor(() -> LevelScreen.walker != null);
        MIDletBridge.getMIDletAccess(Game.midlet).destroyApp(true);
        assertNull(LevelScreen.walker);
        assertNull(LevelScreen.layerManager);
    }
}
