/*
 * Shows an alert asking the user to rate the game and reacts to its commands. show builds the
 * alert with a Rate command plus either Exit or Back, chosen by its flag, and registers this
 * object as listener. commandAction then matches the chosen command by identity against the fields
 * set in show.
 */
package unnamed;

import com.sensiblemobiles.cityFighter.CityFighterMidlet;
import com.sensiblemobiles.cityFighter.EventTracker;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Rate prompt.
 * 
 */
public final class RatePrompt implements CommandListener {

    /** The alerts heading. */
    private String   message = "";

    private Command  rateCommand, exitCommand, backCommand;

    private CityFighterMidlet midlet;

    private boolean  exitOnRate = true;

    /**
     * Construct from owner and heading.
     * 
     * @param midlet
     * @param message
     */
    public RatePrompt( final CityFighterMidlet midlet, final String message ) {
        this.message = message;
        this.midlet = midlet;
    }

    /**
     * Show prompt.
     * 
     * @param exitOnRate
     */
    public final void show( final boolean exitOnRate ) {
        this.exitOnRate = exitOnRate;
        Alert alert = new Alert( this.message );
        alert.setString( "Why not send love to us by rating." );
        // FOREVER keeps the alert up until one of its commands is chosen.
        alert.setTimeout( Alert.FOREVER );
        this.rateCommand = new Command( "Rate", Command.OK, 1 );
        if(exitOnRate) {
        	this.exitCommand = new Command( "Exit", Command.EXIT, 2 );
        	}
        		else{
        			 this.backCommand = new Command( "Back", Command.EXIT, 2 );
        		}
        alert.addCommand(this.rateCommand);
        if(exitOnRate) {
        	alert.addCommand( this.exitCommand );
        	}
        		else{
        			alert.addCommand( this.backCommand );
        		}
        alert.setCommandListener( this );

        Display.getDisplay( this.midlet ).setCurrent( alert );
    }

    /**
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
     *      javax.microedition.lcdui.Displayable)
     */
    public final void commandAction( Command c, Displayable d ) {
        if ( c == this.rateCommand ) {
            try {
                // When exitOnRate is set, a true result, meaning the MIDlet must exit for the
                // request to proceed, destroys it, and false only pauses it; the outcome is
                // tracked as Yes after the request and as No on any exception.
                boolean hasLaunched = this.midlet.platformRequest(
                        "http://store.ovi.mobi/content/390121/comments/add" );
                if ( this.exitOnRate ) {
                    if ( hasLaunched ) {
                        this.midlet.notifyDestroyed();
                    } else {
                        this.midlet.notifyPaused();
                    }
                }
                EventTracker.track( "Rated", "Yes" );
            }
            catch ( ConnectionNotFoundException e ) {
                EventTracker.track( "Rated", "No" );
            }
            catch ( Exception e ) {
                EventTracker.track( "Rated", "No" );
            }
        } else if ( c == this.exitCommand ) {
            // Exit stops through the MIDlet's midpStop, while Back returns to the main canvas.
            this.midlet.midpStop();
        } else if ( c == this.backCommand ) {
            CityFighterMidlet.midlet.callMainCanvas();
        }
    }
}
