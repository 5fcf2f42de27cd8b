/*
 * Tests of how a level ends, run against the shared emulated game. finishLevelOne sets a score,
 * puts the king four tiles before the finish and walks him in, then waits until level 2 has
 * loaded. The finish test compares the scorelevel1 and lastlevel settings before and after. The
 * game over and boss tests end by reading the menu's title, and afterwards the current level is
 * back to 0, the picker.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jarbull.efw.manager.ag;

import unnamed.LevelManager;
import unnamed.SettingEntry;

/** A level's end: the finish, game over and the boss level. */
public class LevelEndTest {

    /**
     * Fetched once from the MIDlet. Its entries under keys such as scorelevel1 and lastlevel are
     * numbers held as strings.
     */
    static ag settings;

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        settings = Game.midlet.getSettings();
    }

    /** Finishes level 1 with the score; the loop then starts level 2. */
    static void finishLevelOne(int score) throws Exception {
        Game.play(1);
        synchronized (Game.screen) {
            LevelScreen.score = score;
            // x 480 is four tiles, 60 px, left of the finish at x 540, on row 10.
            LevelScreen.walker.setPosition(480, 150);
            assertTrue(Game.walkToWin(200));
            // the finish hides
            assertFalse(Game.pixel(Game.paint(), 550 - LevelScreen.cameraX, 160) == 0xFFFFFF);
        }
        Game.waitFor(() -> LevelManager.getInstance().getCurrentLevel() == 2 && LevelScreen.walker != null);
    }

    @Test
    public void theFinishKeepsTheBestScoreOpensTheNextLevelAndStartsIt() throws Exception {
        // stored best and open levels before; both after finishing level 1 with 250
        int[][] cases = {{100, 1, 250, 2}, {900, 5, 900, 5}};
        for (int[] before : cases) {
            settings.a(new SettingEntry("scorelevel1", Integer.toString(before[0])));
            Midlet.lastLevelValue = before[1];
            finishLevelOne(250);
            assertEquals(Integer.toString(before[2]), settings.a("scorelevel1"));
            assertEquals(before[3], Midlet.lastLevelValue);
            assertEquals(Integer.toString(before[3]), settings.a("lastlevel"));
            // The score is back to 0 because level 2 has already started.
            assertEquals(0, LevelScreen.score);
        }
    }

    @Test
    public void theGameOverMenuLeadsBackToThePickerWhereALevelStarts() throws Exception {
        Game.play(1);
        synchronized (Game.screen) {
            Game.shadowOn((Enemy) LevelScreen.enemiesA.elementAt(0), LevelScreen.walker);
            // Sixteen ticks let the king's death run out, so the game over form appears.
            Game.walk(16);
        }
        assertEquals("gameoverscreen", Game.menu());
        assertEquals(0, LevelManager.getInstance().getCurrentLevel());
        // On the picker, the pixel at (5, 5) must be 0x203050.
        assertEquals(0x203050, Game.pixel(Game.paint(), 5, 5));
        // Holding FIRE for five ticks on the picker starts level 1.
        Game.hold(Game.FIRE, 5);
        Game.waitFor(() -> LevelManager.getInstance().getCurrentLevel() == 1);
    }

    @Test
    public void theBossFallsAfterTenHitsAndTheKingWalksToTheWinMenu() throws Exception {
        Midlet.lastLevelValue = 20;
        Game.play(20);
        synchronized (Game.screen) {
            Boss boss = (Boss) Game.layer(Boss.class);
            // Walks for up to 1000 ticks until the boss becomes active.
            for (int i = 0; i < 1000 && !boss.active; i++) {
                Game.walk(1);
            }
            // the camera stopped and panned to the boss
            assertTrue(LevelScreen.frozenCamera && LevelScreen.cameraX > LevelScreen.walker.getX());
            for (int i = 0; i < 20 && !boss.landed; i++) {
                Game.tick(1);
            }
            // level with the king, it shoots at him; the hero takes the shot and the bar moves on
            MovingPlatform.worldX = LevelScreen.cameraX + 60;
            MovingPlatform.worldY = LevelScreen.walker.getY();
            for (int i = 0; i < 40 && LevelScreen.progressStage == 0; i++) {
                Game.tick(1);
            }
            assertEquals(1, LevelScreen.progressStage);
            assertFalse(LevelScreen.kingDead);
            // it bounces between the tile-2 cells of rows 6 and 15
            int top = 320, bottom = 0;
            for (int i = 0; i < 70; i++) {
                Game.tick(1);
                top = Math.min(top, boss.getY());
                bottom = Math.max(bottom, boss.getY() + boss.getHeight());
            }
            assertTrue(top >= 6 * 15 && top < 7 * 15 && bottom >= 15 * 15 && bottom < 16 * 15);
            // Each round puts the hero 100 px into the view at the boss's height, ticks twice,
            // fires, and ticks until the attack ends. This repeats for up to 200 rounds, until the
            // boss's phase reaches 10.
            for (int i = 0; i < 200 && boss.phase < 10; i++) {
                assertFalse(boss.defeated);
                MovingPlatform.worldX = LevelScreen.cameraX + 100;
                MovingPlatform.worldY = boss.getY();
                Game.tick(2);
                Game.screen.keyPressed(225);
                for (int j = 0; j < 6 && LevelScreen.attackActive; j++) {
                    Game.tick(1);
                }
            }
            assertTrue(boss.defeated);
            assertTrue(Game.walkToWin(600));
            assertEquals(1000, LevelScreen.score);
        }
        assertEquals("youwinscreen", Game.menu());
        assertEquals(0, LevelManager.getInstance().getCurrentLevel());
        // The open level stays 20 after the win.
        assertEquals(20, Midlet.lastLevelValue);
        assertEquals("1000", settings.a("scorelevel20"));
    }

    @Test
    public void theBossLandsOnlyWithItsShotWithinAPixelOfTheKingsMiddle() throws Exception {
        Game.play(20);
        synchronized (Game.screen) {
            Boss boss = (Boss) Game.layer(Boss.class);
            boss.active = true;
            // Offsets −2 to 2 put the shot's middle at y 163 to 167. Only 164, 165 and 166 may
            // land.
            for (int offset = -2; offset <= 2; offset++) {
                // landed and chasing are reset each pass so every chase call starts from the same
                // state.
                boss.landed = false;
                boss.chasing = false;
                // the king's middle is at 165, the shot's 5 below its top
                LevelScreen.bossShot.setPosition(boss.getX(), 160 + offset);
                boss.chase();
                assertEquals(Math.abs(offset) <= 1, boss.landed);
            }
        }
    }
}
