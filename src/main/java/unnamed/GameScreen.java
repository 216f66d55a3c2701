/*
 * Runs one full-screen side-scrolling fighting game on a MIDP Canvas, from level select through
 * play, pause, level-up, life-lost, game-over and completion screens. The constructor loads and
 * scales every image to the screen size and starts a Timer that runs GameTickTask every 30 ms. Key
 * and pointer handlers set movement flags and forward keys to the player, background and level
 * menu, then call updateScroll, which shifts loose items and asks for a repaint. paint draws the
 * current state. During play it also scores dead enemies and spawns enemies and bonuses from the
 * level map as tiles scroll by. The collision methods change the life bar, score and lives, and
 * move to pause with a nextState that handleAction applies once the shared AdManager menu bar
 * closes.
 */
package unnamed;

import com.sensiblemobiles.cityFighter.CityFighterMidlet;
import com.sensiblemobiles.cityFighter.Config;
import com.sensiblemobiles.cityFighter.GameCanvas;
import com.sensiblemobiles.cityFighter.InfoPanel;
import com.sensiblemobiles.cityFighter.LevelLoader;
import com.sensiblemobiles.cityFighter.LevelMenu;
import com.sensiblemobiles.cityFighter.Settings;
import com.sensiblemobiles.cityFighter.Texts;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import smapps.AdCallback;
import smapps.AdManager;

/**
 * Game canvas driven by a byte state, whose values are held in the state* fields; 0 is play.
 * Pause (3) shows the menu bar full screen, and when it closes, handleAction moves to nextState.
 * A nextState of -1 means nothing is pending; -11 means reset the run and return to the main
 * canvas.
 */
public final class GameScreen extends Canvas implements CommandListener , AdCallback , CanvasCallback
{
    /**
     * Read once in the constructor after full-screen mode is on, and used for every layout in the
     * class.
     */
    private static int screenWidth;
    private static int screenHeight;
    private TileMap tileMap;
    /**
     * Passed to LevelLoader, TileMap and LevelMenu, so the level files and the tile map agree on
     * one tile size.
     */
    private int tileSize = 200;
    /**
     * Number of map rows scanned per column in paint, and the row count the level loader and tile
     * map are built with.
     */
    private int mapRowCount = 6;
    /**
     * State codes compared against state. Only statePlay is public; the rest are read only inside
     * this class.
     */
    public byte statePlay = 0;
    private byte stateLevelUp = 1;
    private byte stateGameOver = 2;
    private byte statePause = 3;
    private byte stateShowMessage = 4;
    private byte stateResume = 5;
    private byte stateLevelSelect = 6;
    private byte stateGameCome = 7;
    private byte stateLifeLost = 8;
    /**
     * Public, so it can be read and set outside this class. paint and the input handlers branch on
     * it.
     */
    public byte state;
    /**
     * Set to stateShowMessage when a soft key puts the game into play, so the pointer release that
     * follows the touch does not stop the player. pointerReleased resets it to 0 every time.
     */
    private byte pendingState = 0;
    private Background background;
    /**
     * Shared ad and menu bar. While paused it is painted full screen, and its close action drives
     * handleAction.
     */
    public AdManager menuBar;
    private Player player;
    private Timer gameTimer;
    /**
     * Points to the most recently built GameScreen.
     */
    public static GameScreen instance;
    private Image levelUpImage;
    private Image gameOverImage;
    private Image lifeDownImage;
    private Image gameComeImage;
    private Image pauseImage;
    private Image backgroundImage;
    private Image blankImage;
    private Image coinImage;
    private Image okImage;
    private Image tryAgainImage;
    private Image backImage;
    private Image nextLevelImage;
    private Image pauseButtonImage;
    private Image resumeImage;
    private Image startImage;
    private Image lifeBarImage;
    /**
     * Spawn codes per map row and column, filled by resetLevel or startLevel. paint reads one
     * column at a time.
     */
    private int[][] levelData;
    /**
     * Scratch value used only while the constructor sizes each fight strip.
     */
    private byte fightFrameCount;
    /**
     * State to apply after the pause menu closes. It is an int, so handleAction casts it back to a
     * byte.
     */
    private int nextState;
    /**
     * Must be set before enemyHealth and deadEnemies are allocated in the constructor, because
     * both take their length from it.
     */
    private int maxEnemies;
    /**
     * Pixel width of the red life fill. It starts at the bar image width and loses 10 per enemy
     * hit. loseLife acts once it reaches 0 or less.
     */
    private int lifeBarWidth;
    private int lives;
    /**
     * One-based level number. resetLevel reads levelPaths[level - 1], so it must stay within 1 to
     * 10.
     */
    private int level;
    private int score;
    private Font font;
    private LevelMenu levelSelect;
    private Command backCommand;
    private Opponent[] enemies;
    /**
     * Has ten slots, but the constructor loads only the first four, and drawFishPanel reads only
     * those four.
     */
    private Image[] fishImages;
    private Image[] walkImages;
    private Image[] fightImages;
    private InfoPanel infoPanel;
    private boolean moveLeft;
    private boolean moveRight;
    /**
     * Recomputed only after the player has been idle for 50 frames, to decide whether the start
     * prompt blinks.
     */
    private boolean enemiesAlive;
    /**
     * Static flag set in paint whenever a live enemy is drawn. updateScroll uses it to limit how
     * far loose items drift.
     */
    public static boolean enemyOnScreen;
    /**
     * Set once a level-end bonus passes mid-screen. While it is true, updateScroll stops moving
     * bonus, bodies and coins.
     */
    public static boolean levelEnded;
    private Image[] powerUpImages;
    private Image[] deadEnemyImages;
    /**
     * Runs parallel to enemies: slot i holds the health of enemies[i].
     */
    private int[] enemyHealth;
    /**
     * Fixed pool of five coins. A coin spawned while all five are in use is dropped.
     */
    private Coin[] coins;
    private Bonus bonusItem;
    private Image dishumImage;
    private Image leftImage;
    private Image rightImage;
    private Image upImage;
    private Image downImage;
    /**
     * Only one hit effect exists at a time. spawnEffect ignores requests while one is showing.
     */
    private FrameAnimation effect;
    private Opponent2[] deadEnemies;
    private LevelLoader levelLoader;
    /**
     * Indexed by level - 1, so ten entries cover levels 1 to 10.
     */
    private String[] levelPaths;
    /**
     * Index of the map column last read for spawns. It moves forward one column per tile width of
     * rightward frames.
     */
    private int mapColumn;
    /**
     * Counts paint frames while moving right and counts down while moving left. Spawning happens
     * when it equals the tile width.
     */
    private int scrollCounter;
    /**
     * Counts paint frames without rightward movement. At 50 or more, the start prompt may blink.
     */
    private int idleCounter;
    /**
     * Frames the life-lost screen has been shown. At 15, paint returns to play.
     */
    private int stateDelayCounter;
    /**
     * Neither resetLevel nor the -11 reset clears this counter, so the control hints show only
     * during the first 200 play frames after construction.
     */
    private int hintTimer;
    /**
     * A byte shared by all fallen bodies, and cleared back to 0 whenever it passes 50.
     */
    private byte deadEnemyTimer;
    /**
     * Net drift of loose items while an enemy is on screen. Kept between -98 and 98 in steps of 2.
     */
    private byte scrollOffset;
    
    /**
     * Plain defaults are set before the try, so the arrays and state exist even if image loading
     * fails. Any exception is printed and the rest of setup is skipped, but the timer below is
     * still started.
     */
    public GameScreen() {
        // -1 means no state is pending.
        this.nextState = -1;
        this.maxEnemies = 3;
        this.lives = 3;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.fishImages = new Image[10];
        this.powerUpImages = new Image[4];
        this.deadEnemyImages = new Image[5];
        // Depends on maxEnemies having been set two lines above.
        this.enemyHealth = new int[this.maxEnemies];
        // A new screen opens on the level menu, not on play.
        this.state = this.stateLevelSelect;
        this.deadEnemies = new Opponent2[this.maxEnemies];
        this.levelPaths = new String[] { "/res/level/level_1.txt", "/res/level/level_2.txt", "/res/level/level_3.txt", "/res/level/level_4.txt", "/res/level/level_5.txt", "/res/level/level_6.txt", "/res/level/level_7.txt", "/res/level/level_8.txt", "/res/level/level_9.txt", "/res/level/level_10.txt" };
        this.scrollOffset = 0;
        try {
            // Full-screen mode is switched on before getWidth and getHeight are read, since MIDP
            // may report a smaller area otherwise.
            this.setFullScreenMode(true);
            GameScreen.instance = this;
            GameScreen.screenWidth = this.getWidth();
            GameScreen.screenHeight = this.getHeight();
            this.infoPanel = new InfoPanel();
            this.player = new Player(GameScreen.screenWidth , GameScreen.screenHeight);
            this.enemies = new Opponent[this.maxEnemies];
            this.walkImages = new Image[5];
            this.fightImages = new Image[5];
            this.coins = new Coin[5];
            this.levelLoader = new LevelLoader();
            // Devices where this check is true get a BACK Command. All others get a back image
            // drawn at bottom-right, which pointerPressed handles.
            if(CityFighterMidlet.isNokiaAsha501()) {
                this.backCommand = new Command("BACK", Command.BACK, 1);
                this.addCommand(this.backCommand);
                this.setCommandListener(this);
            }
            this.menuBar = AdManager.getInstance(CityFighterMidlet.midlet , GameScreen.screenWidth , GameScreen.screenHeight , this , this, CityFighterMidlet.isRFWP);
            // The menu bar starts inactive. paint also marks it inactive at the start of every
            // frame.
            this.menuBar.setActive(false);
            this.menuBar.setBackgroundColor(0x06BDFF);
            this.infoPanel.setHorizontal(GameCanvas.getPercent(GameScreen.screenWidth, 96) , GameScreen.screenWidth / 2);
            this.infoPanel.setVertical(GameCanvas.getPercent(GameScreen.screenWidth, 2) , GameScreen.screenHeight / 2);
            this.infoPanel.scrollPosition = 0;
            this.levelUpImage = Image.createImage("/res/game/levelUp.png");
            this.gameOverImage = Image.createImage("/res/game/gameOver.png");
            this.gameComeImage = Image.createImage("/res/game/gameCome.png");
            this.lifeDownImage = Image.createImage("/res/game/life-dwn.png");
            this.okImage = Image.createImage("/res/game/ok.png");
            this.pauseButtonImage = Image.createImage("/res/game/pause.png");
            this.resumeImage = Image.createImage("/res/game/resum.png");
            this.backImage = Image.createImage("/res/game/back.png");
            this.nextLevelImage = Image.createImage("/res/game/nextLevel.png");
            this.tryAgainImage = Image.createImage("/res/game/tryAgain.png");
            this.pauseImage = Image.createImage("/res/game/pauseImg.png");
            this.backgroundImage = Image.createImage("/res/game/screen.jpg");
            this.blankImage = Image.createImage("/res/game/blank.png");
            this.startImage = Image.createImage("/res/game/start.png");
            this.startImage = GameCanvas.resizeImage(this.startImage, GameCanvas.getPercent(GameScreen.screenWidth, 25), GameCanvas.getPercent(GameScreen.screenHeight, 22));
            this.lifeBarImage = Image.createImage("/res/game/life_bar.png");
            this.lifeBarImage = GameCanvas.resizeImage(this.lifeBarImage, GameCanvas.getPercent(GameScreen.screenWidth, 87), GameCanvas.getPercent(GameScreen.screenHeight, 5));
            this.leftImage = Image.createImage("/res/game/left.png");
            this.leftImage = GameCanvas.resizeImage(this.leftImage, GameCanvas.getPercent(GameScreen.screenWidth, 13), GameCanvas.getPercent(GameScreen.screenHeight, 8));
            this.rightImage = Image.createImage("/res/game/right.png");
            this.rightImage = GameCanvas.resizeImage(this.rightImage, GameCanvas.getPercent(GameScreen.screenWidth, 13), GameCanvas.getPercent(GameScreen.screenHeight, 8));
            this.upImage = Image.createImage("/res/game/up.png");
            this.upImage = GameCanvas.resizeImage(this.upImage, GameCanvas.getPercent(GameScreen.screenWidth, 13), GameCanvas.getPercent(GameScreen.screenHeight, 8));
            this.downImage = Image.createImage("/res/game/down.png");
            this.downImage = GameCanvas.resizeImage(this.downImage, GameCanvas.getPercent(GameScreen.screenWidth, 13), GameCanvas.getPercent(GameScreen.screenHeight, 8));
            // The life fill starts full, at the scaled width of the bar image.
            this.lifeBarWidth = this.lifeBarImage.getWidth();
            // Only the first four fish slots are loaded.
            for(byte i = 0; i < 4; ++i) {
                this.fishImages[i] = Image.createImage("/res/game/fish/" + (i + 1) + ".png");
                this.fishImages[i] = GameCanvas.resizeImage(this.fishImages[i], GameCanvas.getPercent(GameScreen.screenWidth, 34), GameCanvas.getPercent(GameScreen.screenHeight, 15));
            }
            // Four enemy types (0 to 3) fill walk, fight and body images. The fifth slot of each
            // array stays null.
            for(byte i = 0; i < 4; ++i) {
                this.walkImages[i] = Image.createImage("/res/game/Ene_walk_" + i + ".png");
                // One frame is a quarter of the screen. On a 240x320 screen that is 60 px by 80
                // px.
                int scaledWidth = GameScreen.screenWidth * 25 / 100;
                int scaledHeight = GameScreen.screenHeight * 25 / 100;
                if(i == 0) {
                    // Type 0's walk strip is four frame widths wide: 60 << 2 = 240 px on a
                    // 240-wide screen.
                    this.walkImages[0] = GameCanvas.resizeImage(this.walkImages[0], scaledWidth << 2, scaledHeight);
                }
                else {
                    this.walkImages[i] = GameCanvas.resizeImage(this.walkImages[i], scaledWidth * 13, scaledHeight);
                }
                this.fightImages[i] = Image.createImage("/res/game/Ene_fight_" + i + ".png");
                int actionWidth = GameScreen.screenWidth * 25 / 100;
                int actionHeight = GameScreen.screenHeight * 25 / 100;
                if(i == 0) {
                    // Fight strips hold 2, 7, 6 and 4 frames for types 0 to 3. For example, type 1
                    // on a 240-wide screen becomes 60 * 7 = 420 px wide.
                    this.fightFrameCount = 2;
                }
                else if(i == 1) {
                    this.fightFrameCount = 7;
                }
                else if(i == 2) {
                    this.fightFrameCount = 6;
                }
                else {
                    this.fightFrameCount = 4;
                }
                this.fightImages[i] = GameCanvas.resizeImage(this.fightImages[i], actionWidth * this.fightFrameCount, actionHeight);
                // Body images are picked later by enemy type, so each type needs a matching ED
                // image here.
                this.deadEnemyImages[i] = Image.createImage("/res/game/ED" + i + ".png");
                this.deadEnemyImages[i] = GameCanvas.resizeImage(this.deadEnemyImages[i], GameCanvas.getPercent(GameScreen.screenWidth, 41), GameCanvas.getPercent(GameScreen.screenHeight, 15));
            }
            this.coinImage = Image.createImage("/res/game/coin.png");
            // The coin strip is eight frames of 8% width by 4% height. On 240x320: 1920 / 100 =
            // 19, 1280 / 100 = 12, giving a 152 by 12 strip.
            int coinWidth = (GameScreen.screenWidth << 3) / 100;
            int coinHeight = (GameScreen.screenHeight << 2) / 100;
            this.coinImage = GameCanvas.resizeImage(this.coinImage, coinWidth << 3, coinHeight);
            this.powerUpImages[0] = Image.createImage("/res/game/life_power.png");
            // The extra-life bonus is two frames of 12% by 7%. On 240x320 that is 28 * 2 = 56 by
            // 22.
            int lifePowerWidth = GameScreen.screenWidth * 12 / 100;
            int lifePowerHeight = GameScreen.screenHeight * 7 / 100;
            this.powerUpImages[0] = GameCanvas.resizeImage(this.powerUpImages[0], lifePowerWidth << 1, lifePowerHeight);
            this.powerUpImages[1] = Image.createImage("/res/game/player-power.png");
            // The life-refill bonus is two frames of 12% by 10%. On 240x320 that is 56 by 32.
            int playerPowerWidth = GameScreen.screenWidth * 12 / 100;
            int playerPowerHeight = GameScreen.screenHeight * 10 / 100;
            this.powerUpImages[1] = GameCanvas.resizeImage(this.powerUpImages[1], playerPowerWidth << 1, playerPowerHeight);
            // Bonus types 0 to 2 each have an image. Slot 3 of powerUpImages is left null.
            this.powerUpImages[2] = Image.createImage("/res/game/1000.png");
            this.powerUpImages[2] = GameCanvas.resizeImage(this.powerUpImages[2], GameCanvas.getPercent(GameScreen.screenWidth, 25), GameCanvas.getPercent(GameScreen.screenHeight, 12));
            this.dishumImage = Image.createImage("/res/game/Dishum.png");
            int dishumWidth = GameScreen.screenWidth * 25 / 100;
            int dishumHeight = GameScreen.screenHeight * 13 / 100;
            // The hit effect strip is three frames wide. On 240x320: 60 * 3 = 180 by 41.
            this.dishumImage = GameCanvas.resizeImage(this.dishumImage, dishumWidth * 3, dishumHeight);
            // The screen images and buttons are rescaled only when the screen differs from the
            // design size in Config.
            if(GameScreen.screenHeight != Config.designHeight || GameScreen.screenWidth != Config.designWidth) {
                this.levelUpImage = GameCanvas.resizeImage(this.levelUpImage, GameCanvas.getPercent(GameScreen.screenWidth, 100), GameCanvas.getPercent(GameScreen.screenHeight, 25));
                this.gameOverImage = GameCanvas.resizeImage(this.gameOverImage, GameCanvas.getPercent(GameScreen.screenWidth, 100), GameCanvas.getPercent(GameScreen.screenHeight, 25));
                this.gameComeImage = GameCanvas.resizeImage(this.gameComeImage, GameCanvas.getPercent(GameScreen.screenWidth, 100), GameCanvas.getPercent(GameScreen.screenHeight, 25));
                this.lifeDownImage = GameCanvas.resizeImage(this.lifeDownImage, GameCanvas.getPercent(GameScreen.screenWidth, 100), GameCanvas.getPercent(GameScreen.screenHeight, 25));
                this.pauseImage = GameCanvas.resizeImage(this.pauseImage, GameCanvas.getPercent(GameScreen.screenWidth, 100), GameCanvas.getPercent(GameScreen.screenHeight, 25));
                this.okImage = GameCanvas.resizeImage(this.okImage, GameCanvas.getPercent(GameScreen.screenWidth, 25), GameCanvas.getPercent(GameScreen.screenHeight, 8));
                this.pauseButtonImage = GameCanvas.resizeImage(this.pauseButtonImage, GameCanvas.getPercent(GameScreen.screenWidth, 25), GameCanvas.getPercent(GameScreen.screenHeight, 8));
                this.resumeImage = GameCanvas.resizeImage(this.resumeImage, GameCanvas.getPercent(GameScreen.screenWidth, 25), GameCanvas.getPercent(GameScreen.screenHeight, 8));
                this.nextLevelImage = GameCanvas.resizeImage(this.nextLevelImage, GameCanvas.getPercent(GameScreen.screenWidth, 25), GameCanvas.getPercent(GameScreen.screenHeight, 8));
                this.tryAgainImage = GameCanvas.resizeImage(this.tryAgainImage, GameCanvas.getPercent(GameScreen.screenWidth, 25), GameCanvas.getPercent(GameScreen.screenHeight, 8));
                this.backImage = GameCanvas.resizeImage(this.backImage, GameCanvas.getPercent(GameScreen.screenWidth, 25), GameCanvas.getPercent(GameScreen.screenHeight, 8));
                this.backgroundImage = GameCanvas.resizeImage(this.backgroundImage, GameScreen.screenWidth, GameScreen.screenHeight);
            }
            this.levelSelect = new LevelMenu(GameScreen.screenWidth, GameScreen.screenHeight, this.mapRowCount, this.tileSize, 9);
            this.background = new Background(GameScreen.screenWidth, GameScreen.screenHeight);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Created outside the try, so the tick task runs even if loading failed. The first run is
        // immediate, then every 30 ms. The null check always passes in a new object.
        if(this.gameTimer == null) {
            this.gameTimer = new Timer();
            this.gameTimer.schedule(new GameTickTask(this), 0L, 30L);
        }
    }
    
    /**
     * Only sets the info panel text to match Settings.soundOn; this method starts no audio.
     */
    public final void playBackgroundMusic() {
        if(Settings.soundOn) {
            this.infoPanel.setContent(Texts.soundOnText);
        }
        else {
            this.infoPanel.setContent(Texts.soundOffText);
        }
    }
    
    /**
     * Setting callBackJuggar to 2 makes handleAction process menu bar actions for this screen
     * instead of forwarding them to the main canvas.
     */
    protected final void paint(final Graphics g) {
        CityFighterMidlet.callBackJuggar = 2;
        this.menuBar.setActive(false);
        g.setColor(0xFFFFFF);
        g.setFont(this.font);
        // Clears the frame to white, so each state paints over a blank screen.
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        // Play needs tileMap and levelData, which only startLevel sets, so startLevel must have
        // run before state becomes statePlay.
        if(this.state == this.statePlay) {
            this.background.draw(g);
            this.tileMap.paint(g);
            for(int i = 0; i < this.maxEnemies; ++i) {
                if(this.enemies[i] != null) {
                    this.enemies[i].draw(g);
                    // Within one pass, the flag ends up reflecting the last slot handled: true for
                    // a live enemy, false if that enemy was just removed.
                    GameScreen.enemyOnScreen = true;
                    // An enemy with no health left is scored by type (30, 50, 100, 200) and
                    // removed. Its fallen body takes the first free slot, and with all slots busy
                    // none is shown.
                    if(this.enemyHealth[i] <= 0) {
                        final int ex = this.enemies[i].getX();
                        final byte type = this.enemies[i].getType();
                        if(type == 0) {
                            this.score += 30;
                        }
                        else if(type == 1) {
                            this.score += 50;
                        }
                        else if(type == 2) {
                            this.score += 100;
                        }
                        else if(type == 3) {
                            this.score += 200;
                        }
                        this.enemies[i] = null;
                        GameScreen.enemyOnScreen = false;
                        for(byte j = 0; j < this.maxEnemies; ++j) {
                            if(this.deadEnemies[j] == null) {
                                // The body image is picked by enemy type, so types must stay
                                // within the four images loaded in the constructor.
                                this.deadEnemies[j] = new Opponent2(this.deadEnemyImages[type], ex, Player.playerY);
                                break;
                            }
                        }
                    }
                }
            }
            // A type 2 bonus sets levelEnded once it crosses the middle of the screen, and stays
            // until it is collected. Other types are dropped once they go off the left edge.
            if(this.bonusItem != null) {
                this.bonusItem.paint(g);
                if(this.bonusItem.getX() < GameScreen.screenWidth / 2 && this.bonusItem.getType() == 2) {
                    GameScreen.levelEnded = true;
                }
                else if(this.bonusItem.getX() < 0) {
                    this.bonusItem = null;
                }
            }
            for(int i = 0; i < this.maxEnemies; ++i) {
                if(this.deadEnemies[i] != null) {
                    this.deadEnemies[i].paint(g);
                    // One timer is shared by all bodies and advances once per visible body per
                    // frame. The more bodies are shown, the sooner each is cleared, and it clears
                    // whichever body pushes it past 50.
                    ++this.deadEnemyTimer;
                    if(this.deadEnemyTimer > 50) {
                        this.deadEnemyTimer = 0;
                        this.deadEnemies[i] = null;
                    }
                }
            }
            // Draw order puts the player over bodies and the bonus, while the hit effect and coins
            // are drawn over the player.
            this.player.paint(g);
            if(this.effect != null) {
                this.effect.draw(g);
                // The effect is dropped once it reports frame 2, the last of the three frames in
                // the Dishum strip.
                if(this.effect.getFrame() == 2) {
                    this.effect = null;
                }
            }
            for(int i = 0; i < 5; ++i) {
                if(this.coins[i] != null) {
                    this.coins[i].paint(g);
                    // Coins that go off the left edge free their slot for spawnCoin.
                    if(this.coins[i].getX() < 0) {
                        this.coins[i] = null;
                    }
                }
            }
            if(this.moveRight) {
                // Any rightward frame resets the idle count, so the start prompt disappears.
                if(this.idleCounter != 0) {
                    this.idleCounter = 0;
                }
                // each time a full tile has scrolled, spawn what the next map column holds
                if(this.scrollCounter == this.tileMap.getTileWidth()) {
                    this.scrollCounter = 0;
                    // The column is advanced before it is read, so column 0 is never read for
                    // spawns; the first read is column 1.
                    ++this.mapColumn;
                    // Map codes per row: 1-4 spawn enemy types 0-3 from the right (side 0),
                    // 5-8 the same types from the left (side 1), and 9-11 bonus types 0-2. Any other
                    // value spawns nothing. mapColumn must stay inside the row length of levelData.
                    for(int i = 0; i < this.mapRowCount; ++i) {
                        if(this.levelData[i][this.mapColumn] == 1) {
                            this.spawnEnemy(0, 0);
                        }
                        else if(this.levelData[i][this.mapColumn] == 2) {
                            this.spawnEnemy(1, 0);
                        }
                        else if(this.levelData[i][this.mapColumn] == 3) {
                            this.spawnEnemy(2, 0);
                        }
                        else if(this.levelData[i][this.mapColumn] == 4) {
                            this.spawnEnemy(3, 0);
                        }
                        else if(this.levelData[i][this.mapColumn] == 5) {
                            this.spawnEnemy(0, 1);
                        }
                        else if(this.levelData[i][this.mapColumn] == 6) {
                            this.spawnEnemy(1, 1);
                        }
                        else if(this.levelData[i][this.mapColumn] == 7) {
                            this.spawnEnemy(2, 1);
                        }
                        else if(this.levelData[i][this.mapColumn] == 8) {
                            this.spawnEnemy(3, 1);
                        }
                        else if(this.levelData[i][this.mapColumn] == 9) {
                            this.spawnBonus(0);
                        }
                        else if(this.levelData[i][this.mapColumn] == 10) {
                            this.spawnBonus(1);
                        }
                        else if(this.levelData[i][this.mapColumn] == 11) {
                            this.spawnBonus(2);
                        }
                    }
                }
                // Counted after the check, so the first spawn comes after tile-width frames of
                // moving right.
                ++this.scrollCounter;
            }
            else {
                // The left branch below clears this count again, so it grows only when the player
                // is moving neither way.
                ++this.idleCounter;
            }
            // Moving left counts scrollCounter down. mapColumn steps back only if the counter
            // equals the tile width when the move starts. After left frames starting from 0, the
            // counter is negative, and moving right must count back up past those frames before
            // the next spawn.
            if(this.moveLeft) {
                if(this.idleCounter != 0) {
                    this.idleCounter = 0;
                }
                if(this.scrollCounter == this.tileMap.getTileWidth()) {
                    this.scrollCounter = 0;
                    --this.mapColumn;
                }
                --this.scrollCounter;
            }
            if(this.idleCounter >= 50) {
                // The loop stops at the first filled slot with the flag true. Each empty slot
                // before that leaves it false.
                for(byte j = 0; j < this.maxEnemies; ++j) {
                    if(this.enemies[j] != null) {
                        this.enemiesAlive = true;
                        break;
                    }
                    this.enemiesAlive = false;
                }
                // The prompt is skipped on frames where idleCounter is a multiple of 10, so it
                // blinks off one frame in ten, and only while no enemy slot is filled.
                if(this.idleCounter % 10 != 0 && !this.enemiesAlive) {
                    g.drawImage(this.startImage, GameScreen.screenWidth, GameScreen.screenHeight / 4, Graphics.TOP | Graphics.RIGHT);
                }
            }
            // The life bar is drawn in three layers: a white full-width backing, a red fill
            // lifeBarWidth wide from the same left edge, and the bar image on top. A width of zero
            // or less draws no red.
            g.setColor(0xFFFFFF);
            g.fillRect(GameScreen.screenWidth / 2 - this.lifeBarImage.getWidth() / 2, this.menuBar.getTopHeight() + 2, this.lifeBarImage.getWidth(), this.lifeBarImage.getHeight());
            g.setColor(0xFF3333);
            g.fillRect(GameScreen.screenWidth / 2 - this.lifeBarImage.getWidth() / 2, this.menuBar.getTopHeight() + 2, this.lifeBarWidth, this.lifeBarImage.getHeight());
            g.drawImage(this.lifeBarImage, GameScreen.screenWidth / 2, this.menuBar.getTopHeight() + 2, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0);
            // Screens narrower than 240 px use short labels so the three values fit on one line.
            if(GameScreen.screenWidth < 240) {
                g.drawString("L :" + this.level, 0, this.menuBar.getTopHeight() + this.lifeBarImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                g.drawString("L :" + this.lives, GameScreen.screenWidth, this.menuBar.getTopHeight() + this.lifeBarImage.getHeight(), Graphics.TOP | Graphics.RIGHT);
                g.drawString("S :" + this.score, GameScreen.screenWidth / 2, this.menuBar.getTopHeight() + this.lifeBarImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
            }
            else {
                g.drawString("Level :" + this.level, 0, this.menuBar.getTopHeight() + this.lifeBarImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                g.drawString("Life :" + this.lives, GameScreen.screenWidth, this.menuBar.getTopHeight() + this.lifeBarImage.getHeight(), Graphics.TOP | Graphics.RIGHT);
                g.drawString("Score :" + this.score, GameScreen.screenWidth / 2, this.menuBar.getTopHeight() + this.lifeBarImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
            }
            // The pause button sits where pointerPressed detects its bottom-left touch and sends
            // -6.
            g.drawImage(this.pauseButtonImage, 0, GameScreen.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            if(!CityFighterMidlet.isNokiaAsha501()) {
                g.drawImage(this.backImage, GameScreen.screenWidth, GameScreen.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }
            // The four direction hints are drawn while hintTimer counts its first 200 play frames.
            if(this.hintTimer < 200) {
                ++this.hintTimer;
                g.drawImage(this.leftImage, 0, GameScreen.screenHeight / 2, Graphics.VCENTER | Graphics.LEFT);
                g.drawImage(this.rightImage, GameScreen.screenWidth, GameScreen.screenHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
                g.drawImage(this.upImage, GameScreen.screenWidth / 2, this.menuBar.getTopHeight() + this.lifeBarImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
                g.drawImage(this.downImage, GameScreen.screenWidth / 2, GameScreen.screenHeight - GameCanvas.getPercent(GameScreen.screenHeight, 17), Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        else if(this.state == this.stateLevelUp) {
            // The level-up screen offers next level on the left soft key and back on the right.
            g.drawImage(this.backgroundImage, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(this.levelUpImage, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(this.nextLevelImage, 0, GameScreen.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            if(!CityFighterMidlet.isNokiaAsha501()) {
                g.drawImage(this.backImage, GameScreen.screenWidth, GameScreen.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        else if(this.state == this.stateGameOver) {
            // Game over offers try again on the left soft key. keyPressed(-6) reloads the same
            // level.
            g.drawImage(this.backgroundImage, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(this.gameOverImage, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(this.tryAgainImage, 0, GameScreen.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            if(!CityFighterMidlet.isNokiaAsha501()) {
                g.drawImage(this.backImage, GameScreen.screenWidth, GameScreen.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        else if(this.state == this.stateGameCome) {
            // The completion screen offers only the back action, which pauses with a full reset
            // pending.
            g.drawImage(this.backgroundImage, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(this.gameComeImage, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            if(!CityFighterMidlet.isNokiaAsha501()) {
                g.drawImage(this.backImage, GameScreen.screenWidth, GameScreen.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        else if(this.state == this.stateShowMessage) {
            // Shown before each level starts. The left soft key (ok) enters play.
            g.drawImage(this.backgroundImage, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            this.drawFishPanel(g);
            g.drawImage(this.okImage, 0, GameScreen.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        }
        else if(this.state == this.stateResume) {
            // Reached from play with the left soft key. Pressing it again returns to play.
            g.drawImage(this.backgroundImage, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(this.pauseImage, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(this.resumeImage, 0, GameScreen.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        }
        else if(this.state == this.stateLifeLost) {
            g.drawImage(this.backgroundImage, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(this.lifeDownImage, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            // The delay counts paint calls, not timer ticks, so its length follows the repaint
            // rate.
            ++this.stateDelayCounter;
            if(this.stateDelayCounter >= 15) {
                this.stateDelayCounter = 0;
                this.state = this.statePlay;
            }
        }
        else if(this.state == this.stateLevelSelect) {
            this.levelSelect.paint(g);
        }
        else if(this.state == this.statePause) {
            this.menuBar.setFullScreen(true);
            if(!this.menuBar.paintFullScreen(g)) {
                this.handleAction(AdManager.closeAction);
            }
        }
        // Every state except pause draws the menu bar in its normal top position, which is why
        // play layouts start below getTopHeight().
        if(this.state != this.statePause) {
            this.menuBar.setFullScreen(false);
            this.menuBar.paint(g , 0 , 0);
        }
    }
    
    /**
     * Acts only once the life bar is empty. With lives at 0 it goes to game over and restores 3
     * lives; otherwise it spends a life. For example, lives 1 becomes 0 with the life-lost screen,
     * and the next empty bar is game over. Both paths go through pause first and refill the bar.
     */
    public final void loseLife() {
        if(this.lifeBarWidth <= 0) {
            if(this.lives == 0) {
                this.state = this.statePause;
                this.nextState = this.stateGameOver;
                this.lives = 3;
            }
            else {
                --this.lives;
                this.state = this.statePause;
                this.nextState = this.stateLifeLost;
            }
            this.lifeBarWidth = this.lifeBarImage.getWidth();
        }
    }
    
    /**
     * Lays the four fish images out in rows of three from the top-left below the menu bar. Images
     * 0 to 2 form the first row, then the row wraps by the height of image 2, so image 3 starts
     * the second row.
     */
    private void drawFishPanel(final Graphics g) {
        g.setColor(0xFFFFFF);
        int startX = 0;
        final int startY = this.menuBar.getTopHeight();
        int x = startX;
        int y = startY;
        int count = 1;
        for(int i = 0; i < 4; ++i) {
            g.drawImage(this.fishImages[i], x, y, 0);
            x += this.fishImages[i].getWidth();
            if(count % 3 == 0) {
                x = startX;
                y += this.fishImages[2].getHeight();
            }
            ++count;
        }
        this.infoPanel.paint(g);
        // Restores a full-screen clip before the menu bar is painted after this panel.
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }
    
    /**
     * A hit landing while an effect is still showing gets no new effect.
     */
    private void spawnEffect(final int x, final int y) {
        if(this.effect == null) {
            this.effect = new FrameAnimation(x, y, this.dishumImage);
        }
    }
    
    /**
     * Only one bonus can exist at a time. It enters at the right edge at a random height between
     * 55% of the screen and the bottom minus its own image height. type indexes powerUpImages, so
     * it must be 0 to 2.
     */
    private void spawnBonus(final int type) {
        if(this.bonusItem == null) {
            this.bonusItem = new Bonus(GameScreen.screenWidth, GameCanvas.randomInRange(GameCanvas.getPercent(GameScreen.screenHeight, 55), GameScreen.screenHeight - this.powerUpImages[type].getHeight()), this.powerUpImages[type], type);
        }
    }
    
    /**
     * Uses the first free slot and starts the enemy at the right edge, half-way down, passing side
     * along. With all slots full, the spawn is dropped. Health is 10, 20, 30 or 40 by type, so at
     * 5 per hit the types take 2, 4, 6 or 8 hits.
     */
    private void spawnEnemy(final int type, final int side) {
        for(int i = 0; i < this.maxEnemies; ++i) {
            if(this.enemies[i] == null) {
                this.enemies[i] = new Opponent(GameScreen.screenWidth, GameScreen.screenHeight, GameScreen.screenWidth, GameScreen.screenHeight / 2, this.walkImages[type], type, this.fightImages[type], side);
                if(type == 0) {
                    this.enemyHealth[i] = 10;
                    break;
                }
                if(type == 1) {
                    this.enemyHealth[i] = 20;
                    break;
                }
                if(type == 2) {
                    this.enemyHealth[i] = 30;
                    break;
                }
                if(type == 3) {
                    this.enemyHealth[i] = 40;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Fills the first free coin slot. With all five in use, the coin is not created.
     */
    private void spawnCoin(final int x, final int y) {
        for(int i = 0; i < 5; ++i) {
            if(this.coins[i] == null) {
                this.coins[i] = new Coin(x, y, this.coinImage);
                break;
            }
        }
    }
    
    /**
     * Handles at most one enemy per call. A player hit counts only on the last frame of an attack
     * while attacking. An enemy costs 10 px of life bar once its hitCounter is past 5 and it is on
     * its last frame. Collisions here and below test bounding boxes: the host's pixel-level test
     * (MicroEmulator 2.0.4) throws for any strip frame past the first, which stops the tick task;
     * the sprites are opaque, so both tests agree.
     */
    public final void checkPlayerHits() {
        for(byte i = 0; i < this.maxEnemies; ++i) {
            if(this.enemies[i] != null) {
                if(this.player.getSprite().collidesWith(this.enemies[i].getSprite(), false) && Player.frame == this.player.getAttackFrameCount() - 1 && this.player.isAttacking()) {
                    this.enemyHealth[i] -= 5;
                    // An enemy left of the player gets the effect at its own x. Otherwise the
                    // effect is shifted left by one of the three effect frames. The coin y adds
                    // 13% of the screen width, not the height.
                    if(this.enemies[i].getX() < Player.playerX) {
                        this.spawnEffect(this.enemies[i].getX(), Opponent.offsetY);
                        this.spawnCoin(this.enemies[i].getX(), Opponent.offsetY + GameScreen.screenWidth * 13 / 100);
                        break;
                    }
                    this.spawnEffect(this.enemies[i].getX() - this.dishumImage.getWidth() / 3, Opponent.offsetY);
                    this.spawnCoin(this.enemies[i].getX(), Opponent.offsetY + GameScreen.screenWidth * 13 / 100);
                    break;
                }
                else if(this.player.getSprite().collidesWith(this.enemies[i].getSprite(), false) && this.enemies[i].hitCounter > 5 && this.enemies[i].getFrame() > this.enemies[i].getFrameCount() - 2) {
                    this.lifeBarWidth -= 10;
                    break;
                }
            }
        }
    }
    
    /**
     * Every coin overlapping the player in one call is collected, each worth 100 points.
     */
    public final void collectCoins() {
        for(byte i = 0; i < 5; ++i) {
            if(this.coins[i] != null && this.player.getSprite().collidesWith(this.coins[i].getSprite(), false)) {
                this.score += 100;
                this.coins[i] = null;
            }
        }
    }
    
    /**
     * Type 0 adds a life. Type 1 refills 50 px, capped at full: with a 200 px bar at 170, it adds
     * 200 - 170 = 30. Type 2 ends the level through pause, leading to level up below level 9 or
     * completion at 9. Any other type returns without removing the bonus.
     */
    public final void checkBonusCollision() {
        if(this.bonusItem != null && this.player != null && this.player.getSprite().collidesWith(this.bonusItem.getSprite(), false)) {
            if(this.bonusItem.getType() == 0) {
                ++this.lives;
            }
            else {
                if(this.bonusItem.getType() == 1) {
                    if(this.lifeBarWidth < this.lifeBarImage.getWidth() - 50) {
                        this.lifeBarWidth += 50;
                    }
                    else {
                        this.lifeBarWidth += this.lifeBarImage.getWidth() - this.lifeBarWidth;
                    }
                    this.bonusItem = null;
                    return;
                }
                if(this.bonusItem.getType() != 2) {
                    return;
                }
                this.state = this.statePause;
                if(this.level < 9) {
                    this.nextState = this.stateLevelUp;
                }
                else {
                    this.nextState = this.stateGameCome;
                }
            }
            this.bonusItem = null;
        }
    }
    
    public final void handleAction(final int action) {
        // 1 means the menu bar callback belongs to the main canvas, so the action is passed there
        // untouched.
        if(CityFighterMidlet.callBackJuggar == 1) {
            CityFighterMidlet.midlet.mainCanvas.handleAction(action);
            return;
        }
        // -11 resets the whole run: level 1, 3 lives, score 0, empty pools. It then returns to the
        // main canvas. Unlike resetLevel, it loads no level data.
        if(this.nextState == -11) {
            this.state = this.statePlay;
            this.level = 1;
            this.lives = 3;
            this.score = 0;
            this.mapColumn = 0;
            this.scrollCounter = 0;
            this.idleCounter = 0;
            this.stateDelayCounter = 0;
            // Clears both movement flags and stops background and player, as if a key had been
            // released.
            this.keyReleased(0);
            GameScreen.levelEnded = false;
            GameScreen.enemyOnScreen = false;
            this.lifeBarWidth = this.lifeBarImage.getWidth();
            for(byte i = 0; i < this.maxEnemies; ++i) {
                this.enemies[i] = null;
                this.deadEnemies[i] = null;
            }
            for(byte i = 0; i < 5; ++i) {
                this.coins[i] = null;
            }
            this.bonusItem = null;
            this.effect = null;
            CityFighterMidlet.midlet.callMainCanvas();
        }
        else {
            // Applies whatever nextState the caller left before entering pause.
            this.state = (byte)this.nextState;
        }
        // Cleared after either path, so an action is applied only once.
        this.nextState = -1;
    }
    
    /**
     * Lets collaborators holding this canvas as a callback ask for a repaint.
     */
    public final void requestRepaint() {
        this.repaint();
    }
    
    /**
     * The switch runs first and may change state, so the forward below uses the new state. For
     * example, -6 from the message screen switches to play and the same key then reaches
     * player.handleKey.
     */
    protected final void keyPressed(final int key) {
        switch(key) {
            // right soft key
            case -7: {
                // From these screens, the right soft key pauses with a full reset pending, which
                // takes effect when the menu bar closes.
                if(this.state == this.statePlay || this.state == this.stateLevelUp || this.state == this.stateGameOver || this.state == this.stateGameCome) {
                    this.state = this.statePause;
                    this.nextState = -11;
                    break;
                }
                break;
            }
            // left soft key
            case -6: {
                if(this.state == this.stateGameOver || this.state == this.stateShowMessage) {
                    // On game over, the current level is reloaded and score and lives are kept.
                    // pendingState makes the following pointer release skip stopping the player.
                    if(this.state == this.stateGameOver) {
                        this.resetLevel();
                    }
                    this.state = this.statePlay;
                    this.pendingState = this.stateShowMessage;
                    break;
                }
                if(this.state == this.stateLevelUp) {
                    // Level goes up before resetLevel, so resetLevel loads the next file. Reaching
                    // a level above the saved unlock stores it. Past 9, the completion screen is
                    // shown instead.
                    ++this.level;
                    this.resetLevel();
                    if(this.level <= 9) {
                        if(this.level > LevelMenu.getUnlockedLevel()) {
                            this.levelSelect.saveUnlockedLevel(this.level);
                        }
                        this.state = this.stateShowMessage;
                        break;
                    }
                    this.state = this.stateGameCome;
                    break;
                }
                if(this.state == this.statePlay) {
                    this.state = this.stateResume;
                    break;
                }
                if(this.state == this.stateResume) {
                    this.pendingState = this.stateShowMessage;
                    this.state = this.statePlay;
                }
                break;
            }
            case -4: {
                // The movement flags stay set until keyReleased clears them.
                this.moveRight = true;
                break;
            }
            case -3: {
                this.moveLeft = true;
                break;
            }
            case -2: {
                // Codes -2 and -1 move the menu bar focus.
                this.menuBar.changeFocus(false, false);
                break;
            }
            case -1: {
                this.menuBar.changeFocus(true, false);
                break;
            }
        }
        if(this.state == this.stateLevelSelect) {
            this.levelSelect.handleKey(key);
        }
        else if(this.state == this.statePlay) {
            this.background.setKeyAction(key);
            this.player.handleKey(key);
        }
        // Every key also goes to the menu bar, and updateScroll runs after every key, even outside
        // play.
        this.menuBar.keyPressed(key);
        this.updateScroll();
    }
    
    /**
     * Any release, whatever the key, stops all movement at once.
     */
    protected final void keyReleased(final int key) {
        this.background.stop();
        this.moveRight = false;
        this.moveLeft = false;
        this.player.resetMovement();
    }
    
    /**
     * Clears all per-level state, loads the current level's file and hands it to startLevel, which
     * sets the message screen. Score and lives are kept. level must be 1 to 10.
     */
    private void resetLevel() {
        this.mapColumn = 0;
        this.scrollCounter = 0;
        this.idleCounter = 0;
        this.stateDelayCounter = 0;
        this.keyReleased(0);
        GameScreen.levelEnded = false;
        GameScreen.enemyOnScreen = false;
        this.lifeBarWidth = this.lifeBarImage.getWidth();
        for(byte i = 0; i < this.maxEnemies; ++i) {
            this.enemies[i] = null;
            this.deadEnemies[i] = null;
        }
        for(byte i = 0; i < 5; ++i) {
            this.coins[i] = null;
        }
        this.bonusItem = null;
        this.effect = null;
        this.levelData = this.levelLoader.load(this.levelPaths[this.level - 1], this.tileSize, this.mapRowCount);
        this.startLevel(this.level - 1, this.levelData);
    }
    
    /**
     * Moves bonus, fallen bodies and coins by 2 px per call, left for direction 1 and right for
     * direction 2, in step with the scrolling background. Nothing moves once levelEnded is set.
     */
    final void updateScroll() {
        if(this.state == this.statePlay) {
            this.background.scroll();
            if(!GameScreen.levelEnded) {
                // With an enemy on screen, drift is bounded. From 0, moving left gives offsets of
                // -2, -4 and so on down to -98, then -98 - 2 > -100 fails and items stop after 98
                // px.
                if(GameScreen.enemyOnScreen) {
                    if(this.background.getDirection() == 1) {
                        if(this.scrollOffset - 2 > -100) {
                            this.scrollOffset -= 2;
                            if(this.bonusItem != null) {
                                this.bonusItem.setX(this.bonusItem.getX() - 2);
                            }
                            for(byte i = 0; i < this.maxEnemies; ++i) {
                                if(this.deadEnemies[i] != null) {
                                    this.deadEnemies[i].setX(this.deadEnemies[i].getX() - 2);
                                }
                            }
                            for(byte i = 0; i < 5; ++i) {
                                if(this.coins[i] != null) {
                                    this.coins[i].setX(this.coins[i].getX() - 2);
                                }
                            }
                        }
                    }
                    else if(this.background.getDirection() == 2 && this.scrollOffset + 2 < 100) {
                        this.scrollOffset += 2;
                        if(this.bonusItem != null) {
                            this.bonusItem.setX(this.bonusItem.getX() + 2);
                        }
                        for(byte i = 0; i < this.maxEnemies; ++i) {
                            if(this.deadEnemies[i] != null) {
                                this.deadEnemies[i].setX(this.deadEnemies[i].getX() + 2);
                            }
                        }
                        for(byte i = 0; i < 5; ++i) {
                            if(this.coins[i] != null) {
                                this.coins[i].setX(this.coins[i].getX() + 2);
                            }
                        }
                    }
                }
                else {
                    this.scrollOffset = 0;
                    if(this.background.getDirection() == 1) {
                        if(this.bonusItem != null) {
                            this.bonusItem.setX(this.bonusItem.getX() - 2);
                        }
                        for(byte i = 0; i < this.maxEnemies; ++i) {
                            if(this.deadEnemies[i] != null) {
                                this.deadEnemies[i].setX(this.deadEnemies[i].getX() - 2);
                            }
                        }
                        for(byte i = 0; i < 5; ++i) {
                            if(this.coins[i] != null) {
                                this.coins[i].setX(this.coins[i].getX() - 2);
                            }
                        }
                    }
                    else if(this.background.getDirection() == 2) {
                        if(this.bonusItem != null) {
                            this.bonusItem.setX(this.bonusItem.getX() + 2);
                        }
                        for(byte i = 0; i < this.maxEnemies; ++i) {
                            if(this.deadEnemies[i] != null) {
                                this.deadEnemies[i].setX(this.deadEnemies[i].getX() + 2);
                            }
                        }
                        for(byte i = 0; i < 5; ++i) {
                            if(this.coins[i] != null) {
                                this.coins[i].setX(this.coins[i].getX() + 2);
                            }
                        }
                    }
                }
            }
        }
        // Repaint is requested in every state, so each key press also redraws the screen.
        this.repaint();
    }
    
    protected final void pointerReleased(final int x, final int y) {
        // A touch that just entered play from a soft key keeps moving. Any other release in play
        // stops movement and resets the player.
        if(this.state == this.statePlay && this.pendingState != this.stateShowMessage) {
            this.keyReleased(-3);
            this.background.stop();
            player.reset();
        }
        this.pendingState = 0;
    }
    
    protected final void pointerPressed(final int x, final int y) {
        // Zones are tested in order and the first match wins: left third and right third near
        // mid-height move, a strip below the menu bar sends up (-1), and a band from 68% to 19%
        // above the bottom sends down (-2).
        if(this.state == this.statePlay) {
            if(x > 0 && x < GameScreen.screenWidth / 3 && y > GameScreen.screenHeight / 2 - 2 * this.leftImage.getHeight() && y < GameScreen.screenHeight / 2 + 2 * this.leftImage.getHeight()) {
                this.keyPressed(-3);
                this.background.setKeyAction(-3);
            }
            else if(x > GameScreen.screenWidth - GameScreen.screenWidth / 3 && x < GameScreen.screenWidth && y > GameScreen.screenHeight / 2 - 2 * this.rightImage.getHeight() && y < GameScreen.screenHeight / 2 + 2 * this.rightImage.getHeight()) {
                this.keyPressed(-4);
                this.background.setKeyAction(-4);
            }
            else if(x > 0 && x < GameScreen.screenWidth && y > this.menuBar.getTopHeight() && y < GameScreen.screenHeight / 3) {
                this.player.handleKey(-1);
            }
            else if(x > 0 && x < GameScreen.screenWidth && y > GameCanvas.getPercent(GameScreen.screenHeight, 68) && y < GameScreen.screenHeight - GameCanvas.getPercent(GameScreen.screenHeight, 19)) {
                this.player.handleKey(-2);
            }
            // touching one of the attack buttons sends the matching number key
            final int pointer = this.player.hitTestButton(x, y);
            if(pointer == 0) {
                this.player.handleKey(Canvas.KEY_NUM3);
            }
            else if(pointer == 1) {
                this.player.handleKey(Canvas.KEY_NUM7);
            }
            else if(pointer == 2) {
                this.player.handleKey(Canvas.KEY_NUM9);
            }
            else if(pointer == 3) {
                this.player.handleKey(Canvas.KEY_NUM1);
            }
        }
        else if(this.state == this.stateLevelSelect) {
            this.levelSelect.handlePointer(x, y);
        }
        // The bottom-left test uses the back image size, although the pause or next button is
        // drawn there. It sends the left soft key (-6).
        if(x < this.backImage.getWidth() && y > GameScreen.screenHeight - this.backImage.getHeight()) {
            System.out.println(" Touch On Back Button ");
            this.keyPressed(-6);
            this.repaint();
        }
        else if(x > GameScreen.screenWidth - this.backImage.getWidth() && y > GameScreen.screenHeight - this.backImage.getHeight() && !CityFighterMidlet.isNokiaAsha501()) {
            System.out.println(" Touch On Back Button ");
            this.keyPressed(-7);
            this.repaint();
        }
        else {
            this.menuBar.pointerPressed(x, y);
        }
    }
    
    /**
     * Builds a new TileMap on every call and sets the level number from the zero-based index. It
     * always ends on the message screen, so play begins only after the ok key.
     */
    public final void startLevel(final int levelIndex, final int[][] data) {
        this.levelData = data;
        this.tileMap = new TileMap(this.getWidth(), this.getHeight(), this.tileSize, this.mapRowCount, 6, this, this.blankImage, 12);
        this.tileMap.setMode(TileMap.DEFAULT_MODE);
        this.tileMap.setEnabled(true);
        this.tileMap.setMap(data);
        this.level = levelIndex + 1;
        this.state = this.stateShowMessage;
    }
    
    public final void commandAction(final Command c, final Displayable s) {
        if(c == this.backCommand) {
            // Pauses with a full reset pending, then switches to the main canvas at once.
            this.keyPressed(-7);
            CityFighterMidlet.midlet.callMainCanvas();
        }
    }
}
