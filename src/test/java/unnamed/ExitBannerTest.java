/*
 * Runs a local HTTP server that answers /list.json with the text in `list`, answers any other path
 * with the file of that name under stubs/banner, and sends 404 when there is no such file. A
 * temporary JAD points Banner-List-URL at that server before the host starts, so each test picks
 * the banner list by setting `list` and then calling GameCanvas.loadList. The tests run in name
 * order: lists that fail must give null and leave the main canvas, a good list must show its
 * frames until fire is pressed, and exit from the menu must end the midlet after a tap on the
 * banner.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.sensiblemobiles.cityFighter.CityFighterMidlet;
import com.sensiblemobiles.cityFighter.Host;
import com.sun.net.httpserver.HttpServer;

/**
 * The exit banner, with its list and the stand-in's frames served on this machine by the test.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class ExitBannerTest {

    /**
     * Written by the test thread and read by the server when /list.json is requested, so it is
     * volatile.
     */
    private static volatile String list;

    private static String base;

    @BeforeClass
    public static void serveTheBannerAndStart() throws IOException {
        // Port 0 lets the system choose a free port, and base is built from the port that was
        // actually bound.
        final HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        server.createContext( "/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            final File frame = new File( "stubs/banner" + path );
            final byte[] body = path.equals( "/list.json" ) ? list.getBytes( "UTF-8" )
                    : frame.isFile() ? Files.readAllBytes( frame.toPath() ) : null;
            // A length of -1 sends the 404 with no body; a 200 carries the exact byte count.
            exchange.sendResponseHeaders( body == null ? 404 : 200, body == null ? -1 : body.length );
            if ( body != null ) {
                exchange.getResponseBody().write( body );
            }
            exchange.close();
        } );
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        final File jad = File.createTempFile( "banner", ".jad" );
        jad.deleteOnExit();
        try ( FileWriter out = new FileWriter( jad ) ) {
            out.write( "Banner-List-URL: " + base + "list.json\n" );
        }
        Host.start( jad.getPath() );
    }

    /**
     * Reads the canvas's private loader field through Host.field.
     */
    private static AssetLoader loader() {
        return (AssetLoader) Host.field( GameCanvas.getInstance(), "loader" );
    }

    @Test
    public void a_aBadListOrAMissingServerShowsNoBanner() throws IOException {
        // Binds a free port and closes it again, so a frame URL on that port finds no server
        // listening.
        final int closedPort;
        try ( ServerSocket socket = new ServerSocket( 0 ) ) {
            closedPort = socket.getLocalPort();
        }
        // The four lists are: two strings with no comma between them, the link alone with no
        // frames, a frame path that gets a 404, and a frame on the closed port.
        final String[] lists = { "[\"" + base + "\" \"" + base + "frame1.png\"]", "[\"" + base + "\"]",
                "[\"" + base + "\", \"" + base + "none.png\", 100]",
                "[\"" + base + "\", \"http://127.0.0.1:" + closedPort + "/frame1.png\", 100]" };
        for ( int i = 0; i < lists.length; i++ ) {
            list = lists[i];
            // The list text is used as the failure message, which shows which case returned a
            // value.
            assertNull( list, GameCanvas.loadList( CityFighterMidlet.midlet ) );
            assertSame( CityFighterMidlet.midlet.mainCanvas, Host.current() );
        }
    }

    @Test
    public void b_theBannerPlaysItsFramesAndFireLeaves() throws InterruptedException {
        // A link followed by two frame URLs, each with a number after it: five entries, which is
        // the size asserted at the end.
        list = "[\"" + base + "\", \"" + base + "frame1.png\", 20, \"" + base + "frame2.png\", 20]";
        final Vector[] results = new Vector[1];
        // loadList does not return while the banner is showing, so it runs on its own thread and
        // hands its Vector back through the one-slot array.
        final Thread exit = new Thread( () -> results[0] = GameCanvas.loadList( CityFighterMidlet.midlet ) );
        exit.start();
        Host.await( () -> Host.current() == GameCanvas.getInstance() );
        // Seeing queue item 1 and then item 0 shows that the loader has moved past the second
        // image and come back round to the first.
        Host.await( () -> loader().getImage() == loader().queue.itemAt( 1 ) );
        Host.await( () -> loader().getImage() == loader().queue.itemAt( 0 ) );
        Host.key( -5 );
        // The join waits at most 5 s; if loadList has not returned by then, results[0] is still
        // null and the size check fails.
        exit.join( 5000 );
        assertEquals( 5, results[0].size() );
        assertEquals( base, results[0].elementAt( 0 ) );
    }

    @Test
    public void c_exitFromTheMenuShowsTheBannerAndATapOnItOpensTheLinkAndEnds() {
        Host.ui( () -> CityFighterMidlet.midlet.callMainCanvas() );
        Host.sync();
        // y = 80 + 3 * 40 + 10 = 210, one 40 px step below the rate tap in MainMenuTest; SOFT1
        // then confirms.
        Host.tap( 120, 80 + 3 * 40 + 10 );
        Host.softKey( "SOFT1" );
        Host.await( () -> Host.current() == GameCanvas.getInstance() );
        Host.tap( 120, GameCanvas.getInstance().getHeight() / 2 );
        // The test waits until MIDletBridge no longer reports this midlet as current, meaning the
        // run has ended.
        Host.await( () -> MIDletBridge.getCurrentMIDlet() != CityFighterMidlet.midlet );
        assertEquals( 3, loader().getStatus() );
    }
}
