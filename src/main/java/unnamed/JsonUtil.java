package unnamed;

/**
 * Writes values as JSON text.
 */
public final class JsonUtil {

    /**
     * @return null as null, a String quoted, anything else as its toString()
     */
    public static String valueToString( final Object value ) {
        if ( value == null ) {
            return "null";
        }
        if ( !( value instanceof String ) ) {
            return value.toString();
        }
        final String text = (String) value;
        final StringBuffer sb = new StringBuffer( "\"" );
        for ( int i = 0; i < text.length(); i++ ) {
            final char c = text.charAt( i );
            if ( c == '"' || c == '\\' ) {
                sb.append( '\\' ).append( c );
            } else if ( c < ' ' ) {
                final String hex = Integer.toHexString( c );
                sb.append( "\\u0000".substring( 0, 6 - hex.length() ) ).append( hex );
            } else {
                sb.append( c );
            }
        }
        return sb.append( '"' ).toString();
    }
}
