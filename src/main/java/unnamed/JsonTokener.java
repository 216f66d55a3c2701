package unnamed;

/**
 * Reads a JSON text a character or a value at a time.
 */
public final class JsonTokener {

    private final String source;

    /** The next character to read. */
    private int index;

    public JsonTokener( final String source ) {
        this.source = source;
    }

    /**
     * @return the next character, or 0 past the end
     */
    public final char next() {
        final char c = this.index < this.source.length() ? this.source.charAt( this.index ) : 0;
        this.index++;
        return c;
    }

    /**
     * Steps back one character, so that it is read again.
     */
    public final void back() {
        this.index--;
    }

    /**
     * @return the next character that is not white space, or 0 past the end
     */
    public final char nextClean() {
        char c;
        do {
            c = this.next();
        } while ( c != 0 && c <= ' ' );
        return c;
    }

    /**
     * @return a String, a JsonArray, a Boolean, a Long or a Double, null for null; other bare
     *         words as Strings
     */
    public final Object nextValue() throws JsonException {
        char c = this.nextClean();
        if ( c == '"' || c == '\'' ) {
            return this.nextString( c );
        }
        if ( c == '[' ) {
            this.back();
            return new JsonArray( this );
        }
        final StringBuffer sb = new StringBuffer();
        while ( c > ' ' && ",:]}/\\\"[{;=#".indexOf( c ) < 0 ) {
            sb.append( c );
            c = this.next();
        }
        this.back();
        final String word = sb.toString();
        if ( word.length() == 0 ) {
            throw this.syntaxError( "Missing value" );
        }
        if ( word.equals( "true" ) || word.equals( "false" ) ) {
            return Boolean.valueOf( word );
        }
        if ( word.equals( "null" ) ) {
            return null;
        }
        try {
            return Long.valueOf( word );
        }
        catch ( NumberFormatException e ) {
        }
        try {
            return Double.valueOf( word );
        }
        catch ( NumberFormatException e ) {
            return word;
        }
    }

    private String nextString( final char quote ) throws JsonException {
        final StringBuffer sb = new StringBuffer();
        while ( true ) {
            char c = this.next();
            if ( c == 0 || c == '\n' || c == '\r' ) {
                throw this.syntaxError( "Unterminated string" );
            }
            if ( c == quote ) {
                return sb.toString();
            }
            if ( c == '\\' ) {
                c = this.next();
                switch ( c ) {
                    case 'b':
                        c = '\b';
                        break;
                    case 't':
                        c = '\t';
                        break;
                    case 'n':
                        c = '\n';
                        break;
                    case 'f':
                        c = '\f';
                        break;
                    case 'r':
                        c = '\r';
                        break;
                    case 'u':
                        try {
                            c = (char) Integer.parseInt( this.source.substring( this.index, this.index + 4 ), 16 );
                        }
                        catch ( RuntimeException e ) {
                            throw this.syntaxError( "Bad \\u escape" );
                        }
                        this.index += 4;
                        break;
                }
            }
            sb.append( c );
        }
    }

    /**
     * @return an exception that says where the text went wrong
     */
    public final JsonException syntaxError( final String message ) {
        return new JsonException( message + " at character " + this.index );
    }
}
