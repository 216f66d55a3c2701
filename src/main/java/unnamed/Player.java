/*
 * Represents the controllable fighter. The constructor loads and scales the idle strip, the button
 * icons and the attack strips. handleKey turns key codes into movement flags and attacks, and
 * paint both draws the player and advances its state. Each paint call steps the animation and
 * moves the player, so speed depends on how often paint runs. Position, width and frame are static
 * and shared with other classes such as Opponent2.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.sensiblemobiles.cityFighter.GameCanvas;
import com.sensiblemobiles.cityFighter.Settings;

public final class Player {

	private Sprite idleSprite;
	private Sprite attackSprite;
	/**
	 * Static, so every instance shares them and Opponent2 reads playerX directly.
	 */
	public static int playerWidth;
	private static int spriteHeight;
	public static int playerX;
	public static int playerY;
	/**
	 * Shared by the idle and attack animations; startAttack resets it to 0.
	 */
	public static int frame;
	private int frameTick = 0;
	private boolean moving = false;
	private boolean attacking = false;
	private boolean movingUp;
	private boolean movingDown;
	private boolean facingLeft;
	private int frameCount = 13;
	/**
	 * -1 means no attack sprite exists yet, so the first startAttack always builds one.
	 */
	private int attackType = -1;
	/**
	 * The constructor leaves this at 14; after startAttack it holds the chosen attack's frame
	 * count.
	 */
	private int attackFrameCount;
	private int transform = Sprite.TRANS_NONE;
	private int screenWidth;
	private int screenHeight;
	private Image[] buttonImages;
	private Image[] attackImages;
	private int noHitIndex = -1;

	public Player(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		buttonImages = new Image[4];
		attackImages = new Image[5];
		Image idleImage = null;
		try {
			idleImage = Image.createImage("/res/game/player.png");
			// Integer percentages, e.g. on a 240x320 screen spriteHeight is 70 and playerWidth is
			// 67.
			spriteHeight = screenHeight * 22 / 100;
			playerWidth = screenWidth * 28 / 100;
			buttonImages[0] = Image.createImage("/res/game/1.png");
			buttonImages[0] = GameCanvas.scaleImage(buttonImages[0], GameCanvas.percent(screenWidth, 15), GameCanvas.percent(screenHeight, 8));
			buttonImages[1] = Image.createImage("/res/game/2.png");
			buttonImages[1] = GameCanvas.scaleImage(buttonImages[1], GameCanvas.percent(screenWidth, 15), GameCanvas.percent(screenHeight, 8));
			buttonImages[2] = Image.createImage("/res/game/3.png");
			buttonImages[2] = GameCanvas.scaleImage(buttonImages[2], GameCanvas.percent(screenWidth, 15), GameCanvas.percent(screenHeight, 8));
			buttonImages[3] = Image.createImage("/res/game/4.png");
			buttonImages[3] = GameCanvas.scaleImage(buttonImages[3], GameCanvas.percent(screenWidth, 15), GameCanvas.percent(screenHeight, 8));
			// The strip gets frameCount frames of playerWidth each, so dividing by frameCount
			// gives back the frame width, e.g. 13 x 67 = 871 and 871 / 13 = 67.
			idleImage = GameCanvas.scaleImage(idleImage, playerWidth * frameCount, spriteHeight);
			idleSprite = new Sprite(idleImage, idleImage.getWidth() / frameCount, idleImage.getHeight());
			attackImages[0] = Image.createImage("/res/game/kick.png");
			spriteHeight = screenHeight * 22 / 100;
			playerWidth = screenWidth * 28 / 100;
			attackFrameCount = 12;
			attackImages[0] = GameCanvas.scaleImage(attackImages[0], playerWidth * attackFrameCount, spriteHeight);
			attackImages[1] = Image.createImage("/res/game/punch.png");
			attackFrameCount = 10;
			attackImages[1] = GameCanvas.scaleImage(attackImages[1], playerWidth * attackFrameCount, spriteHeight);
			attackImages[2] = Image.createImage("/res/game/upPunch.png");
			spriteHeight = screenHeight * 27 / 100;
			attackFrameCount = 8;
			attackImages[2] = GameCanvas.scaleImage(attackImages[2], playerWidth * attackFrameCount, spriteHeight);
			attackImages[3] = Image.createImage("/res/game/jump sprite.png");
			attackFrameCount = 14;
			attackImages[3] = GameCanvas.scaleImage(attackImages[3], playerWidth * attackFrameCount, spriteHeight);
		} catch (IOException e) {
			e.printStackTrace();
		}
		playerY = (screenHeight / 2) + (idleImage.getHeight() / 2);
		// Centres the sprite horizontally, e.g. 120 - 33 = 87 on a 240-wide screen.
		playerX = (screenWidth / 2) - (playerWidth / 2);
	}

	public final void paint(Graphics g) {
		int startX;
		int startY;
		if (!attacking) {
			idleSprite.setTransform(transform);
			// The reference pixel is the frame's top-left corner. With the mirror transform the body
			// is drawn to the left of playerX, which is why turning shifts playerX by playerWidth.
			idleSprite.setRefPixelPosition(playerX, playerY - idleSprite.getHeight());
			idleSprite.setFrame(frame);
			// The idle strip animates only while moving, advancing one frame every second paint
			// and wrapping after frameCount frames.
			if (moving) {
				frameTick++;
			}
			if (frameTick == 2) {
				frameTick = 0;
				if (++frame == frameCount) {
					frame = 0;
				}
			}
			idleSprite.paint(g);
		} else {
			attackSprite.setTransform(transform);
			attackSprite.setRefPixelPosition(playerX, playerY - attackSprite.getHeight());
			attackSprite.setFrame(frame);
			// Attack frames always advance, so an attack lasts two paints per frame (24 for the
			// 12-frame kick). It then clears attacking, and the idle strip resumes at frame 0.
			frameTick++;
			if (frameTick == 2) {
				frameTick = 0;
				if (++frame == attackFrameCount) {
					frame = 0;
					attacking = false;
				}
			}
			attackSprite.paint(g);
		}

		// Movement handling
		if (movingUp) {
			// Vertical steps are 2 pixels per paint, bounded by this upper limit and by the screen
			// bottom.
			if (playerY > GameCanvas.percent(screenHeight, 57)) {
				playerY -= 2;
			}
		} else if (movingDown) {
			if (playerY < screenHeight) {
				playerY += 2;
			}
		} else {
			// No vertical movement
			if (GameScreen.enemyOnScreen && facingLeft && moving && playerX > playerWidth) {
				playerX -= 2;
			}
		}

		// Facing right with an enemy on screen, the player walks up to screenWidth - playerWidth.
		// Otherwise moving pulls it 1 pixel per paint toward the centred X, and this also combines
		// with the left step above.
		if (GameScreen.enemyOnScreen && !facingLeft) {
			if (moving && playerX < screenWidth - playerWidth) {
				playerX += 2;
			}
		} else {
			if (moving && playerX < (screenWidth / 2) - (playerWidth / 2)) {
				playerX++;
			}
			if (moving && playerX > (screenWidth / 2) - (playerWidth / 2)) {
				playerX--;
			}
		}

		// This layout must match hitTestButton: four icons spaced a quarter screen apart.
		if (Settings.showControls) {
			startX = GameCanvas.percent(this.screenWidth, 5);
			startY = this.screenHeight - GameCanvas.percent(this.screenHeight, 17);
			for (int i = 0; i < 4; i++) {
				g.drawImage(this.buttonImages[i], startX, startY, 0);
				startX += this.screenWidth / 4;
			}
		}
	}

	public final Sprite getSprite() {
		return idleSprite;
	}

	public final int getAttackFrameCount() {
		return attackFrameCount;
	}

	public final boolean isAttacking() {
		return attacking;
	}

	protected final void resetMovement() {
		moving = false;
		movingUp = false;
		movingDown = false;
	}

	final void reset() {
		resetMovement();
	}

	/**
	 * Returns the first icon whose box, widened by a margin on each side, contains the point, or
	 * -1 if none does.
	 */
	public final int hitTestButton(int x, int y) {
		int startX = GameCanvas.percent(screenWidth, 5);
		int startY = screenHeight - GameCanvas.percent(screenHeight, 17);
		for (int i = 0; i < 4; i++) {
			if (y > startY - GameCanvas.percent(screenHeight, 2)
					&& y < startY + buttonImages[i].getHeight() + GameCanvas.percent(screenHeight, 2)
					&& x > startX - GameCanvas.percent(screenWidth, 4)
					&& x < startX + buttonImages[i].getWidth() + GameCanvas.percent(screenWidth, 4)) {
				return i;
			}
			startX += (screenWidth / 4);
		}
		return noHitIndex;
	}

	/**
	 * Codes -4 and -3 set moving and turn right or left, while -2 and -1 also move down or up.
	 * These flags stay set until resetMovement.
	 */
	final void handleKey(int keyCode) {
		switch (keyCode) {
		case -4:
			moving = true;
			if (facingLeft) {
				// Undoes the playerWidth shift applied when turning left.
				playerX = playerX - playerWidth;
				transform = Sprite.TRANS_NONE;
				facingLeft = false;
			}
			break;
		case -3:
			moving = true;
			if (!facingLeft) {
				transform = Sprite.TRANS_MIRROR;
				playerX = playerX + playerWidth;
				facingLeft = true;
			}
			break;
		case -2:
			movingDown = true;
			moving = true;
			break;
		case -1:
			movingUp = true;
			moving = true;
			break;
		}
		// Attack keys are ignored while an attack plays. Key 1 uses kick.png, 9 punch.png, 3
		// upPunch.png and 7 the jump strip.
		if (!attacking) {
			switch (keyCode) {
			case Canvas.KEY_NUM9:
				startAttack(1);
				break;
			case Canvas.KEY_NUM7:
				startAttack(3);
				break;
			case Canvas.KEY_NUM1:
				startAttack(0);
				break;
			case Canvas.KEY_NUM3:
				startAttack(2);
				break;
			}
		}
	}

	/**
	 * These frame counts must match the ones used to scale each strip in the constructor, or the
	 * frame width would not split the strip evenly.
	 */
	private void startAttack(int type) {
		frame = 0;
		if (!attacking) {
			// The attack sprite is only rebuilt when the attack type changes
			if (type != attackType) {
				attackType = type;
				if (type == 0) {
					attackFrameCount = 12;
				} else if (type == 1) {
					attackFrameCount = 10;
				} else if (type == 2) {
					attackFrameCount = 8;
				} else if (type == 3) {
					attackFrameCount = 14;
				}
				// E.g. the kick strip is 12 x 67 = 804 wide, so 804 / 12 = 67 per frame.
				attackSprite = new Sprite(attackImages[type], attackImages[type].getWidth() / attackFrameCount, attackImages[type].getHeight());
			}
			attacking = true;
		}
	}
}
