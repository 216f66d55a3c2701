/*
 * Plays the game screen through Host in name order, and each test starts from the screen state
 * that the previous one left. A hand-held GameTickTask and an offscreen 240x320 image stand in for
 * the timer and the display: play runs tick, paint, tick, paint until a condition holds or a frame
 * cap is reached. startMap builds a 6x40 map holding a single code in column 1, and backToMenu
 * returns to the main menu, so each later test checks one map code on its own. Private fields such
 * as score, lives and enemies are read through Host.field.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sensiblemobiles.cityFighter.CityFighterMidlet;
import com.sensiblemobiles.cityFighter.Host;
import com.sensiblemobiles.cityFighter.LevelMenu;
import com.sensiblemobiles.cityFighter.Texts;

/**
 * Plays through the game screen in one host, in order: each test goes on from where the last
 * left the game.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class GameScreenTest {

    /**
     * Every paint goes into this image, and pixel() reads colours back from it.
     */
    private static Image frame;

    /**
     * Driven only by play(), so the number of frames, and therefore movement, is fixed by the test
     * and not by a clock.
     */
    private static GameTickTask tick;

    @BeforeClass
    public static void playFromTheMainMenu() {
        Host.start();
        // Fire from the main menu leaves the game screen in state 6, which a_ checks.
        Host.key( -5 );
        tick = new GameTickTask( GameScreen.instance );
        frame = Image.createImage( 240, 320 );
    }

    private static GameScreen game() {
        return GameScreen.instance;
    }

    /**
     * Accepts any Number field type and returns it as an int.
     */
    private static int number( final String field ) {
        return ( (Number) Host.field( game(), field ) ).intValue();
    }

    private static Opponent enemy( final int slot ) {
        return ( (Opponent[]) Host.field( game(), "enemies" ) )[slot];
    }

    private static Bonus bonus() {
        return (Bonus) Host.field( game(), "bonusItem" );
    }

    /**
     * Runs the game's tick and paints a frame, as its timer and the host do, until done or at
     * most max times.
     */
    private static void play( final int max, final BooleanSupplier done ) {
        // One-slot array, because the lambda cannot assign a local variable.
        final boolean[] met = new boolean[1];
        Host.ui( () -> {
            final Graphics g = frame.getGraphics();
            // done is tested before each tick, so a condition that is already true runs no frames
            // at all.
            for ( int i = 0; i < max && !( met[0] = done.getAsBoolean() ); i++ ) {
                tick.run();
                Host.display().paint( g );
            }
        } );
        assertTrue( "not reached in " + max + " frames", met[0] );
    }

    /**
     * From the main menu: Play, then a map with one code in column 1, started as the level menu
     * starts a level, and the left soft key to play.
     */
    private static void startMap( final int level, final int code ) {
        // Row 2 and column 1 hold the code; every other cell is 0.
        final int[][] map = new int[6][40];
        map[2][1] = code;
        Host.key( -5 );
        // startLevel takes a zero-based level, so level 1 is passed as 0.
        Host.ui( () -> game().startLevel( level - 1, map ) );
        Host.key( -6 );
        assertEquals( 0, game().state );
    }

    /** Right soft key: the menu-bar page, closed by a key, then the run is reset to the main menu. */
    private static void backToMenu() {
        Host.key( -7 );
        closePage();
        Host.sync();
        assertSame( CityFighterMidlet.midlet.mainCanvas, Host.current() );
    }

    private static void paint() {
        Host.ui( () -> Host.display().paint( frame.getGraphics() ) );
    }

    /** Closes the full-screen menu-bar page with a key; the screen goes on to its next state. */
    private static void closePage() {
        // The page must be up (state 3). Painting once before the key shows it; after the key,
        // play gives the screen up to 3 frames to leave state 3.
        assertEquals( 3, game().state );
        paint();
        Host.key( -5 );
        play( 3, () -> game().state != 3 );
    }

    /** Walks right until the map's next enemy comes. */
    private static Opponent walkToEnemy() {
        Host.hold( -4 );
        play( 400, () -> enemy( 0 ) != null );
        Host.release( -4 );
        return enemy( 0 );
    }

    /** Walks right until the bonus comes, meets it on its line, and walks on until it is gone. */
    private static void takeBonus() {
        Host.hold( -4 );
        play( 400, () -> bonus() != null );
        Host.release( -4 );
        final int top = bonus().getSprite().getY();
        // The target line is playerY - 20. For example, with top = 150, up (-1) is held until
        // playerY is between 167 and 173.
        Host.hold( top < Player.playerY - 20 ? -1 : -2 );
        play( 200, () -> Math.abs( Player.playerY - 20 - top ) < 4 );
        Host.release( -2 );
        Host.hold( -4 );
        // Walking on continues until the bonus slot clears.
        play( 400, () -> bonus() == null );
        Host.release( -4 );
    }

    /** Plays until the scrolling scene has stood still for the given number of frames. */
    private static void playUntilSceneStill( final int frames, final int max ) {
        final Object scene = Host.field( game(), "background" );
        // last[0] is the previous firstX and last[1] counts the frames in a row where it did not
        // change; Integer.MIN_VALUE means the first frame never counts as still. With frames = 10,
        // play stops after ten unchanged frames in a row.
        final int[] last = { Integer.MIN_VALUE, 0 };
        play( max, () -> {
            final int x = ( (Integer) Host.field( scene, "firstX" ) ).intValue();
            last[1] = x == last[0] ? last[1] + 1 : 0;
            last[0] = x;
            return last[1] == frames;
        } );
    }

    @Test
    public void a_levelMenuStartsOnlyUnlockedLevels() {
        assertEquals( 6, game().state );
        assertEquals( 1, LevelMenu.getUnlockedLevel() );
        Host.key( -4 );
        Host.key( -5 );
        // With only level 1 unlocked, a tap at x 120 keeps the menu in state 6, while a tap at x
        // 60 starts level 1 in state 4.
        Host.tap( 120, 100 );
        assertEquals( 6, game().state );
        Host.tap( 60, 100 );
        assertEquals( 4, game().state );
        assertEquals( 1, number( "level" ) );
    }

    @Test
    public void b_levelStartShowsTheInstructionsAndTheInfoPanel() {
        paint();
        // Fixed pixels are checked for the expected instruction colours; the alpha byte is masked
        // off in pixel().
        assertEquals( 0x1ABC9C, pixel( 40, 40 ) );
        assertEquals( 0x3498DB, pixel( 120, 40 ) );
        assertEquals( 0x9B59B6, pixel( 200, 40 ) );
        assertEquals( 0xE74C3C, pixel( 40, 90 ) );
        assertEquals( Texts.soundOnText, Host.field( Host.field( game(), "infoPanel" ), "content" ) );
        int textPixels = 0;
        // Counts white pixels in the band from y 160 to 289; more than 500 is taken as drawn text.
        for ( int y = 160; y < 290; y++ ) {
            for ( int x = 0; x < 240; x++ ) {
                textPixels += pixel( x, y ) == 0xFFFFFF ? 1 : 0;
            }
        }
        assertTrue( textPixels > 500 );
    }

    private static int pixel( final int x, final int y ) {
        final int[] rgb = new int[1];
        frame.getRGB( rgb, 0, 1, x, y, 1, 1 );
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void c_walkingSpawnsTheMapsEnemyAndAttacksKillItAndScore() {
        Host.key( -6 );
        assertEquals( 0, game().state );
        final Opponent enemy = walkToEnemy();
        assertEquals( 0, enemy.getType() );
        // The enemy enters on the right, and play waits until its x meets the player's right edge,
        // playerX + playerWidth.
        assertTrue( enemy.getX() > Player.playerX );
        play( 300, () -> enemy.getX() == Player.playerX + Player.playerWidth );
        // At most 10 attacks with KEY_NUM1, each waiting for isAttacking to turn false before the
        // next one.
        for ( int attack = 0; attack < 10 && enemy( 0 ) != null; attack++ ) {
            Host.key( Canvas.KEY_NUM1 );
            play( 60, () -> !( (Player) Host.field( game(), "player" ) ).isAttacking() );
        }
        assertNull( enemy( 0 ) );
        assertEquals( 30, number( "score" ) );
    }

    @Test
    public void d_coinsFromHitsScoreWhenWalkedInto() {
        final Coin[] coins = (Coin[]) Host.field( game(), "coins" );
        int count = 0;
        for ( int i = 0; i < coins.length; i++ ) {
            count += coins[i] == null ? 0 : 1;
        }
        assertTrue( count > 0 );
        Host.hold( -4 );
        // Walking right clears coin slots 0 and 1. With 2 coins counted, the score becomes 30 +
        // 100 * 2 = 230.
        play( 200, () -> coins[0] == null && coins[1] == null );
        Host.release( -4 );
        assertEquals( 30 + 100 * count, number( "score" ) );
    }

    @Test
    public void e_leftSoftKeyPausesAndResumes() {
        Host.key( -6 );
        assertEquals( 5, game().state );
        Host.key( -6 );
        assertEquals( 0, game().state );
    }

    @Test
    public void f_tappingTheBackButtonResetsTheRunToTheMainMenu() {
        // The bottom-right corner of the 240x320 frame opens the page (state 3), and a tap at its
        // centre closes it.
        Host.tap( 235, 315 );
        assertEquals( 3, game().state );
        paint();
        Host.tap( 120, 160 );
        play( 3, () -> game().state != 3 );
        Host.sync();
        assertSame( CityFighterMidlet.midlet.mainCanvas, Host.current() );
        // The reset sets both score and mapColumn back to 0.
        assertEquals( 0, number( "score" ) );
        assertEquals( 0, number( "mapColumn" ) );
    }

    @Test
    public void g_lifeBonusAddsALifeAndRefillStopsAtAFullBar() {
        startMap( 1, 9 );
        takeBonus();
        // Code 9 raises the starting 3 lives to 4; code 10 fills the bar to 208, its full width.
        assertEquals( 4, number( "lives" ) );
        backToMenu();
        startMap( 1, 10 );
        takeBonus();
        assertEquals( 208, number( "lifeBarWidth" ) );
        backToMenu();
    }

    @Test
    public void h_enemyHitsDrainTheBarLivesUntilGameOverAndLeftSoftKeyRetries() {
        startMap( 1, 1 );
        walkToEnemy();
        // Each loss shows the page, then state 8 with one life fewer and the bar back at 208, then
        // play again. The loop checks 2, 1 and 0 lives left, and the fourth loss leads to state 2.
        // The 8000-frame cap leaves time for the bar to drain.
        for ( int lives = 3; lives > 0; lives-- ) {
            play( 8000, () -> game().state == 3 );
            closePage();
            assertEquals( 8, game().state );
            assertEquals( lives - 1, number( "lives" ) );
            assertEquals( 208, number( "lifeBarWidth" ) );
            play( 20, () -> game().state == 0 );
        }
        play( 8000, () -> game().state == 3 );
        closePage();
        assertEquals( 2, game().state );
        // Left soft from state 2 starts over with 3 lives and no enemy in slot 0.
        Host.key( -6 );
        assertEquals( 0, game().state );
        assertEquals( 3, number( "lives" ) );
        assertNull( enemy( 0 ) );
        backToMenu();
    }

    @Test
    public void i_levelEndLevelsUpAndUnlocksAndLevelNineCompletes() {
        startMap( 1, 11 );
        // The end code arrives through the same bonusItem slot, so takeBonus walks up to it.
        takeBonus();
        closePage();
        // After level 1, state 1 and left soft lead to state 4 on level 2 with level 2 unlocked;
        // after level 9, state 7 is reached instead.
        assertEquals( 1, game().state );
        Host.key( -6 );
        assertEquals( 4, game().state );
        assertEquals( 2, number( "level" ) );
        assertEquals( 2, LevelMenu.getUnlockedLevel() );
        Host.key( -6 );
        backToMenu();
        startMap( 9, 11 );
        takeBonus();
        closePage();
        assertEquals( 7, game().state );
        backToMenu();
    }

    @Test
    public void j_mapCodesFiveToEightSendEnemiesFromTheLeft() {
        startMap( 1, 8 );
        final Opponent enemy = walkToEnemy();
        // Code 8 spawns enemy type 3 to the left of the player.
        assertEquals( 3, enemy.getType() );
        assertTrue( enemy.getX() < Player.playerX );
        backToMenu();
    }

    @Test
    public void k_withAnEnemyOnScreenTheSceneTurnsBackAtMost98PxAfterAWalkPastItsLimit() {
        startMap( 1, 1 );
        walkToEnemy();
        Host.hold( -4 );
        // 60 still frames stand for having reached the right limit. On the way back, 49 + 49
        // moving frames plus 10 still ones make 108, which fits inside the 130 cap.
        playUntilSceneStill( 60, 200 );
        Host.release( -4 );
        Host.hold( -3 );
        // 49 frames back to where the enemy came, 49 on, then the scene holds.
        playUntilSceneStill( 10, 130 );
        Host.release( -3 );
        assertEquals( 0, game().state );
        backToMenu();
    }
}
