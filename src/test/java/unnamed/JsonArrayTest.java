package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class JsonArrayTest {

    @Test
    public void parsesAnArrayAndWritesItBack() throws JsonException {
        final JsonArray array = new JsonArray( " [\"a\\\"b\\n\", 12, 2.5 , true,, [\"x\"], null; 'c',] " );
        assertEquals( 8, array.length() );
        assertEquals( "a\"b\n", array.getString( 0 ) );
        assertEquals( "12", array.getString( 1 ) );
        assertEquals( "[\"x\"]", array.getString( 5 ) );
        assertEquals( "c", array.getString( 7 ) );
        assertEquals( "[\"a\\\"b\\u000a\",12,2.5,true,null,[\"x\"],null,\"c\"]", array.toString() );
    }

    @Test
    public void badTextsAndMissingValuesThrow() {
        final String[] bad = { "1, 2]", "[1 2]", "[\"open", "[1, {}]", "[\"\\u12\"]" };
        for ( int i = 0; i < bad.length; i++ ) {
            try {
                new JsonArray( bad[i] );
                fail( bad[i] );
            } catch ( JsonException expected ) {
            }
        }
        for ( int index = -1; index < 3; index += 2 ) {
            try {
                new JsonArray( "[1,,3]" ).getString( index );
                fail( "index " + index );
            } catch ( JsonException expected ) {
            }
        }
    }
}
