/*
 * A pickup drawn from a horizontal strip of equal-width frames. The coin uses 8 frames, and Bonus
 * passes 1 or 2. Each paint places the sprite at x,y, draws it and then advances one frame, so it
 * animates once per paint and wraps after the last frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A coin, spinning through an 8-frame strip.
 */
public class Coin {

    private Sprite sprite;

    private int x, y;

    public Coin( final int x, final int y, final Image image ) {
        this( x, y, image, 8 );
    }

    /**
     * A pickup whose image is a strip of frames.
     */
    Coin( final int x, final int y, final Image image, final int frames ) {
        // The frame width is the strip width divided by the frame count; for example, a 64-pixel
        // strip with 8 frames gives 8-pixel frames.
        this.sprite = new Sprite( image, image.getWidth() / frames, image.getHeight() );
        this.x = x;
        this.y = y;
    }

    public final void paint( final Graphics g ) {
        this.sprite.setPosition( this.x, this.y );
        this.sprite.paint( g );
        this.sprite.nextFrame();
    }

    public final int getX() {
        return this.x;
    }

    public final void setX( final int x ) {
        this.x = x;
    }

    public final Sprite getSprite() {
        return this.sprite;
    }
}
