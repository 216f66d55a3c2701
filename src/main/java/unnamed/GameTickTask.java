/*
 * Timer callback that scrolls on every tick and, only in play state, runs bonus, coin and life
 * checks each tick and hit checks every second tick.
 */
package unnamed;

import java.util.TimerTask;

final class GameTickTask extends TimerTask {

	private GameScreen game;
	private byte tickCount;

	public GameTickTask(GameScreen game) {
		this.game = game;
	}

	public final void run() {
		game.updateScroll();
		if (game.state == game.statePlay) {
			tickCount++;
			if (tickCount == 2) {
				tickCount = 0;
				game.checkPlayerHits();
			}
			game.checkBonusCollision();
			game.collectCoins();
			game.loseLife();
		}
	}
}
