/*
 * Holds an opponent's position and draws it as a single-frame sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Opponent2 {

	private Sprite sprite;
	private int x;
	private int y;

	public Opponent2(Image image, int x, int y) {
		sprite = new Sprite(image);
		this.x = x;
		this.y = y;
	}

	public final void paint(Graphics g) {
		// The sprite is mirrored while the opponent is right of Player.playerX, so it flips as the
		// player passes it.
		if (x > Player.playerX) {
			sprite.setTransform(Sprite.TRANS_MIRROR);
		} else {
			sprite.setTransform(Sprite.TRANS_NONE);
		}
		sprite.setRefPixelPosition(x, y - sprite.getHeight());
		sprite.paint(g);
	}

	public final int getX() {
		return x;
	}

	public final void setX(int x) {
		this.x = x;
	}
}
