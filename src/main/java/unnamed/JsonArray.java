package unnamed;

import java.util.Vector;

/**
 * A JSON array text held as a vector of values.
 */
public final class JsonArray {
    
    /** Array of Objects. */
    private Vector values;

    /**
     * Construct an empty JSONArray.
     */
    public JsonArray() {
        // Starts empty, so length() is 0.
        this.values = new Vector();
    }

    /**
     * Construct a JSONArray from a JSONTokener.
     * @param x A JSONTokener
     * @throws JsonException If there is a syntax error.
     */
    public JsonArray( JsonTokener x ) throws JsonException {
        this();
        // The text must open with '['; anything else is a syntax error.
        if ( x.nextClean() != '[' ) 
        {
            throw x.syntaxError( "A JSONArray text must start with '['" );
        }
        if ( x.nextClean() != ']' ) 
        {
            x.back();
            
            while( true )
            {
                if ( x.nextClean() == ',') 
                {
                    x.back();
                    // An empty slot before a comma is stored as a null element.
                    this.values.addElement( null );
                }
                else 
                {
                    x.back();
                    this.values.addElement( x.nextValue() );
                }
                
                switch ( x.nextClean() ) 
                {
                    // ';' is accepted like ','. A separator followed directly by ']' ends the
                    // array without adding an element.
                    case ',':
                    case ';':
                        if ( x.nextClean() == ']' ) 
                        {
                            return;
                        }
                        x.back();
                        continue;
                        
                    case ']':
                        return;
                        
                    default:
                        throw x.syntaxError( "Expected a ',' or ']'" );
                }
            }
        }
    }
    
    /**
     * Construct a JSONArray from a source JSON text.
     * @param source A string that begins with
     * <code>[</code>&nbsp;<small>(left bracket)</small>
     * and ends with <code>]</code>&nbsp;<small>(right bracket)</small>.
     * @throws JsonException If there is a syntax error.
     */
    public JsonArray( String source ) throws JsonException {
        this( new JsonTokener(source) );
    }

    /**
     * Get the string of the value at an index.
     * @param index The index must be between 0 and length() - 1.
     * @return A string value.
     * @throws JsonException If there is no value at the index.
     */
    public final String getString( int index ) throws JsonException {
        Object object;
        // Both an out-of-range index and a stored null raise the same "not found" exception, so
        // this never returns null.
        if ( index < 0 || index >= this.values.size() )
        {
            object = null;
        }
        else 
        {
            object = this.values.elementAt( index );
        }
        if ( object == null ) 
        {
            throw new JsonException( 
                    "JSONArray[" + index + "] not found." 
            );
        }
        // Non-string values are returned through their own toString().
        return object.toString();
    }

    /**
     * Make a string from the contents of this JSONArray. The
     * <code>separator</code> string is inserted between each element.
     * @param separator A string that will be inserted between the elements.
     * @return a string.
     * @throws JsonException If a value cannot be converted to text.
     */
    private String join( String separator ) throws JsonException {
        int len = this.values.size();
        StringBuffer sb = new StringBuffer();
        for ( int i = 0; i < len; i++ ) 
        {
            if ( i > 0 ) 
            {
                sb.append(separator);
            }
            sb.append( JsonUtil.valueToString( this.values.elementAt( i ) ) );
        }
        return sb.toString();
    }
    
    /**
     * Get the length of this JSONArray.
     * @return The length (or size).
     */
    public final int length() {
        return this.values.size();
    }

    /**
     * Make a JSON text of this JSONArray, without extra whitespace.
     * @return A JSON text, or null if there was a problem.
     */
    public final String toString() {
       try {
           // Any failure while converting elements makes this return null instead of throwing.
           return '[' + this.join(",") + ']';
       }
       catch ( Exception e ) {
           return null;
       }
   }
}
