package com.sensiblemobiles.cityFighter;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

/**
 * Starts the game in the headless host, once per test JVM, and hands it keys, taps and frames
 * the way the host does: on its event thread.
 */
public final class Host {

    public static CityFighterMidlet start( final String jad ) {
        Headless.main( new String[] { "--device", "org/microemu/device/resizable/device.xml", "--resizableDevice", "240",
                "320", "--appclassloader", "system", "--propertiesjad", jad, CityFighterMidlet.class.getName() } );
        await( () -> CityFighterMidlet.midlet != null && current() == CityFighterMidlet.midlet.mainCanvas );
        return CityFighterMidlet.midlet;
    }

    public static CityFighterMidlet start() {
        return start( "CityFighter.jad" );
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return CityFighterMidlet.midlet == null ? null : Display.getDisplay( CityFighterMidlet.midlet ).getCurrent();
    }

    /** Runs r on the host's event thread and waits for it. */
    public static void ui( final Runnable r ) {
        final CountDownLatch done = new CountDownLatch( 1 );
        Display.getDisplay( CityFighterMidlet.midlet ).callSerially( () -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        } );
        try {
            assertTrue( done.await( 20, TimeUnit.SECONDS ) );
        } catch ( InterruptedException e ) {
            throw new AssertionError( e );
        }
    }

    public static void key( final int keyCode ) {
        display().keyPressed( keyCode );
        display().keyReleased( keyCode );
        sync();
    }

    /** Presses a soft key (SOFT1 left, SOFT2 right) as the host does: its command goes to the screen. */
    public static void softKey( final String name ) {
        for ( final Object button : DeviceFactory.getDevice().getSoftButtons() ) {
            if ( ( (SoftButton) button ).getName().equals( name ) ) {
                display().commandAction( ( (SoftButton) button ).getCommand(), current() );
            }
        }
        sync();
    }

    public static void release( final int keyCode ) {
        display().keyReleased( keyCode );
        sync();
    }

    /** Presses a key and holds it. */
    public static void hold( final int keyCode ) {
        display().keyPressed( keyCode );
        sync();
    }

    public static void tap( final int x, final int y ) {
        display().pointerPressed( x, y );
        display().pointerReleased( x, y );
        sync();
    }

    /** Waits until the host has handled what came before, and the screen changes that followed. */
    public static void sync() {
        ui( () -> { } );
        ui( () -> { } );
    }

    /** Reads a private field, to see the game's state. */
    public static Object field( final Object owner, final String name ) {
        try {
            final java.lang.reflect.Field f = owner.getClass().getDeclaredField( name );
            f.setAccessible( true );
            return f.get( owner );
        } catch ( ReflectiveOperationException e ) {
            throw new AssertionError( e );
        }
    }

    public static void await( final BooleanSupplier condition ) {
        final long end = System.currentTimeMillis() + 20000;
        while ( !condition.getAsBoolean() ) {
            assertTrue( "timed out", System.currentTimeMillis() < end );
            try {
                Thread.sleep( 10 );
            } catch ( InterruptedException e ) {
                throw new AssertionError( e );
            }
        }
    }
}
