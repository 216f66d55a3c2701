/*
 * Draws levelCount level cells three to a row, grey when locked and blue when unlocked, with the
 * selected cell outlined. Keys move the selection within the grid and start it, and a tap selects
 * and starts the cell under it. Starting reads /res/level/level_n.txt with LevelLoader and hands
 * the rows to GameScreen.instance. The unlocked count is read from the record store when the menu
 * is built and updated after each successful save. The store holds one record of one byte.
 */
package com.sensiblemobiles.cityFighter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.GameScreen;

/**
 * The level menu, three levels a row; only unlocked levels start. The highest unlocked level is
 * kept in a record store.
 */
public final class LevelMenu {

    private static final String storeName = "unlockedLevel";

    private final int width, height, rows, tileSize, levelCount;

    /** The highlighted level, from 0. */
    private int selected;

    /** The highest unlocked level, as saved. */
    private int unlocked = LevelMenu.getUnlockedLevel();

    public LevelMenu( final int width, final int height, final int rows, final int tileSize, final int levelCount ) {
        this.width = width;
        this.height = height;
        this.rows = rows;
        this.tileSize = tileSize;
        this.levelCount = levelCount;
    }

    /**
     * @return the highest unlocked level, 1 when none is saved
     */
    public static int getUnlockedLevel() {
        try {
            final RecordStore store = RecordStore.openRecordStore( LevelMenu.storeName, true );
            // Record IDs start at 1, so the single record is ID 1; the level is kept as one signed
            // byte, so it reads back unchanged only from 1 to 127.
            final int level = store.getNumRecords() == 0 ? 1 : store.getRecord( 1 )[0];
            store.closeRecordStore();
            return level;
        }
        catch ( RecordStoreException e ) {
            e.printStackTrace();
            // Falling back to 1 leaves level 1 playable when the store cannot be read.
            return 1;
        }
    }

    public final void saveUnlockedLevel( final int level ) {
        try {
            final RecordStore store = RecordStore.openRecordStore( LevelMenu.storeName, true );
            final byte[] data = { (byte) level };
            // The first save adds the record and later saves overwrite it, so the store never
            // holds more than one.
            if ( store.getNumRecords() == 0 ) {
                store.addRecord( data, 0, 1 );
            } else {
                store.setRecord( 1, data, 0, 1 );
            }
            store.closeRecordStore();
            // The field changes only after the write succeeds, so the menu matches what is stored.
            this.unlocked = level;
        }
        catch ( RecordStoreException e ) {
            e.printStackTrace();
        }
    }

    private int cellX( final int level ) {
        // For a width of 240, the cells start at x = 30 + (level % 3) * 60, so level 4 sits at x
        // 90 in the middle column.
        return this.width / 8 + level % 3 * ( this.width / 4 );
    }

    private int cellY( final int level ) {
        // For a height of 320, the rows start at y = 80 + (level / 3) * 53, so level 4 starts at y
        // 133.
        return this.height / 4 + level / 3 * ( this.height / 6 );
    }

    public final void paint( final Graphics g ) {
        g.setColor( 0 );
        g.drawString( "Select level", this.width / 2, this.height / 8, Graphics.TOP | Graphics.HCENTER );
        for ( int i = 0; i < this.levelCount; i++ ) {
            // i counts from 0 and unlocked from 1, so with unlocked 2 the cells for levels 1 and 2
            // are blue.
            g.setColor( i < this.unlocked ? 0x3366CC : 0x999999 );
            g.fillRect( this.cellX( i ) + 2, this.cellY( i ) + 2, this.width / 4 - 4, this.height / 6 - 4 );
            if ( i == this.selected ) {
                g.setColor( 0xFFCC00 );
                g.drawRect( this.cellX( i ) + 1, this.cellY( i ) + 1, this.width / 4 - 3, this.height / 6 - 3 );
            }
            g.setColor( 0xFFFFFF );
            g.drawString( String.valueOf( i + 1 ), this.cellX( i ) + this.width / 8, this.cellY( i ) + this.height / 24,
                    Graphics.TOP | Graphics.HCENTER );
        }
        g.setColor( 0 );
        g.drawString( "Play", 0, this.height, Graphics.BOTTOM | Graphics.LEFT );
        g.drawString( "Back", this.width, this.height, Graphics.BOTTOM | Graphics.RIGHT );
    }

    public final void handleKey( final int keyCode ) {
        switch ( keyCode ) {
            case -1:
                // Up and down move a whole row and only when that row exists; with 7 levels, down
                // from index 4 stays at 4 because 7 is not below 7.
                if ( this.selected >= 3 ) {
                    this.selected -= 3;
                }
                break;
            case -2:
                if ( this.selected + 3 < this.levelCount ) {
                    this.selected += 3;
                }
                break;
            case -3:
                // Left and right move one cell and can cross rows, so left from index 3 goes to 2.
                if ( this.selected > 0 ) {
                    this.selected--;
                }
                break;
            case -4:
                if ( this.selected + 1 < this.levelCount ) {
                    this.selected++;
                }
                break;
            case -5:
            case -6:
                // selected counts from 0 and start takes levels from 1.
                this.start( this.selected + 1 );
                break;
            case -7:
                CityFighterMidlet.midlet.callMainCanvas();
                break;
        }
    }

    public final void handlePointer( final int x, final int y ) {
        for ( int i = 0; i < this.levelCount; i++ ) {
            if ( x >= this.cellX( i ) && x < this.cellX( i ) + this.width / 4 && y >= this.cellY( i )
                    && y < this.cellY( i ) + this.height / 6 ) {
                this.selected = i;
                // A tap on a locked cell still moves the highlight, but start ignores it.
                this.start( i + 1 );
            }
        }
    }

    /**
     * Starts level n, from 1, when it is unlocked.
     */
    private void start( final int level ) {
        if ( level <= this.unlocked ) {
            // Level 3 reads "/res/level/level_3.txt", and startLevel receives the level counted
            // from 0.
            final int[][] data = new LevelLoader().load( "/res/level/level_" + level + ".txt", this.tileSize, this.rows );
            GameScreen.instance.startLevel( level - 1, data );
        }
    }
}
