package com.sensiblemobiles.cityFighter;

/**
 * Records events; there is no tracking server, so they are printed.
 */
public final class EventTracker {

    public static void track( final String event, final String value ) {
        System.out.println( "Event " + event + ": " + value );
    }
}
