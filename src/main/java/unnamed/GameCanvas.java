/*
 * Shows an image fetched by an AssetLoader on a full-screen canvas and lets the user open that
 * loader's link by key, tap or command, or leave. loadList is the entry point: it stores the
 * MIDlet, creates the loader with the cached screen size, starts it and blocks on the shared lock
 * until wakeWaiter is called. It then returns the results vector only for loader status 0 or 3.
 * paint scales and centres the image and records its rectangle, which pointerPressed hit-tests.
 * run either keeps repainting or, while running is true, steps through the loader's queue.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that shows the loaded banner image and opens its link.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    /** Holds load result. */
    protected Vector   results;
            
    /** Singleton instance. */
    private static GameCanvas instance   = new GameCanvas();

    /** The midlet. */
    protected static MIDlet   midlet;
    
    /** The list loader. */
    private AssetLoader       loader;
    
    
    /** Screen size. */
    private static int        screenWidth, 
                              screenHeight;
    
    /** The image to be shown. */
    private Image             image;
    
    /** Wait timeout; a value that is not positive waits without limit. */
    private static final long WAIT_TIMEOUT = -1L;
                                
    /** When false, run() only keeps repainting. */
    static boolean   stopped    = false;
    
    /** Remember key action. */
    private int   keyState;

    /** The thread lock. */
    private static Object lock          = new Object();

    /** Size and position of the drawn image. */
    private int imageWidth, imageHeight, offsetX, offsetY;
    
    /** The pointer position. */
    private int pointerX, pointerY;

    /** Keeps the animation loop in run() going. */
    static boolean          running     = false;
    
    /** Say we are waiting for something. */
    private static boolean  waiting     = false;

    /**
     * Construct a GameCanvas.
     */
    private GameCanvas() {
        // The screen size is cached in static fields because loadList passes it to the AssetLoader
        // and paint scales to it.
        GameCanvas.screenWidth = getWidth( );
        GameCanvas.screenHeight = getHeight( );
    }


    /**
     * Starts loading and blocks until woken.
     * 
     * @return The results, or null on failure.
     */
    public static Vector loadList( MIDlet midlet )
    {
        try {
            GameCanvas.midlet = midlet;
            GameCanvas.getInstance().results = new Vector(2);
            GameCanvas.stopped = false;
            // waiting is raised before the loader starts, so a wakeWaiter call that comes before
            // this thread reaches the lock clears it, and the wait below is then skipped instead
            // of blocking with no one left to notify.
            GameCanvas.waiting = true;
            
            GameCanvas.getInstance().loader = new AssetLoader( GameCanvas.
                    midlet, GameCanvas.screenWidth, GameCanvas.screenHeight );
            
            GameCanvas.getInstance().loader.load( false);
            synchronized ( GameCanvas.lock ) {
                try {
                    // WAIT_TIMEOUT is -1, so the unbounded wait() branch is the one taken, unless the
                    // loader has already woken the waiter.
                    if ( WAIT_TIMEOUT > 0 ) {
                        GameCanvas.lock.wait( WAIT_TIMEOUT );
                    }
                    else if ( GameCanvas.waiting ) {
                        GameCanvas.lock.wait();
                    }
                }
                catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
            // Only loader statuses 0 and 3 count as success; any other status, or any exception
            // above, yields null instead of the results vector.
            if ( GameCanvas.getInstance().loader.getStatus() == 0 || 
                    GameCanvas.getInstance().loader.getStatus() == 3 ) 
            {
                return GameCanvas.getInstance().results;
            } else {
                return null;
            }
        }
        catch ( Exception e ) {
            return null;
        }
    }
    
    /**
     * Singleton accessor.
     * 
     * @return The instance.
     */
    static GameCanvas getInstance() {
        // instance is created when the class loads, so the creating branch runs only if the field
        // has been set to null.
        return GameCanvas.instance != null ? GameCanvas.instance: 
                ( GameCanvas.instance = new GameCanvas( ) );
    }

    /**
     * Handle commands.
     * 
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
     *      javax.microedition.lcdui.Displayable)
     */
    public final void commandAction( Command command, Displayable displayable ) {
        // Only the command type is checked, so any OK command opens the link and any EXIT command
        // leaves, whatever its label.
        if ( command.getCommandType() == Command.OK ) {
            this.openLink( );
        }
        else if ( command.getCommandType() == Command.EXIT ) {
            GameCanvas.stopGame( );
        }
    }

    /**
     * Open the link.
     */
    private void openLink() {
        // Clearing running ends the queue loop in run after its current pass, so playback stops
        // once the link is taken.
        GameCanvas.running = false;
        
        String link = this.loader.getLink();
        
        try {
            // A true result means the MIDlet must exit before the request can be served, so it is
            // destroyed; the display is then cleared in either case, except when the connection is
            // not found, which leaves the canvas showing.
            if ( GameCanvas.midlet.platformRequest( link ) ) {
                GameCanvas.midlet.notifyDestroyed( );
            }
            GameCanvas.clearDisplay( );
        }
        catch ( ConnectionNotFoundException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Stop the game.
     */
    private static void stopGame() {
        // Setting the current displayable to null asks the platform to move the MIDlet to the
        // background; running is cleared first so the queue loop in run stops.
        GameCanvas.running = false;

        Display.getDisplay( GameCanvas.midlet ).setCurrent( null );
    }

    /**
     * Release waiters.
     */
    protected static void wakeWaiter() {
        synchronized ( GameCanvas.lock ) {
            try {
                // notify wakes one thread waiting on the lock, the one blocked in loadList;
                // clearing waiting under the same lock covers a loadList that has not begun
                // waiting yet.
                GameCanvas.lock.notify();
                GameCanvas.waiting = false;
            }
            catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @see javax.microedition.lcdui.Canvas#pointerDragged(int, int)
     */
    public final void pointerDragged( int x, int y ) {
        this.pointerX = x;
        this.pointerY = y;
        super.repaint( );
    }

    /**
     * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
     */
    public final void paint( Graphics g ) {
        // The caller's clip is saved and restored at the end because the background fill widens it
        // to the whole canvas.
        int[] clip = { g.getClipX(), g.getClipY(), 
                        g.getClipWidth(), g.getClipHeight() };
        
        g.setColor(0xF5F5F5);
        g.setClip(  0, 0, super.getWidth(), super.getHeight() );
        g.fillRect( 0, 0, super.getWidth(), super.getHeight() );

        if ( null != GameCanvas.getInstance().loader ) {
            GameCanvas.getInstance().image = 
                    GameCanvas.getInstance().loader.getImage();
            if ( null != GameCanvas.getInstance().image ) {

                this.imageWidth  = GameCanvas.getInstance().image.getWidth();
                this.imageHeight = GameCanvas.getInstance().image.getHeight();
                
                Image imageToDraw = null;
                // Images taller than 100 px are stretched to the full screen size; shorter ones
                // are drawn at their own size, centred.
                if ( this.imageHeight > 100)
                {
                    Image src = GameCanvas.getInstance().image;
                    final int srcWidth  = src.getWidth();
                    final int srcHeight = src.getHeight();
                    
                    Image tmp = Image.createImage( GameCanvas.screenWidth, srcHeight );
                    Graphics graph = tmp.getGraphics();
                    // Nearest-neighbour horizontal pass in 16.16 fixed point: dx is the source
                    // step per target column and d starts at half a step so each column samples a
                    // source column's centre. Each column x is clipped to one pixel and the source
                    // is drawn shifted so source column d>>16 lands on x. Example: 120 px source
                    // to a 240 px screen gives dx 32768 and d 16384, 49152, 81920 for x 0, 1, 2,
                    // picking source columns 0, 0, 1, so each column is doubled.
                    for ( int x = 0, dx=(srcWidth<<16)/GameCanvas.screenWidth, d=dx/2
                          ; x < GameCanvas.screenWidth
                          ; d+=dx, x++ 
                    ) {
                        graph.setClip( x, 0, 1, srcHeight );
                        graph.drawImage( src, x-(d>>16), 0, Graphics.TOP|Graphics.LEFT );
                    }
                    
                    imageToDraw = Image.createImage( GameCanvas.screenWidth, GameCanvas.screenHeight );
                    graph = imageToDraw.getGraphics();
                    // The vertical pass repeats the same fixed-point stepping on rows of the
                    // widened tmp image, giving the final screenWidth by screenHeight image.
                    for ( int y = 0, dy=(srcHeight<<16)/GameCanvas.screenHeight, d=dy/2
                          ; y < GameCanvas.screenHeight
                          ; d+=dy, y++ 
                    ) {
                        graph.setClip( 0, y, GameCanvas.screenWidth, 1 );
                        graph.drawImage( tmp, 0, y-(d>>16), Graphics.TOP|Graphics.LEFT );
                    }
                    
                    this.imageWidth  = imageToDraw.getWidth();
                    this.imageHeight = imageToDraw.getHeight();
                } else {
                    imageToDraw = GameCanvas.getInstance().image;
                }
                
                // These offsets come from the cached screen size, while the drawing below centres
                // on the current canvas size; pointerPressed tests taps against the rectangle they
                // form.
                this.offsetX = ( GameCanvas.screenWidth - this.imageWidth )   / 2;
                this.offsetY = ( GameCanvas.screenHeight - this.imageHeight ) / 2;
               
                g.drawImage( imageToDraw, 
                        super.getWidth() >> 1, super.getHeight() >> 1, 
                        Graphics.HCENTER | Graphics.VCENTER 
                );

            } else {
                // A loader with no image makes the canvas leave the screen rather than show only
                // the grey background.
                GameCanvas.clearDisplay( );
            }
        }
        g.setClip(  clip[ 0 ], clip[ 1 ], clip[ 2 ], clip[ 3 ] );
    }
    
    /**
     * @see javax.microedition.lcdui.Canvas#pointerPressed(int, int)
     */
    protected final void pointerPressed( int x, int y ) {
        this.pointerX = x;
        this.pointerY = y;
        // Only a press inside the image rectangle from the last paint opens the link; before an
        // image has been painted the width and height are 0, so no press matches.
        if ( this.pointerX >= this.offsetX 
        && this.pointerX < this.offsetX + this.imageWidth
        && this.pointerY >= this.offsetY 
        && this.pointerY < this.offsetY + this.imageHeight ) {
            this.openLink( );
        }
        super.repaint( );
    }

    /**
     * @see javax.microedition.lcdui.Canvas#pointerReleased(int, int)
     */
    protected final void pointerReleased( int x, int y ) {
        this.pointerX = x;
        this.pointerY = y;
        super.repaint( );
    }

    /**
     * @see javax.microedition.lcdui.Canvas#keyReleased(int)
     */
    protected final void keyReleased( int keyCode ) {
    }

    /**
     * @see javax.microedition.lcdui.Canvas#keyPressed(int)
     */
    protected final void keyPressed( int keyCode ) {
        int action = super.getGameAction(keyCode);

        // keyState 1 selects the link, any other value exits on fire
        switch ( action ) {
       
            case Canvas.LEFT:
                this.keyState = 2;
                
                break;
               
            case Canvas.RIGHT:
                this.keyState = 1;
                
                break;
                
            case Canvas.FIRE:
                // keyState starts at 0, so FIRE before any RIGHT press leaves; after RIGHT it
                // opens the link until LEFT is pressed.
                if (this.keyState == 1) {
                    this.openLink( );
                } else {
                    GameCanvas.stopGame( );
                }
                
                break;
                
        }
        super.repaint( );
    }
    
    /**
     * Clear display.
     * 
     */
    private static void clearDisplay() {
        Display.getDisplay( GameCanvas.midlet ).setCurrent( null );
    }
    
    /**
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        // While stopped is false this loop repaints about every 50 ms, waiting on this canvas's
        // own monitor; the queue playback below is reached only when stopped was true on entry.
        if ( !GameCanvas.stopped ) {
            while ( true ) {
                try {
                    super.repaint( );
                    synchronized ( this ) {
                        this.wait( 50 );
                    }
                    
                }
                catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
        }
        if ( null != this.loader ) {
            if ( null != GameCanvas.getInstance().loader.getImage() ) {
                // Each pass processes every queued item in order, forcing the repaint through
                // serviceRepaints so the item's effect is on screen before sleeping its delay; the
                // queue replays until running is cleared.
                while( running ) {
                    int len = this.loader.queue.size();
                    for( int i=0; i < len; i++ ) {
                        this.loader.process( this.loader.queue.itemAt( i ) );
                        int delay = this.loader.queue.delayAt( i );
                        super.repaint( );
                        super.serviceRepaints( );
                        try {
                            Thread.sleep( delay );
                        }
                        catch ( Exception e ) {
                        }
                    }
                }
            }
        }
    }
}
