/*
 * JUnit tests that drive the running game through the Game helper and check what happens when
 * sprites meet. They cover enemies waking, shadows killing the king or hurting the hero, shots on
 * enemies, shadows, flags and flyers, bonus pickups, and the crate. Each test starts a level with
 * Game.play, then does its steps inside a block synchronized on Game.screen, the same lock Game's
 * ticks take. Sprites are often planted by setting positions and public fields instead of waiting
 * for them to arrive. Tests that end in game over call Game.menu after leaving the lock, because
 * it waits for the menu form.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

/** Contacts in a level: shadows, shots, bonuses, flags, crates and flyers. */
public class ContactTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @Test
    public void aStandingEnemyWakesNearTheKingAndItsShadowKillsHim() throws Exception {
        Game.play(1);
        synchronized (Game.screen) {
            Enemy enemy = (Enemy) LevelScreen.enemiesA.elementAt(0);
            // Two passes, at x 150 and then x 60 (150 − 90). finished and direction 5 are reset
            // each pass so the enemy stays a standing one and only its position differs.
            for (int x = 150; x >= 60; x -= 90) {
                enemy.finished = true;
                enemy.direction = 5;
                enemy.body.setPosition(x, 60);
                Game.tick(1);
                // five tiles right of the king at (10, 150) wake it; the hero is at (45, 180)
                assertEquals(x == 60, enemy.active);
            }
            // The shadow is planted 10 px into the walker; the one tick that follows lets them
            // meet.
            Game.shadowOn(enemy, LevelScreen.walker);
            Game.tick(1);
            assertTrue(LevelScreen.kingDead);
            assertEquals(LevelData.deathFrames.length, LevelScreen.walker.getFrameSequenceLength());
        }
        assertEquals("gameoverscreen", Game.menu());
    }

    @Test
    public void threeShadowsOnTheHeroKillHimAndEndTheGame() throws Exception {
        Game.play(1);
        synchronized (Game.screen) {
            Game.walk(2);
            Enemy enemy = (Enemy) LevelScreen.enemiesA.elementAt(0);
            // Each shadow raises the progress stage by one, 1 to 3, and the single walk tick after
            // it is where they meet.
            for (int stage = 1; stage <= 3; stage++) {
                Game.shadowOn(enemy, LevelScreen.hero);
                Game.walk(1);
                assertEquals(stage, LevelScreen.progressStage);
            }
            // the kill frames reach the hero through the rotation buffer, emptied here
            Field buffer = LevelScreen.class.getDeclaredField("pixelBuffer");
            buffer.setAccessible(true);
            Arrays.fill(((RotationTable) buffer.get(Game.screen)).rotated, 0);
            Game.walk(3);
            assertEquals(0xF0E040, Game.pixel(Game.paint(), 165, 60));
            // Seventeen more ticks let the hero's death run out, so the game over form appears.
            Game.walk(17);
        }
        assertEquals("gameoverscreen", Game.menu());
    }

    @Test
    public void shotsKillEachKindForItsScoreAndOnceUnderTheSpring() throws Exception {
        // per level 1 to 5 (green, red, skull, gray, dendroid): shots without and with the spring, points
        int[][] kinds = {{1, 1, 100}, {1, 1, 100}, {3, 1, 300}, {2, 1, 200}, {3, 1, 300}};
        for (int level = 1; level <= 5; level++) {
            for (int spring = 0; spring <= (level < 3 ? 0 : 1); spring++) {
                Game.play(level);
                synchronized (Game.screen) {
                    // shots from the hero at the top keep the enemy and its shadow away from the king
                    Game.walk(2);
                    if (spring == 1) {
                        Game.touch(LevelData.springSpawns[level - 1][0]);
                        assertTrue(LevelScreen.hero.springBonus);
                    }
                    // Picks the vector for this level's kind: enemiesA for level 1 through
                    // enemiesE for level 5.
                    Vector enemies = new Vector[] {LevelScreen.enemiesA, LevelScreen.enemiesB,
                        LevelScreen.enemiesC, LevelScreen.enemiesD, LevelScreen.enemiesE}[level - 1];
                    Enemy enemy = (Enemy) enemies.elementAt(0);
                    int before = LevelScreen.score;
                    int shots = 0;
                    // Stops once the enemy leaves its vector or after five shots, so an enemy that
                    // never dies fails on the shot count instead of looping forever.
                    while (enemies.contains(enemy) && shots < 5) {
                        Game.shoot(enemy.body);
                        // Game.shoot ticks at most four times while the attack is active, so the
                        // attack must be over within those ticks.
                        assertFalse(LevelScreen.attackActive);
                        shots++;
                        Game.walk(20);
                    }
                    assertEquals(kinds[level - 1][spring], shots);
                    assertEquals(kinds[level - 1][2], LevelScreen.score - before);
                }
            }
        }
    }

    @Test
    public void aShotOnAShadowStunsItsEnemyForSevenTicks() throws Exception {
        Game.play(1);
        synchronized (Game.screen) {
            // a standing enemy, woken: its shadow shows
            Enemy enemy = (Enemy) LevelScreen.enemiesA.elementAt(0);
            // Makes the enemy a woken standing enemy by hand, instead of walking the king near it.
            enemy.finished = true;
            enemy.direction = 5;
            enemy.active = true;
            Game.shoot(enemy.shadow);
            assertTrue(enemy.stunned);
            assertFalse(enemy.active);
            assertEquals(LevelData.squashFrames.length, enemy.shadow.getFrameSequenceLength());
            // After six walk ticks the stun has worn off and the shadow is back on its own
            // sequence, while the enemy is still in its vector.
            Game.walk(6);
            assertFalse(enemy.stunned);
            assertEquals(enemy.shadowSequence.length, enemy.shadow.getFrameSequenceLength());
            assertTrue(LevelScreen.enemiesA.contains(enemy));
        }
    }

    /**
     * Maps the bonus index to the hero flag it sets: 0 thorn, 1 block, 2 spring.
     */
    static boolean effect(int bonus) {
        MovingPlatform hero = LevelScreen.hero;
        return bonus == 0 ? hero.thornBonus : bonus == 1 ? hero.blockBonus : hero.springBonus;
    }

    @Test
    public void thornBlockAndSpringGiveTheirEffectForTheirTimeAndFiftyPoints() throws Exception {
        // The index bonus picks both the table and the level: 0 is the thorn on level 1, 1 the
        // block on level 2, 2 the spring on level 3. Each uses that table's first entry for its
        // level.
        int[][][][] spawns = {LevelData.thornSpawns, LevelData.blockSpawns, LevelData.springSpawns};
        for (int bonus = 0; bonus < 3; bonus++) {
            Game.play(bonus + 1);
            synchronized (Game.screen) {
                Game.noEnemies();
                Game.touch(spawns[bonus][bonus][0]);
                assertTrue(effect(bonus));
                // the spring pays at once, the thorn and the block when they go at tick 30
                assertEquals(bonus == 2 ? 50 : 0, LevelScreen.score);
                Game.walk(29);
                assertEquals(50, LevelScreen.score);
                // Traced: touch took 2 ticks, then 29 and 69 more make 100 ticks with the spring
                // still on, or 29 and 169 make 200 for thorn and block. One tick later the effect
                // is gone.
                Game.walk(bonus == 2 ? 69 : 169);
                assertTrue(effect(bonus));
                Game.walk(1);
                assertFalse(effect(bonus));
            }
        }
    }

    @Test
    public void eachShotOnTheFlagTurnsTheWordOnAndItWrapsAndClears() throws Exception {
        Game.play(1);
        synchronized (Game.screen) {
            Sprite flag = Game.layer(GameFlags.class);
            // After each shot exactly one word is on, the one at index shot % 4. Shot 4 wraps to
            // index 0, which is down.
            for (int shot = 0; shot < 5; shot++) {
                Game.shoot(flag);
                // down, left, up, right, down
                boolean[] words = {GameFlags.down, GameFlags.left, GameFlags.up, GameFlags.right};
                for (int word = 0; word < 4; word++) {
                    assertEquals(word == shot % 4, words[word]);
                }
            }
            // After 120 further ticks, the last word turned on, down, has cleared.
            Game.walk(120);
            assertFalse(GameFlags.down);
        }
    }

    @Test
    public void theKingAtACrateHidesAndTheGameEndsWithItsFrames() throws Exception {
        Game.play(2);
        synchronized (Game.screen) {
            // At (250, 150) the king is on row 10, left of the crate tile at x 270. The loop steps
            // at most 60 ticks until he hides.
            LevelScreen.walker.setPosition(250, 150);
            for (int i = 0; i < 60 && LevelScreen.walker.isVisible(); i++) {
                Game.walk(1);
            }
            assertFalse(LevelScreen.walker.isVisible());
            Game.walk(LevelData.crateFrames.length);
        }
        assertEquals("gameoverscreen", Game.menu());
    }

    @Test
    public void aShotFlyerScoresThirtyAndFromLevelSevenAnUnshotOneKillsTheKing() throws Exception {
        Game.play(1);
        synchronized (Game.screen) {
            // On level 1 a shot flyer is marked collected at once; ten ticks later it is gone and
            // has paid 30 points.
            ActorSprite flyer = (ActorSprite) LevelScreen.flyers.elementAt(0);
            Game.shoot(flyer);
            assertTrue(flyer.collected);
            Game.walk(10);
            assertFalse(LevelScreen.flyers.contains(flyer));
            assertEquals(30, LevelScreen.score);
        }
        // Levels 6 and 7 both spawn a flyer. The king starts 30 px left of it and walks for up to
        // 80 ticks, and only on level 7 does this end with the flyer hidden and the king dead.
        for (int level = 6; level <= 7; level++) {
            Game.play(level);
            synchronized (Game.screen) {
                Sprite flyer = (Sprite) LevelScreen.flyers.elementAt(0);
                LevelScreen.walker.setPosition(flyer.getX() - 30, 150);
                for (int i = 0; i < 80 && !LevelScreen.kingDead; i++) {
                    Game.walk(1);
                }
                assertEquals(level == 7, !flyer.isVisible() && LevelScreen.kingDead);
            }
        }
        // Level 7 ended in the king's death, so the game over menu follows.
        assertEquals("gameoverscreen", Game.menu());
    }
}
