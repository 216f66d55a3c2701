package com.sensiblemobiles.cityFighter;

public final class Settings {

    public static boolean soundOn = true;

    /** Draw the touch buttons. */
    public static boolean showControls;
}
