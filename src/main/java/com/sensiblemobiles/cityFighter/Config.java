package com.sensiblemobiles.cityFighter;

/**
 * The screen size the art is made for.
 */
public final class Config {

    public static final int designWidth = 240;

    public static final int designHeight = 320;
}
