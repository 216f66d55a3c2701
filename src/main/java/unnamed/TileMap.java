package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level map as tiles: the tile image on each non-empty map cell that falls on screen.
 */
public final class TileMap {

    public static final int DEFAULT_MODE = 0;

    private final int width, height, tileSize, rows, cols;

    private final CanvasCallback callback;

    private final Image tile;

    private boolean enabled;

    private int[][] map;

    public TileMap( final int width, final int height, final int tileSize, final int rows, final int cols,
            final CanvasCallback callback, final Image tile, final int tileCount ) {
        this.width = width;
        this.height = height;
        this.tileSize = tileSize;
        this.rows = rows;
        this.cols = cols;
        this.callback = callback;
        this.tile = tile;
    }

    /**
     * The map draws in one way only, DEFAULT_MODE.
     */
    public final void setMode( final int mode ) {
    }

    public final void setEnabled( final boolean enabled ) {
        this.enabled = enabled;
        this.callback.requestRepaint();
    }

    public final void setMap( final int[][] map ) {
        this.map = map;
        this.callback.requestRepaint();
    }

    /**
     * @return the tile size: one map column per that many frames walked
     */
    public final int getTileWidth() {
        return this.tileSize;
    }

    public final void paint( final Graphics g ) {
        if ( !this.enabled || this.map == null ) {
            return;
        }
        for ( int r = 0; r < this.rows && r * this.tileSize < this.height; r++ ) {
            for ( int c = 0; c < this.cols && c * this.tileSize < this.width && c < this.map[r].length; c++ ) {
                if ( this.map[r][c] != 0 ) {
                    g.drawImage( this.tile, c * this.tileSize, r * this.tileSize, Graphics.TOP | Graphics.LEFT );
                }
            }
        }
    }
}
