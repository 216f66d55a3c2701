package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A bonus: type 0 a life and 1 a refill, each a 2-frame strip; type 2, one image, ends the level.
 */
public final class Bonus extends Coin {

    private int type;

    public Bonus( final int x, final int y, final Image image, final int type ) {
        super( x, y, image, type == 2 ? 1 : 2 );
        this.type = type;
    }

    public final int getType() {
        return this.type;
    }
}
