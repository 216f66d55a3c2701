package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 
 * Three-frame animation played once at a fixed position
 * 
 */
public final class FrameAnimation {

    /** Sprite of the animation */
    private Sprite sprite;

    /** Animation frame */
    private byte   frame;

    /** Position of the animation */
    private int    x, y;

    /**
     * Constructs an animation
     * 
     * @param cX position
     * @param cY position
     * @param cImage to be shown in animation
     */
    public FrameAnimation( final int cX, final int cY, final Image cImage ) {
        // The image is split into three equal-width frames.
        this.sprite = new Sprite( cImage, cImage.getWidth() / 3, cImage
                .getHeight() );
        this.x = cX;
        this.y = cY;
    }

    /**
     * @param g graphics object
     */
    public final void draw( final Graphics g ) {
        this.sprite.setFrame( this.frame );
        // Frames are shown as 0, 1, 2, then 2 repeatedly; the frame holds at the last one.
        if ( this.frame < 2 ) {
            this.frame++;
        }
        this.sprite.setRefPixelPosition( this.x, this.y );
        this.sprite.paint( g );
    }

    /**
     * @return the frame
     */
    public final byte getFrame() {
        return this.frame;
    }

}
