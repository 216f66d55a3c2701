package unnamed;

import com.sensiblemobiles.cityFighter.GameUtil;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * To display an scrolling background
 * 
 */
public final class Background {

    /** The image to be set. */
    private Image image;

    /** Start position of the background. */
    private int   firstX, secondX, thirdX;

    /** Move constants */
    private int   leftDir      = 1, rightDir = 2, stillDir = 0;

    /** current direction */
    private int   direction    = 0;

    /** scroll counted while an enemy is on screen */
    private int   scrollOffset = 0;

    /**
     * Constructs an background with specified prameters.
     * 
     * @param cWidth background width
     * @param cHeight background Height 
     */
    public Background( final int cWidth, final int cHeight ) {
        try {
            this.image = Image.createImage( "/res/game/background.jpg" );
            this.image = GameUtil.scaleImage( this.image, cWidth, cHeight );
        }
        catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Draws specified graphics object.
     * 
     * @param g specified graphics context
     */
    final void draw( final Graphics g ) {
        // Three copies are placed at -width, 0 and +width, and reset once scrolling passes one
        // image width either way. All positions start at 0, so the first scroll step triggers the
        // reset.
        if ( this.secondX < 0 || this.thirdX > 0 ) {
            this.firstX = 0;
            this.secondX = this.image.getWidth();
            this.thirdX = -this.image.getWidth();
        }
        g.drawImage( this.image, this.firstX, 0, 0 );

        g.drawImage( this.image, this.secondX, 0, 0 );

        g.drawImage( this.image, this.thirdX, 0, 0 );

    }

    /**
     * Set keyboard Actions.
     * 
     * @param keyCode specified key
     */
    final void setKeyAction( final int keyCode ) {
        switch ( keyCode ) {
            // Raw key codes; any other code leaves the direction unchanged.
            case -4:
                this.direction = this.leftDir;
                break;

            case -3:
                this.direction = this.rightDir;
                break;
        }
    }

    final void stop() {
        this.direction = this.stillDir;
    }

    /**
     * Set movement of background.
     * 
     */
    protected final void scroll() {
        // Once the level has ended, nothing scrolls.
        if ( !GameScreen.levelEnded ) {
            if ( GameScreen.enemyOnScreen ) {
                if ( this.direction == this.leftDir ) {
                    // With an enemy on screen, scrollOffset counts the scroll and images move only
                    // while it stays inside ±100, so they stay within 98 px either side of where
                    // they were when the enemy came.
                    if ( this.scrollOffset - 2 > -100 ) {
                        this.scrollOffset -= 2;
                        this.firstX -= 2;
                        this.secondX -= 2;
                        this.thirdX -= 2;
                    }
                } else if ( this.direction == this.rightDir ) {
                    if ( this.scrollOffset + 2 < 100 ) {
                        this.scrollOffset += 2;
                        this.firstX += 2;
                        this.secondX += 2;
                        this.thirdX += 2;
                    }
                }
            } else {
                // Without an enemy, the count resets and scrolling is unlimited.
                this.scrollOffset = 0;
                if ( this.direction == this.leftDir ) {
                    this.firstX -= 2;
                    this.secondX -= 2;
                    this.thirdX -= 2;
                } else if ( this.direction == this.rightDir ) {
                    this.firstX += 2;
                    this.secondX += 2;
                    this.thirdX += 2;
                }
            }
        }
    }

    /**
     * @return the direction
     */
    public final int getDirection() {
        return this.direction;
    }
}
