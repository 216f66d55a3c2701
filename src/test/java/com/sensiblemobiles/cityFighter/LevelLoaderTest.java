/*
 * Loads each of the nine level files and checks the grid: every value lies in 0 to 11, all six
 * rows share one length, code 11 appears exactly once, and once it has been seen every later cell
 * in a column past it, in that row or in lower rows, is 0.
 */
package com.sensiblemobiles.cityFighter;

import static org.junit.Assert.*;

import org.junit.Test;

public class LevelLoaderTest {

    @Test
    public void everyLevelHasSixEvenRowsAndOneEndWithRoomToWalkOnPastIt() {
        for ( int level = 1; level <= 9; level++ ) {
            final int[][] map = new LevelLoader().load( "/res/level/level_" + level + ".txt", 200, 6 );
            int end = -1;
            for ( int r = 0; r < 6; r++ ) {
                assertEquals( map[0].length, map[r].length );
                for ( int c = 0; c < map[r].length; c++ ) {
                    assertTrue( map[r][c] >= 0 && map[r][c] <= 11 );
                    if ( map[r][c] == 11 ) {
                        assertEquals( -1, end );
                        end = c;
                    } else if ( end >= 0 && c > end ) {
                        assertEquals( 0, map[r][c] );
                    }
                }
            }
            // The end column must not be column 0 and must leave more than 20 columns after it:
            // with 200 columns, an end at 179 leaves 21 and passes, while an end at 180 leaves 20
            // and fails.
            assertTrue( "level " + level, end > 0 && map[0].length - end > 20 );
        }
    }
}
