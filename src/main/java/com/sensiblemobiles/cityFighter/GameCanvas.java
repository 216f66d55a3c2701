/*
 * Shows a four-item menu on a full-screen canvas, where keys or taps move the highlight and choose
 * an item. Play builds one GameScreen on first use, starts its music and makes it current. Sound
 * flips Settings.soundOn, which the label reads on the next paint. Rate and Exit both open a
 * RatePrompt with the item's label. The class also holds static helpers the game shares:
 * nearest-neighbour image scaling, integer percentages, and inclusive random ranges drawn from one
 * shared Random.
 */
package com.sensiblemobiles.cityFighter;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameScreen;
import unnamed.RatePrompt;

/**
 * The main menu: Play, Sound, Rate and Exit. Also holds the image and number helpers the game
 * shares.
 */
public final class GameCanvas extends Canvas {

    /**
     * Shared by every randomInRange call.
     */
    private static final Random random = new Random();

    private final CityFighterMidlet midlet;

    private GameScreen gameScreen;

    /** The highlighted item. */
    private int selected;

    public GameCanvas( final CityFighterMidlet midlet ) {
        this.midlet = midlet;
        // With full-screen mode on, getWidth and getHeight cover the whole screen, and the menu
        // layout is computed from them.
        this.setFullScreenMode( true );
        // The attack and direction icons are drawn as touch buttons only where there is touch.
        Settings.showControls = this.hasPointerEvents();
    }

    /**
     * Nearest-neighbour scaling that keeps alpha.
     */
    public static Image resizeImage( final Image source, final int width, final int height ) {
        final int sourceWidth = source.getWidth();
        final int sourceHeight = source.getHeight();
        final int[] in = new int[sourceWidth * sourceHeight];
        source.getRGB( in, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight );
        final int[] out = new int[width * height];
        for ( int y = 0; y < height; y++ ) {
            // Multiplying before dividing keeps the integer scaling exact enough; for example, a
            // 100x50 source drawn at 200x100 maps y=3 to source row 3*50/100=1, which starts at
            // index 100.
            final int row = y * sourceHeight / height * sourceWidth;
            for ( int x = 0; x < width; x++ ) {
                // The same truncation picks the column, so x=5 maps to 5*100/200=2 and each source
                // pixel repeats twice across.
                out[y * width + x] = in[row + x * sourceWidth / width];
            }
        }
        // Passing true keeps the alpha of the sampled pixels, so transparent parts stay
        // transparent.
        return Image.createRGBImage( out, width, height, true );
    }

    public static Image scaleImage( final Image source, final int width, final int height ) {
        return GameCanvas.resizeImage( source, width, height );
    }

    /**
     * @return percent per cent of value
     */
    public static int getPercent( final int value, final int percent ) {
        // Multiplying first keeps precision, and the division then truncates: getPercent(240, 15)
        // is 3600/100=36, and getPercent(10, 15) is 1.
        return value * percent / 100;
    }

    public static int percent( final int value, final int percent ) {
        return GameCanvas.getPercent( value, percent );
    }

    /**
     * @return a random number from min to max, both included
     */
    public static int randomInRange( final int min, final int max ) {
        // min must not exceed max, or the bound passed to nextInt is not positive;
        // randomInRange(2, 5) draws nextInt(4), 0 to 3, and returns 2 to 5.
        return min + GameCanvas.random.nextInt( max - min + 1 );
    }

    private String label( final int item ) {
        switch ( item ) {
            case 0:
                return "Play";
            case 1:
                return Settings.soundOn ? "Sound: On" : "Sound: Off";
            case 2:
                return "Rate";
            default:
                return "Exit";
        }
    }

    private int itemHeight() {
        // On a 320-pixel-high screen each item is 40 high and item tops are 80, 120, 160 and 200;
        // paint and pointerPressed both use these values, so taps match what is drawn.
        return this.getHeight() / 8;
    }

    private int itemTop( final int item ) {
        return this.getHeight() / 4 + item * this.itemHeight();
    }

    protected void paint( final Graphics g ) {
        g.setColor( 0x1B2A49 );
        g.fillRect( 0, 0, this.getWidth(), this.getHeight() );
        for ( int i = 0; i < 4; i++ ) {
            if ( i == this.selected ) {
                g.setColor( 0xFFCC00 );
                // The bar is half the width, centred, and 4 pixels shorter than an item, so
                // neighbouring bars would not touch.
                g.fillRect( this.getWidth() / 4, this.itemTop( i ), this.getWidth() / 2, this.itemHeight() - 4 );
                g.setColor( 0 );
            } else {
                g.setColor( 0xFFFFFF );
            }
            g.drawString( this.label( i ), this.getWidth() / 2, this.itemTop( i ) + 4, Graphics.TOP | Graphics.HCENTER );
        }
    }

    protected void keyPressed( final int keyCode ) {
        switch ( keyCode ) {
            case -1:
                // Adding 3 modulo 4 steps back one and wraps, so 0 goes to 3, while the next case
                // wraps 3 to 0.
                this.selected = ( this.selected + 3 ) % 4;
                break;
            case -2:
                this.selected = ( this.selected + 1 ) % 4;
                break;
            case -5:
            case -6:
                this.choose( this.selected );
                break;
        }
        // The repaint covers every key, so the Sound label changes as soon as it is toggled.
        this.repaint();
    }

    protected void pointerPressed( final int x, final int y ) {
        for ( int i = 0; i < 4; i++ ) {
            // Only y is tested, so a tap anywhere across an item's band chooses it; the bands
            // don't overlap, so at most one item matches.
            if ( y >= this.itemTop( i ) && y < this.itemTop( i ) + this.itemHeight() ) {
                this.selected = i;
                this.choose( i );
            }
        }
        this.repaint();
    }

    private void choose( final int item ) {
        if ( item == 0 ) {
            // The game screen is reused, so leaving and pressing Play again returns to the same
            // instance.
            if ( this.gameScreen == null ) {
                this.gameScreen = new GameScreen();
            }
            this.gameScreen.playBackgroundMusic();
            Display.getDisplay( this.midlet ).setCurrent( this.gameScreen );
        } else if ( item == 1 ) {
            Settings.soundOn = !Settings.soundOn;
        } else {
            // Only items 2 and 3 reach here, and true is passed only for Exit.
            new RatePrompt( this.midlet, this.label( item ) ).show( item == 3 );
        }
    }

    /**
     * Menu bar actions while the main menu owns them; the menu has no bar of its own to update.
     */
    public final void handleAction( final int action ) {
        // The action value is ignored, and the menu is only redrawn.
        this.repaint();
    }
}
