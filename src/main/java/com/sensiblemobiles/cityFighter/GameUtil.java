package com.sensiblemobiles.cityFighter;

import javax.microedition.lcdui.Image;

/**
 * Helpers for the background and the enemies.
 */
public final class GameUtil {

    public static Image scaleImage( final Image source, final int width, final int height ) {
        return GameCanvas.resizeImage( source, width, height );
    }

    /**
     * @return the bound at percent per cent of origin
     */
    public static int boundFor( final int origin, final int percent ) {
        return GameCanvas.getPercent( origin, percent );
    }
}
