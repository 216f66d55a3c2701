package unnamed;

import com.sensiblemobiles.cityFighter.GameUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 
 * An enemy.
 * 
 */
public final class Opponent {

    /** To hold sprite of object */
    private Sprite            sprite;

    /** Image for attack */
    private Image             attackImage;

    /** Image for walking */
    private Image             walkImage;

    /** width of frame */
    private int               frameWidth;

    /** Position of object */
    private int               x;

    /** current frame */
    private int               frame;

    /** Animation tick */
    private byte              tick      = 0;

    /** total frames */
    private byte              frameTotal;

    /** enemy type */
    private byte              kind;

    /** screen width, for the retreat bounds */
    private int               screenWidth;

    /** retreat property */
    private boolean           retreating;

    /** y property of enemy */
    public static int          offsetY;

    /** height of sprite */
    public static int         spriteHeight;

    /** Ticks spent right beside the player */
    public int                hitCounter;

    /**
     * Constructs an enemy
     * 
     * @param cScreenWidth screen width, for the retreat bounds
     * @param cScreenHeight not used
     * @param cCurrentX initial x when entering from the right
     * @param cOffsetY  top of sprite
     * @param cWalkImage image for walking
     * @param cType enemy type
     * @param cAttackImage image for attack
     * @param side 0 enters from the right, any other value from the left
     */
    public Opponent( final int cScreenWidth, final int cScreenHeight,
            final int cCurrentX, final int cOffsetY, final Image cWalkImage,
            final int cType, final Image cAttackImage, final int side )
    {
        // offsetY and spriteHeight are static and shared by every enemy. Each new enemy overwrites
        // them, and the vertical tracking below moves them all together.
        Opponent.offsetY = cOffsetY;
        this.screenWidth = cScreenWidth;
        this.attackImage = cAttackImage;
        this.kind = (byte) cType;
        this.walkImage = cWalkImage;
        // initialise sprite
        if ( cType == 0 ){
            // Type 0 has a 4-frame walk strip; every other type has 13. Example: a 520 px wide
            // strip with 13 frames gives a 40 px frame.
            this.frameTotal = 4;
        } else{
            this.frameTotal = 13;
        }

        Opponent.spriteHeight = cWalkImage.getHeight();
        this.frameWidth = cWalkImage.getWidth() / this.frameTotal;
        this.sprite = new Sprite( cWalkImage, this.frameWidth, cWalkImage
                .getHeight() );

        // determine initial position of the enemy
        if ( side == 0 ) {
            this.x = cCurrentX;

        } else {
            // An enemy from the left starts one frame width past the left edge.
            this.x = -this.frameWidth;
        }

    }

    /** 
     * To draw enemy 
     * 
     * @param g graphics object
     */
    public final void draw( final Graphics g ) {
        if ( this.x > Player.playerX ) {
            this.sprite.setTransform( Sprite.TRANS_MIRROR );
        } else {
            this.sprite.setTransform( Sprite.TRANS_NONE );
        }

        this.sprite.setRefPixelPosition( this.x, Opponent.offsetY );
        this.sprite.setFrame( this.frame );

        // Type 0 advances a frame every 5 draws; the other types every 2.
        this.tick++;
        if( this.kind == 0 ){
            if ( this.tick == 5 )
            {
                this.tick = 0;
                this.frame++;
                if ( this.frame == this.frameTotal )
                {
                    this.frame = 0;
                }
            }
        }
        else if ( this.tick == 2 )
        {
            this.tick = 0;
            this.frame++;
            if ( this.frame == this.frameTotal )
            {
                this.frame = 0;
            }
        }
        this.sprite.paint( g );

        // approach the player, or retreat towards the side bound
        if ( !this.retreating ) {
            // Approach stops once within playerWidth of the player on either side.
            if ( this.x > Player.playerX + Player.playerWidth ) {
                this.x--;

            } else if ( this.x < Player.playerX - Player.playerWidth ) {
                this.x++;

            }
            // Moves one pixel per draw toward playerY - spriteHeight. It never rests; at the
            // target it alternates by one pixel.
            if ( Opponent.offsetY > Player.playerY - Opponent.spriteHeight ) {
                Opponent.offsetY--;
            } else {
                Opponent.offsetY++;
            }

        } else {
            if ( this.x >= Player.playerX + Player.playerWidth ) {
                // Retreats away from the player until the side bound from boundFor, then resumes
                // approaching.
                if ( this.x < GameUtil.boundFor( this.screenWidth, 130 ) )
                {
                    this.x++;
                } else {
                    this.retreating = false;
                }
            } else if ( this.x <= Player.playerX - Player.playerWidth ) {
                if ( this.x > GameUtil.boundFor( this.screenWidth, -30 ) )
                {
                    this.x--;
                } else {
                    this.retreating = false;
                }
            }
        }
        // count ticks spent right beside the player
        if ( this.x == Player.playerX + Player.playerWidth
                || this.x == Player.playerX - Player.playerWidth )
        {
            this.hitCounter++;
        }
        // switch to the attack animation
        if ( this.hitCounter == 5 ) {
            // Reset so the frame index is valid for the new, possibly shorter strip.
            this.frame = 0;
            if ( this.kind == 0 ) {
                this.frameTotal = 2;
                this.sprite.setImage( this.attackImage, this.attackImage
                        .getWidth() / 2, this.attackImage.getHeight() );
            } else if ( this.kind == 1 ) {
                this.frameTotal = 7;
                this.sprite.setImage( this.attackImage, this.attackImage
                        .getWidth() / 7, this.attackImage.getHeight() );
            } else if ( this.kind == 2 ) {
                this.frameTotal = 6;
                this.sprite.setImage( this.attackImage, this.attackImage
                        .getWidth() / 6, this.attackImage.getHeight() );
            } else if ( this.kind == 3 ) {
                this.frameTotal = 4;
                this.sprite.setImage( this.attackImage, this.attackImage
                        .getWidth() / 4, this.attackImage.getHeight() );
            }
        }
        // back to the walk animation and start retreating
        if ( this.hitCounter == 25 ) {
            this.hitCounter = 0;
            this.frame = 0;
            if ( this.kind == 0 ){
                this.frameTotal = 4;
            } else{
                this.frameTotal = 13;
            }
            this.sprite.setImage( this.walkImage, this.walkImage.getWidth()
                    / this.frameTotal, this.walkImage.getHeight() );
            this.retreating = true;
        }

    }

    /**
     * @return the x
     */
    public final int getX() {
        return this.x;
    }

    /**
     * @return the frame
     */
    public final int getFrame() {
        return this.frame;
    }

    /**
     * @return the sprite
     */
    public final Sprite getSprite() {
        return this.sprite;
    }

    /**
     * @return the kind
     */
    public final byte getType() {
        return this.kind;
    }

    /**
     * @return the frameTotal
     */
    public final byte getFrameCount() {
        return this.frameTotal;
    }
}
