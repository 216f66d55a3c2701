package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Loads the exit banner and shows it on GameCanvas. The list's URL is the app property
 * Banner-List-URL; the list is a JSON array: link, then a frame image URL and its delay in ms for
 * each frame.
 */
final class AssetLoader implements Runnable {

    /** The banner's frames with their delays. */
    final FrameQueue queue = new FrameQueue();

    private final MIDlet midlet;

    /** The frame last given to process(). */
    private Image image;

    private String link;

    /** 0 loaded, 3 shown and left, 1 still loading, 2 failed. */
    private int status = 1;

    AssetLoader( final MIDlet midlet, final int screenWidth, final int screenHeight ) {
        this.midlet = midlet;
    }

    /**
     * Returns at once; the loading goes on on a thread of its own, and the caller waits on
     * GameCanvas until it is woken.
     *
     * @param inCallersThread not used: the banner always loads on its own thread
     */
    final void load( final boolean inCallersThread ) {
        new Thread( this ).start();
    }

    /**
     * Loads the list and its frames, shows them until the user leaves, then wakes the waiter,
     * whatever fails on the way.
     */
    public final void run() {
        try {
            final JsonArray list = new JsonArray( new String( AssetLoader.read(
                    this.midlet.getAppProperty( "Banner-List-URL" ) ), "UTF-8" ) );
            for ( int i = 0; i < list.length(); i++ ) {
                GameCanvas.getInstance().results.addElement( list.getString( i ) );
            }
            this.link = list.getString( 0 );
            for ( int i = 1; i + 1 < list.length(); i += 2 ) {
                final byte[] data = AssetLoader.read( list.getString( i ) );
                this.queue.add( Image.createImage( data, 0, data.length ), Integer.parseInt( list.getString( i + 1 ) ) );
            }
            this.process( this.queue.itemAt( 0 ) );
            this.status = 0;

            final GameCanvas canvas = GameCanvas.getInstance();
            GameCanvas.stopped = true;
            GameCanvas.running = true;
            canvas.addCommand( new Command( "OK", Command.OK, 1 ) );
            canvas.addCommand( new Command( "Exit", Command.EXIT, 2 ) );
            canvas.setCommandListener( canvas );
            Display.getDisplay( this.midlet ).setCurrent( canvas );
            canvas.run();
            this.status = 3;
        }
        catch ( Exception e ) {
            e.printStackTrace();
            this.status = 2;
        }
        GameCanvas.wakeWaiter();
    }

    private static byte[] read( final String url ) throws IOException {
        final InputStream in = Connector.openInputStream( url );
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        for ( int n; ( n = in.read( buffer ) ) > 0; ) {
            out.write( buffer, 0, n );
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Makes item the frame to show.
     */
    final void process( final Object item ) {
        this.image = (Image) item;
    }

    final Image getImage() {
        return this.image;
    }

    final String getLink() {
        return this.link;
    }

    final int getStatus() {
        return this.status;
    }

    /**
     * Frames in the order they play, each with its delay.
     */
    static final class FrameQueue {

        private final Vector items = new Vector(), delays = new Vector();

        final void add( final Image item, final int delay ) {
            this.items.addElement( item );
            this.delays.addElement( new Integer( delay ) );
        }

        final int size() {
            return this.items.size();
        }

        final Object itemAt( final int i ) {
            return this.items.elementAt( i );
        }

        final int delayAt( final int i ) {
            return ( (Integer) this.delays.elementAt( i ) ).intValue();
        }
    }
}
