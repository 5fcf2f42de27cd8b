/*
 * Loads levels through the shared Game harness and checks both what they paint and the static
 * state they leave in LevelScreen, MovingPlatform and GameFlags. It also checks the values
 * RotationTable gives. Game.play picks a level, Game.hold advances ticks with a key held, and
 * Game.paint with Game.pixel reads colours back as 0xRRGGBB. Tests that step the game do so inside
 * synchronized (Game.screen), so their ticks and the reads after them happen under one monitor.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Playing a level: its load, steering, shooting and restart. */
public class LevelTest {

    /**
     * Runs once for the class, so the game starts a single time; each test then loads its own
     * level with Game.play instead of relying on test order.
     */
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    /**
     * Scans the half-open box from (x0, y0) up to but not including (x1, y1) and stops at the
     * first pure white pixel. An empty box gives false. The match is against 0xFFFFFF with no
     * alpha byte, like every colour check here.
     */
    static boolean white(int[] pixels, int x0, int y0, int x1, int y1) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (Game.pixel(pixels, x, y) == 0xFFFFFF) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void everyLevelLoadsWithItsBandsTilesFlagsAndScore() throws Exception {
        // One tile colour per block of five levels, chosen by (level - 1) / 5: level 12 gives 11 /
        // 5 = 2, so 0x505050 is expected at (3, 305).
        int[] tiles = {0x306030, 0x304a30, 0x505050, 0x504040};
        for (int level = 1; level <= 20; level++) {
            Game.play(level);
            int[] pixels = Game.paint();
            assertEquals(tiles[(level - 1) / 5], Game.pixel(pixels, 3, 305));
            // Band colour at (190, 195) falls in three ranges: levels 1 to 10, 11 to 15 and 16 to
            // 20.
            assertEquals(level <= 10 ? 0x4040ff : level <= 15 ? 0x6060ff : 0x2020c0, Game.pixel(pixels, 190, 195));
            assertEquals(level == 20, LevelScreen.bossShot != null);
            assertTrue(white(pixels, 7, 5, 60, 20));
        }
        // level 20 has no enemies on the way: the camera keeps the king in its middle
        synchronized (Game.screen) {
            // The loop leaves level 20 loaded. The camera must sit 120 px behind the walker, so a
            // walker at x 200 gives cameraX 80.
            Game.walk(300);
            assertTrue(LevelScreen.walker.getX() > 150);
            assertEquals(LevelScreen.walker.getX() - 120, LevelScreen.cameraX);
        }
    }

    @Test
    public void theHeroTurnsMovesAndStopsAtWallsAndTheViewsEdge() throws Exception {
        Game.play(20);
        synchronized (Game.screen) {
            int x = MovingPlatform.worldX;
            int y = MovingPlatform.worldY;
            // heading 190 degrees: DOWN moves left, UP right
            Game.hold(Game.DOWN, 5);
            int left = MovingPlatform.worldX;
            assertTrue(left < x);
            assertEquals(y, MovingPlatform.worldY);
            Game.hold(Game.UP, 5);
            assertTrue(MovingPlatform.worldX > left);
            // 14 turns of 7 degrees give 92: DOWN moves down to the wall of row 21
            Game.hold(Game.LEFT, 14);
            Game.hold(Game.DOWN, 60);
            int bottom = MovingPlatform.worldY;
            // Tiles are 15 px, so row 21 starts at y 315; the hero must stop between 270 and that
            // wall, both excluded.
            assertTrue(bottom > 270 && bottom < 21 * 15);
            // Ten more ticks of DOWN must leave Y unchanged, which shows the wall holds it.
            Game.hold(Game.DOWN, 10);
            assertEquals(bottom, MovingPlatform.worldY);
            // Fourteen right turns undo the fourteen left ones, so DOWN moves left again until the
            // view's left edge: X ends at cameraX or beyond, below 5.
            Game.hold(Game.RIGHT, 14);
            Game.hold(Game.DOWN, 30);
            assertTrue(MovingPlatform.worldX >= LevelScreen.cameraX && MovingPlatform.worldX < 5);
        }
    }

    @Test
    public void theAttackFliesAgainstTheHeadingUntilTheViewsEdge() throws Exception {
        Game.play(20);
        synchronized (Game.screen) {
            MovingPlatform.worldY = 45;
            Game.tick(1);
            // the framework hands the fire key on as 225
            Game.screen.keyPressed(225);
            int x = LevelScreen.attackSprite.getX();
            Game.tick(1);
            // One tick carries the attack 12 px to the right, against the heading that moves the
            // hero left.
            assertEquals(x + 12, LevelScreen.attackSprite.getX());
            // After 25 more ticks it would be 26 × 12 = 312 px from x, and by then it must be
            // inactive.
            Game.tick(25);
            assertFalse(LevelScreen.attackActive);
        }
    }

    @Test
    public void gameCRestartsTheLevel() throws Exception {
        Game.play(20);
        synchronized (Game.screen) {
            Game.walk(100);
            // A nonzero score makes the reset visible; one tick of GAME_C must restore the start
            // values of score 0, walker x 10 and hero x 45.
            LevelScreen.score = 120;
            Game.hold(Game.GAME_C, 1);
            assertEquals(0, LevelScreen.score);
            assertEquals(10, LevelScreen.walker.getX());
            assertEquals(45, MovingPlatform.worldX);
        }
    }

    @Test
    public void theKingTurnsDownAtTheJunctionOnlyWhenTheFlagSaysDown() throws Exception {
        for (int word = 0; word <= 1; word++) {
            Game.play(2);
            synchronized (Game.screen) {
                Game.noEnemies();
                GameFlags.down = word == 1;
                // From (225, 150) the loop walks one tick at a time, at most 1000 ticks, until X
                // passes 340 on the down way or 250 on the straight one. It keeps the largest Y,
                // which is the lowest point since Y grows downward.
                LevelScreen.walker.setPosition(225, 150);
                int lowest = 0;
                for (int i = 0; i < 1000 && LevelScreen.walker.getX() < (word == 1 ? 340 : 250); i++) {
                    Game.walk(1);
                    lowest = Math.max(lowest, LevelScreen.walker.getY());
                }
                // down: along row 14 and back up by tiles 27, 30 and 28, past the crate
                assertEquals(word == 1 ? 210 : 150, lowest);
                assertEquals(word == 1 ? 151 : 150, LevelScreen.walker.getY());
            }
        }
    }

    @Test
    public void sineAndCosineFollowTheTableBetweenItsSteps() {
        // Results are sine and cosine times 1000 as ints: sinOf(-30) = -500 covers negative
        // angles, sinOf(150) = 500 the second quadrant, and cosOf(270) = 0 an axis exactly.
        RotationTable table = new RotationTable();
        assertEquals(258, table.sinOf(15));
        assertEquals(-500, table.sinOf(-30));
        assertEquals(500, table.sinOf(150));
        assertEquals(-1000, table.cosOf(180));
        assertEquals(0, table.cosOf(270));
        assertEquals(-985, table.cosOf(190));
    }
}
