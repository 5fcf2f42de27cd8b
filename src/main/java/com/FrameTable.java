/*
 * Holds one rest threshold of 40 for each of the 20 levels, and every level shares the same array.
 */
package com;

/**
 * Per level: the king walks while his frame counter is at most 30 and rests until it passes this.
 */
final class FrameTable {

    private static final int[][] REST = {{40}};

    static int[][][] frameCounts = {
        REST, REST, REST, REST, REST, REST, REST, REST, REST, REST,
        REST, REST, REST, REST, REST, REST, REST, REST, REST, REST
    };
}
