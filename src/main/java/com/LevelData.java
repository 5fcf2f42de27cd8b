/*
 * Static tables indexed by level number minus one, the way the tests index them. tileMap gives
 * each level its rows of tile ids, each spawn table gives that level's list of {column, row}
 * pairs, and the frame arrays give sprite frame sequences. Rows are shared between maps, and maps
 * are shared between levels, so writing one cell changes it wherever the same array is held. A
 * level with NONE in a table gets an empty list, so nothing of that kind spawns there. Level 20
 * has none of the five enemy kinds, no flyer, no thorn, no block and no crate.
 */
package com;

/**
 * The 20 levels' maps and spawn tables, all in tiles of 15 px, and the animation frame tables.
 * Levels 1 to 19 repeat five layouts; level 20 is the boss level. The king walks along rows 10
 * and 11. On the junction map, tiles 21 and 22 turn him down when the flag says "down", tile 27
 * turns him right on row 14, tile 30 takes him back up and tile 28 turns him right on row 10,
 * past the crate. Tile 2 walls stop the hero, the enemies and the boss.
 */
final class LevelData {

    /**
     * Forty columns, so every row of the normal maps is 40 × 15 = 600 px wide.
     */
    private static final int[] WALL = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
    private static final int[] OPEN = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * Walls only at columns 8 and 9. On rows 15 and 16 they form a 2 by 2 block at x 120 to 149, y
     * 225 to 254.
     */
    private static final int[] BLOCK = {1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private static final int[] JUNCTION_UP = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 28, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private static final int[] JUNCTION_DOWN = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 21, 22, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * Has the same wall pair as BLOCK, plus tile 27 at column 16 and tile 30 at column 22. The
     * junction map puts this row at index 15.
     */
    private static final int[] JUNCTION_LOW = {1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 1, 1, 1, 1, 1, 1, 27, 1, 1, 1, 1, 1, 30, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * Sixty columns, so the boss map is 900 px wide. The three WIDE rows match WALL, OPEN and
     * BLOCK in layout.
     */
    private static final int[] WIDE_WALL = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
    private static final int[] WIDE_OPEN = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private static final int[] WIDE_BLOCK = {1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    // The boss, set at tile (51, 10) and turned, stands in column 49: its walls are there.
    private static final int[] BOSS_TOP = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private static final int[] BOSS_LOW = {1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    /**
     * Twenty-two rows, 0 to 21, with walls at the top and bottom: 22 × 15 = 330 px tall, so the
     * last row ends at y 329.
     */
    private static final int[][] OPEN_MAP = {
        WALL, OPEN, OPEN, OPEN, OPEN, OPEN,
        OPEN, OPEN, OPEN, OPEN, OPEN, OPEN,
        OPEN, OPEN, OPEN, BLOCK, BLOCK, OPEN,
        OPEN, OPEN, OPEN, WALL
    };
    private static final int[][] JUNCTION_MAP = {
        WALL, OPEN, OPEN, OPEN, OPEN, OPEN,
        OPEN, OPEN, OPEN, OPEN, JUNCTION_UP, JUNCTION_DOWN,
        OPEN, OPEN, OPEN, JUNCTION_LOW, BLOCK, OPEN,
        OPEN, OPEN, OPEN, WALL
    };
    /**
     * BOSS_TOP at row 6 and BOSS_LOW at row 15 put tile 2 cells at y 90 to 104 and y 225 to 239.
     * These are the bounds the boss bounce test allows.
     */
    private static final int[][] BOSS_MAP = {
        WIDE_WALL, WIDE_OPEN, WIDE_OPEN, WIDE_OPEN, WIDE_OPEN, WIDE_OPEN,
        BOSS_TOP, WIDE_OPEN, WIDE_OPEN, WIDE_OPEN, WIDE_OPEN, WIDE_OPEN,
        WIDE_OPEN, WIDE_OPEN, WIDE_OPEN, BOSS_LOW, WIDE_BLOCK, WIDE_OPEN,
        WIDE_OPEN, WIDE_OPEN, WIDE_OPEN, WIDE_WALL
    };

    private static final int[][] NONE = {};
    /**
     * Tile (36, 10) is pixel (540, 150). The level end test samples x 550, y 160, which lies
     * inside this tile.
     */
    private static final int[][] FINISH = {{36, 10}};
    private static final int[][] DOOR = {{55, 10}};
    private static final int[][] GREEN = {{14, 4}};
    private static final int[][] RED = {{24, 16}};
    private static final int[][] SKULL = {{18, 3}};
    private static final int[][] GRAY = {{30, 17}};
    private static final int[][] DENDROID = {{26, 4}};
    private static final int[][] THORN = {{6, 17}};
    private static final int[][] BLOCK_BONUS = {{11, 17}};
    private static final int[][] SPRING = {{6, 6}};
    private static final int[][] FLAG = {{12, 12}};
    // On the king's row, behind the junction's way down.
    private static final int[][] CRATE = {{18, 9}};
    /**
     * Tile (28, 10) is pixel (420, 150), on row 10 with the king.
     */
    private static final int[][] FLYER = {{28, 10}};

    // [level][row][column]
    static int[][][] tileMap = {
        OPEN_MAP, JUNCTION_MAP, OPEN_MAP, JUNCTION_MAP, OPEN_MAP,
        OPEN_MAP, JUNCTION_MAP, OPEN_MAP, JUNCTION_MAP, OPEN_MAP,
        OPEN_MAP, JUNCTION_MAP, OPEN_MAP, JUNCTION_MAP, OPEN_MAP,
        OPEN_MAP, JUNCTION_MAP, OPEN_MAP, JUNCTION_MAP, BOSS_MAP
    };
    // [level][0] = {column, row}
    static int[][][] finishPositions = {
        FINISH, FINISH, FINISH, FINISH, FINISH,
        FINISH, FINISH, FINISH, FINISH, FINISH,
        FINISH, FINISH, FINISH, FINISH, FINISH,
        FINISH, FINISH, FINISH, FINISH, DOOR
    };
    // [level][n] = {column, row}
    static int[][][] greenEnemySpawns = {
        GREEN, NONE, NONE, NONE, NONE,
        GREEN, NONE, NONE, NONE, NONE,
        GREEN, NONE, NONE, NONE, NONE,
        GREEN, NONE, NONE, NONE, NONE
    };
    static int[][][] redEnemySpawns = {
        NONE, RED, NONE, NONE, NONE,
        NONE, RED, NONE, NONE, NONE,
        NONE, RED, NONE, NONE, NONE,
        NONE, RED, NONE, NONE, NONE
    };
    static int[][][] skullSpawns = {
        NONE, NONE, SKULL, NONE, NONE,
        NONE, NONE, SKULL, NONE, NONE,
        NONE, NONE, SKULL, NONE, NONE,
        NONE, NONE, SKULL, NONE, NONE
    };
    static int[][][] graySpawns = {
        NONE, NONE, NONE, GRAY, NONE,
        NONE, NONE, NONE, GRAY, NONE,
        NONE, NONE, NONE, GRAY, NONE,
        NONE, NONE, NONE, GRAY, NONE
    };
    static int[][][] dendroidSpawns = {
        NONE, NONE, NONE, NONE, DENDROID,
        NONE, NONE, NONE, NONE, DENDROID,
        NONE, NONE, NONE, NONE, DENDROID,
        NONE, NONE, NONE, NONE, NONE
    };
    static int[][][] blockSpawns = {
        NONE, BLOCK_BONUS, NONE, NONE, BLOCK_BONUS,
        NONE, BLOCK_BONUS, NONE, NONE, BLOCK_BONUS,
        NONE, BLOCK_BONUS, NONE, NONE, BLOCK_BONUS,
        NONE, BLOCK_BONUS, NONE, NONE, NONE
    };
    /**
     * Springs appear on the last three of every five levels, level 20 included. The shot test uses
     * them only on levels 3 to 5.
     */
    static int[][][] springSpawns = {
        NONE, NONE, SPRING, SPRING, SPRING,
        NONE, NONE, SPRING, SPRING, SPRING,
        NONE, NONE, SPRING, SPRING, SPRING,
        NONE, NONE, SPRING, SPRING, SPRING
    };
    static int[][][] flyerSpawns = {
        FLYER, FLYER, FLYER, FLYER, FLYER,
        FLYER, FLYER, FLYER, FLYER, FLYER,
        FLYER, FLYER, FLYER, FLYER, FLYER,
        FLYER, FLYER, FLYER, FLYER, NONE
    };
    static int[][][] thornSpawns = {
        THORN, NONE, NONE, THORN, NONE,
        THORN, NONE, NONE, THORN, NONE,
        THORN, NONE, NONE, THORN, NONE,
        THORN, NONE, NONE, THORN, NONE
    };
    /**
     * Every level, including the boss level, gets one at tile (12, 12), which is pixel (180, 180).
     */
    static int[][][] coinSpawns = {
        FLAG, FLAG, FLAG, FLAG, FLAG,
        FLAG, FLAG, FLAG, FLAG, FLAG,
        FLAG, FLAG, FLAG, FLAG, FLAG,
        FLAG, FLAG, FLAG, FLAG, FLAG
    };
    /**
     * Crates appear only on levels 2, 4, 7, 9, 12, 14, 17 and 19, which are exactly the
     * junction-map levels.
     */
    static int[][][] crateSpawns = {
        NONE, CRATE, NONE, CRATE, NONE,
        NONE, CRATE, NONE, CRATE, NONE,
        NONE, CRATE, NONE, CRATE, NONE,
        NONE, CRATE, NONE, CRATE, NONE
    };

    static int[] hitFrames = {6, 6, 7, 7};
    /**
     * Four frames shown for three steps each, 12 steps in all. ContactTest checks that the dead
     * king's sequence has this length.
     */
    static int[] deathFrames = {29, 29, 29, 30, 30, 30, 31, 31, 31, 32, 32, 32};
    static int[] squashFrames = {4, 4, 5, 5, 6, 6, 7, 7, 8, 8};
    /**
     * Eight frames for three steps each, 24 steps in all. The crate test walks this many ticks
     * before game over.
     */
    static int[] crateFrames = {1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7, 8, 8, 8};
    static int[] flyerDeathFrames = {5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11};
    // tile ids; none shorter than animFrames4
    static int[] animFrames4 = {4, 4, 9, 9};
    static int[] animFrames14 = {14, 14, 15, 15};
    static int[] animFrames6 = {6, 6, 16, 16};
    static int[] animFrames5 = {5, 5, 17, 17};
    static int[] animFrames2 = {2, 2, 3, 3};
}
