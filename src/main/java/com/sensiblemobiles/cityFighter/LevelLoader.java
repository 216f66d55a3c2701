package com.sensiblemobiles.cityFighter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads a level map: one line a row, comma-separated map codes.
 */
public final class LevelLoader {

    /**
     * @param path the level resource
     * @param tileSize the map's tile size
     * @param rows how many rows to read
     * @return the rows read, each as long as its line
     */
    public final int[][] load( final String path, final int tileSize, final int rows ) {
        final int[][] data = new int[rows][];
        final Vector row = new Vector();
        int value = 0;
        boolean inNumber = false;
        try {
            final InputStream in = this.getClass().getResourceAsStream( path );
            for ( int r = 0; r < rows; ) {
                final int c = in.read();
                if ( c >= '0' && c <= '9' ) {
                    value = value * 10 + c - '0';
                    inNumber = true;
                } else if ( c == ',' || c == '\n' || c == -1 ) {
                    if ( inNumber ) {
                        row.addElement( new Integer( value ) );
                    }
                    value = 0;
                    inNumber = false;
                    if ( c != ',' && row.size() > 0 ) {
                        data[r] = new int[row.size()];
                        for ( int i = 0; i < row.size(); i++ ) {
                            data[r][i] = ( (Integer) row.elementAt( i ) ).intValue();
                        }
                        row.removeAllElements();
                        r++;
                    }
                    if ( c == -1 ) {
                        break;
                    }
                }
            }
            in.close();
        }
        catch ( IOException e ) {
            e.printStackTrace();
        }
        return data;
    }
}
