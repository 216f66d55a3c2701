package unnamed;

/**
 * A JSON text that can't be read, or a value that isn't there.
 */
public final class JsonException extends Exception {

    public JsonException( final String message ) {
        super( message );
    }
}
