/*
 * Stand-in for the ad SDK's menu bar (no ad network here): a plain strip on top of the screen,
 * and a plain full-screen page that the next key or tap closes.
 */
package smapps;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class AdManager {

    /** The action a screen takes when the full-screen page has closed. */
    public static final int closeAction = 1;

    private static AdManager instance;

    private final int width, height;

    private int backgroundColor;

    private boolean fullScreen, closed;

    private AdManager( final int width, final int height ) {
        this.width = width;
        this.height = height;
    }

    /**
     * @return the one menu bar, made on the first call
     */
    public static AdManager getInstance( final MIDlet midlet, final int width, final int height,
            final AdCallback callback, final Canvas canvas, final boolean rfwp ) {
        if ( AdManager.instance == null ) {
            AdManager.instance = new AdManager( width, height );
        }
        return AdManager.instance;
    }

    /** The plain strip has nothing to activate. */
    public void setActive( final boolean active ) {
    }

    public void setBackgroundColor( final int color ) {
        this.backgroundColor = color;
    }

    public int getTopHeight() {
        return this.height * 6 / 100;
    }

    public void paint( final Graphics g, final int x, final int y ) {
        g.setColor( this.backgroundColor );
        g.fillRect( x, y, this.width, this.getTopHeight() );
    }

    public void setFullScreen( final boolean fullScreen ) {
        this.fullScreen = fullScreen;
        this.closed = this.closed && fullScreen;
    }

    /**
     * @return true while the page shows; false once after a key or a tap has closed it
     */
    public boolean paintFullScreen( final Graphics g ) {
        if ( this.closed ) {
            this.closed = false;
            return false;
        }
        g.setColor( this.backgroundColor );
        g.fillRect( 0, 0, this.width, this.height );
        g.setColor( 0xFFFFFF );
        g.drawString( "Press any key", this.width / 2, this.height / 2, Graphics.BASELINE | Graphics.HCENTER );
        return true;
    }

    /** The plain strip has nothing to focus. */
    public void changeFocus( final boolean up, final boolean wrap ) {
    }

    public void keyPressed( final int keyCode ) {
        this.closed = this.fullScreen;
    }

    public void pointerPressed( final int x, final int y ) {
        this.closed = this.fullScreen;
    }
}
