package com.sensiblemobiles.cityFighter;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: opens on the main menu.
 */
public final class CityFighterMidlet extends MIDlet {

    /** The running MIDlet. */
    public static CityFighterMidlet midlet;

    /** Handed to the menu bar. */
    public static boolean isRFWP = false;

    /** Who gets menu bar actions: 1 the main menu, 2 the game screen. */
    public static int callBackJuggar = 1;

    /** The main menu. */
    public GameCanvas mainCanvas;

    /**
     * @return true on the Nokia Asha 501, which has a BACK command instead of a drawn back button
     */
    public static boolean isNokiaAsha501() {
        String platform = System.getProperty( "microedition.platform" );
        return platform != null && platform.startsWith( "Nokia501" );
    }

    /**
     * Shows the main menu.
     */
    public final void callMainCanvas() {
        CityFighterMidlet.callBackJuggar = 1;
        Display.getDisplay( this ).setCurrent( this.mainCanvas );
    }

    /**
     * Exits: the exit banner shows when one loads, then the app ends.
     */
    public final void midpStop() {
        new Thread() {
            public void run() {
                unnamed.GameCanvas.loadList( CityFighterMidlet.this );
                destroyApp( true );
                notifyDestroyed();
            }
        }.start();
    }

    protected void startApp() {
        if ( this.mainCanvas == null ) {
            CityFighterMidlet.midlet = this;
            this.mainCanvas = new GameCanvas( this );
            this.callMainCanvas();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp( boolean unconditional ) {
    }
}
