/*
 * Drives the main menu through Host with key codes and taps, and the tests run in name order. The
 * first test needs sound to be on as the game starts and switches it off, so the level-start text
 * must become the sound-off text. The second test goes back to the main canvas on its own, opens
 * the rate Alert, and checks what each soft key does there.
 */
package com.sensiblemobiles.cityFighter;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameScreen;

@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class MainMenuTest {

    @BeforeClass
    public static void startGame() {
        Host.start();
    }

    @Test
    public void a_soundTogglesTheLevelStartTextAndPlayOpensTheLevelMenu() {
        assertTrue( Settings.soundOn );
        // Key -2 then fire (-5) turns sound off; the assertion after it shows that the setting has
        // changed.
        Host.key( -2 );
        Host.key( -5 );
        assertFalse( Settings.soundOn );
        // Key -1 then the left soft key (-6) opens the game screen in state 6.
        Host.key( -1 );
        Host.key( -6 );
        assertSame( GameScreen.instance, Host.current() );
        assertEquals( 6, GameScreen.instance.state );
        assertEquals( Texts.soundOffText, Host.field( Host.field( GameScreen.instance, "infoPanel" ), "content" ) );
    }

    @Test
    public void b_rateShowsThePromptAndBackReturnsToTheMenu() {
        Host.ui( () -> CityFighterMidlet.midlet.callMainCanvas() );
        Host.sync();
        // y is 80 + 2 * 40 + 10 = 170, which is 10 px into the third 40 px step below y 80.
        Host.tap( 120, 80 + 2 * 40 + 10 );
        assertTrue( Host.current() instanceof Alert );
        final PrintStream out = System.out;
        // System.out is redirected only while SOFT2 is pressed, so the printed "Event Rated: Yes"
        // line can be searched for; the original stream is put back before the asserts.
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut( new PrintStream( printed, true ) );
        Host.softKey( "SOFT2" );
        System.setOut( out );
        assertTrue( printed.toString().contains( "Event Rated: Yes" ) );
        // The Alert is still showing after SOFT2, and only SOFT1 brings back mainCanvas.
        assertTrue( Host.current() instanceof Alert );
        Host.softKey( "SOFT1" );
        assertSame( CityFighterMidlet.midlet.mainCanvas, Host.current() );
    }
}
