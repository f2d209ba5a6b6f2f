/*
 * Runs one level of a tile-based bomb game on a full-screen MIDP Canvas. Each paint call, unless
 * the game is paused or finished, advances the simulation (pickups, damage, timers, bombs,
 * enemies, shots, spikes) and then draws the visible map, sprites and HUD. Key handlers set
 * movement flags, charge and fire shots, place or detonate bombs, toggle the pause menu and
 * trigger end-of-level transitions, while movePlayer steps the player from inside paint.
 * loadImages fills static image arrays, and the constructor copies one tile set from them through
 * selectImageSet. Positions are tile-plus-pixel pairs, and updateCamera turns the view centre into
 * the top-left tile used for drawing.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Главное игровое полотно (Canvas) с полным игровым циклом:
 * движение камеры, обработка ввода, отрисовка уровня,
 * взаимодействие со спрайтами и меню паузы.
 */
public final class GameScreen extends Canvas {

	// Кадры тени по углам тайлов для отрисовки полутеней
	private static Image[] shadowImages;
	/**
	 * File names under /pics/gr1/shadow/ for wall shadows. paint picks an index from which of the
	 * tiles above, to the left and diagonally up-left are walls. It uses frames 0 to 5 directly
	 * and draws frames 2 and 3 together for the seventh pattern.
	 */
	private static String[] shadowNames = {
		"sh1", "sh2", "sh3", "sh4", "sh5", "sh6"
	};
	// Анимированные двери (вертикальная/горизонтальная ориентации × 4 кадра)
	private static Image[][] doorImages;
	/**
	 * Four opening frames per orientation. loadImages puts the door-down files in doorImages[1]
	 * and the door-right files in doorImages[0]. paint shows frame doorFrame / 3, and doorFrame is
	 * capped at 9, so the index stays 0 to 3.
	 */
	private static String[] doorNames = {
		"door0", "door1", "door2", "door3"
	};
	// Экраны «Game Over», «Победа» и интро-изображение
	static Image gameOverImage;
	static Image gameOverGreenImage;
	static Image winImage;
	static Image introImage;
	// Спрайты врагов [тип][направление]
	private static Image[][] opponentImages;
	/**
	 * The index order matches the direction codes used throughout (0 up, 1 right, 2 down, 3 left),
	 * so opponentImages[type][enemy.currentDir] and the per-direction player arrays can be indexed
	 * directly by a direction value.
	 */
	private static String[] directionNames = {
		"up", "right", "down", "left"
	};
	// Кадры анимации смерти врага op2/
	private static Image[] deathImages;
	/**
	 * Each frame is held for four paints. A cell with deadEnemy set shows deathImages[deathFrame /
	 * 4] and clears deadEnemy once deathFrame reaches 4 * (length - 1), which is 12 for these four
	 * names.
	 */
	private static String[] deathNames = {
		"op2/death1", "op2/death2", "op2/death3", "op2/death4"
	};
	// Тень игрока (два кадра для мигания)
	private static Image[] playerShadowImages;
	/**
	 * Frame 0 also becomes shadowSprite under enemies. Under the player, paint alternates the two
	 * frames every three frames of hitCooldown (hitCooldown % 6 < 3), so the shadow blinks during
	 * invulnerability.
	 */
	private static String[] playerShadowNames = {
		"shadow_1", "shadow_2"
	};
	// Кадры анимации смерти игрока
	private static Image[] playerDeathImages;
	/**
	 * paint shows playerDeathImages[deathFrame / 4] while deathFrame climbs to 16, so the five
	 * names cover indices 0 to 4. handlePlayerDeath deducts a life only once deathFrame is 16.
	 */
	private static String[] playerDeathNames = {
		"death0", "death1", "death2", "death3", "death4"
	};
	// Анимация бомбы
	private static Image[] bombAnimImages;
	/**
	 * Unexploded bombs always show frame 0. A bomb that has exploded but whose ticks are still
	 * below hitDuration cycles through frame ticks / 3 % 3; for example, ticks 7 gives 7 / 3 = 2.
	 */
	private static String[] bombAnimNames = {
		"bomb_anim_1", "bomb_anim_2", "bomb_anim_3"
	};
	// Иконки статусов (жизни, щит, оружие, здоровье)
	private static Image[] statusIcons;
	/**
	 * Drawn in the top-left corner at y 5, 20, 35 and 50, each followed by lives, energy / 10,
	 * fuel / 10 and health / 10 in the same order.
	 */
	private static String[] statusIconNames = {
		"lives_g", "shield_g", "gun_g", "health_g"
	};
	// Шкала топлива (синие сегменты)
	private static Image[] blueIndicators;
	// Шкала здоровья (зеленые сегменты)
	private static Image[] greenIndicators;
	// Кадры взрыва на клетках
	private static Image[] explosionImages;
	/**
	 * Indexed by Tile.blastPicture, which applyBlast assigns through ResourceLoader.randomIndex(3)
	 * to the cell of any bomb caught in another blast; -1 means no overlay is drawn.
	 */
	private static String[] explosionNames = {
		"exp1", "exp2", "exp3"
	};
	// Изображения бонусов
	private static Image[] bonusImages;
	/**
	 * A tile's bonus value n is drawn with bonusImages[n - 1], and the HUD uses indices 1, 3, 5
	 * and 7 for the invisibility, speed, freeze and kick timers. This order must therefore match
	 * the bonus codes 1 to 9 handled in paint.
	 */
	private static String[] bonusNames = {
		"exta_life", "invisible", "health", "speed", "money", "freeze", "bomb", "bomb_send", "flame"
	};
	// Кадры взрыва бомбы
	private static Image[] boomImages;
	/**
	 * paint derives frame = 10 * blastTick / Bomb.blastTicks - 2 (boomImages.length + 5 is 10). It
	 * draws boomImages[frame - 5] only when frame exceeds 5 and index 0 otherwise, so frames 6, 7
	 * and 8 give indices 1, 2 and 3.
	 */
	private static String[] boomNames = {
		"boom0", "boom7", "boom8", "boom9", "boom10"
	};
	// Кадры бега игрока по 4 направлениям (7 фаз анимации)
	private static Image[][] playerAnimImages;
	/**
	 * The first index is the facing direction and the second is the walk phase. paint advances
	 * player.walkFrame from 0 to 6 and then wraps, so every row needs seven images.
	 */
	private static String[][] playerAnimNames = {
		{ "up1", "up2", "up3", "up4", "up5", "up6", "up7" },
		{ "right1", "right2", "right3", "right4", "right5", "right6", "right7" },
		{ "down1", "down2", "down3", "down4", "down5", "down6", "down7" },
		{ "left1", "left2", "left3", "left4", "left5", "left6", "left7" }
	};
	// Кадры покоя игрока по 4 направлениям
	private static Image[][] idleAnimImages;
	/**
	 * paint cycles player.idleFrame through 0 to 7, showing the first image for 0 to 3 and the
	 * second for 4 to 7. A hurt player or an open menu keeps frame 0.
	 */
	private static String[][] idleAnimNames = {
		{ "iup1", "iup2" }, { "iright1", "iright2" }, { "idown1", "idown2" }, { "ileft1", "ileft2" }
	};
	/**
	 * Drawn on the map at level.keyX, keyY until it is picked up (both are then set to -1), and in
	 * the HUD top-right while player.hasKey is true.
	 */
	private static Image keyImage;
	private static String keyName = "key";
	/**
	 * One sprite is shared by every moving shot, both the player's Walkers in level.shots and each
	 * enemy's shots list.
	 */
	private static Image cannonImage;
	private static String cannonName = "cannon";
	static boolean loadingImages = true;
	// Плитки пола
	private static String[][] floorNames = {
		{ "floor1_1", "floor1_2", "floor1_3", "floor1_4" }
	};
	// Имена спрайтов стен
	private static String[] wallNames = {
		"wall1", "wall2", "wall3", "wall4", "wall5", "wall6", "wall7", "wall8"
	};
	// Имена спрайтов труб
	private static String[] pipeNames = {
		"1l", "2l", "3l", "1g", "2g", "3g"
	};
	// Имена спрайтов разрушаемых стен
	private static String[] blastWallNames = {
		"blastWall", "blastWall2", "blastWall3"
	};
	// Имена спрайтов шипов
	private static String[] dangerNames = {
		"shipi_01", "shipi_02", "shipi_03"
	};
	/**
	 * Tile graphics for the two sets. loadImages fills every ...Set1 array from /pics/gr1 and
	 * every ...Set2 array from /pics/gr2, and selectImageSet copies one of the two sets into the
	 * instance arrays that paint uses.
	 */
	private static Image[][] floorImagesSet1;
	private static Image[][] floorImagesSet2;
	private static Image[] wallImagesSet1;
	private static Image[] wallImagesSet2;
	private static Image[] pipeImagesSet1;
	private static Image[] pipeImagesSet2;
	private static Image[] blastWallImagesSet1;
	private static Image[] blastWallImagesSet2;
	private static Image[] dangerImagesSet1;
	private static Image[] dangerImagesSet2;
	/**
	 * Five detail and ten decoration images, loaded from files numbered 1.png upward into indices
	 * 0 upward. Tile.detail and Tile.decoration index them directly, with -1 meaning nothing is
	 * drawn.
	 */
	private static Image[] detailImagesSet1;
	private static Image[] detailImagesSet2;
	private static Image[] tropImagesSet1;
	private static Image[] tropImagesSet2;
	static int countdown;
	static int countdownStep = 1;

	// Ссылка на мидлет
	private Bomberman midlet;
	// Данные текущего уровня (карта, объекты)
	private Level level;
	// Данные игрока (позиция, жизнь, баффы, деньги)
	private PlayerState player;
	// Растровый шрифт для отображения UI
	private BitmapFont fontRenderer;
	// Счетчик задержки восстановления топлива
	private int fuelDelay;
	// Флаг смертельного состояния игрока
	private boolean dead;
	// Разрешение автоматического обхода угла
	private boolean autoTurn;
	// Текущий кадр анимации смерти
	private int deathFrame;
	// Число кадров до взрыва бомбы
	private int hitDuration = 54;
	// Счетчик задержки сброса камеры после смерти
	private int resetCounter;
	// Число шагов возврата камеры
	private int scrollSteps = 30;
	// Приращение координат камеры за один шаг сброса
	private int scrollDx;
	private int scrollDy;
	// Половина высоты Canvas
	private int halfViewHeight;
	// Половина ширины Canvas
	private int halfViewWidth;
	// Центр видимой зоны (тайлы)
	private int viewTileX;
	/**
	 * The world pixel the view centres on is viewTileX * tileWidth + viewOffsetX, and likewise for
	 * Y. movePlayer shifts it by the same deltas as the player, and updateCamera may roll it back
	 * or snap it to the player near map edges.
	 */
	private int viewTileY;
	// Суб-тайловые смещения области просмотра (в пикселях)
	private int viewOffsetX;
	private int viewOffsetY;
	// Конечные координаты камеры при скролле после смерти
	private int targetTileX;
	/**
	 * Set by resetCameraTarget to the start cell, clamped so the screen stays on the map.
	 * advanceScroll moves the view centre toward this point after a death.
	 */
	private int targetTileY;
	private int targetOffsetX;
	private int targetOffsetY;
	// Текущий тайл игрока по координатам
	int playerTileX;
	/**
	 * The player's pixel position is playerTileX * tileWidth + playerOffsetX. movePlayer normally
	 * keeps the offset below the tile size, but at the far map edge it sets the offset to exactly
	 * one tile size on the last tile.
	 */
	int playerTileY;
	// Смещение игрока внутри тайла (пиксели)
	private int playerOffsetX;
	private int playerOffsetY;
	// Экранные координаты игрока
	private int playerScreenX;
	/**
	 * The player centre relative to the camera's top-left tile, computed in updateCamera. The
	 * camera's sub-tile offset is left out because paint applies it with Graphics.translate.
	 */
	private int playerScreenY;
	// Верхний левый тайл в координатах камеры
	int cameraTileX;
	/**
	 * The top-left visible tile. Drawing places cell (col, row) at (col - cameraTileX) * tileWidth
	 * and relies on the translate by -cameraOffsetX, -cameraOffsetY for the remaining pixels.
	 */
	int cameraTileY;
	// Суб-тайловая компенсация камеры (пиксели)
	private int cameraOffsetX;
	private int cameraOffsetY;
	// Размеры тайла в пикселях
	private int tileHeight;
	private int tileWidth;
	// Сколько тайлов помещается по размерам холста
	private int viewTilesX;
	/**
	 * Columns and rows to draw: the screen size divided by the tile size plus one, and one more
	 * while the map continues, so partly visible tiles at both edges are covered. paint still
	 * clamps the end index to the map size.
	 */
	private int viewTilesY;
	// Шаг движения игрока по горизонтали и вертикали
	private int horizontalStep;
	/**
	 * Pixels moved per movePlayer call. Both start at player.step and rise by player.speedBonus
	 * while the speed timer runs.
	 */
	private int verticalStep;
	/**
	 * Direction flags. keyPressed and keyRepeated clear all four before setting one, so the newest
	 * key replaces the previous direction, and keyReleased clears them. paint moves the player
	 * while any flag is set and uses the flags to choose the walk or idle animation.
	 */
	private boolean moveRight;
	private boolean moveLeft;
	private boolean moveUp;
	private boolean moveDown;
	/**
	 * Charge for the next shot. keyRepeated adds 2 for each repeat of key 3 at a cost of 20 fuel,
	 * and keyReleased adds 1 more, passes the total to the Walker as power and resets the charge
	 * to 0.
	 */
	private int shotPower;
	// Сохраненное право пинать бомбы
	private boolean kickRestore;
	/**
	 * Toggled by the left soft key or '#'. While it is true, paint skips every game update but
	 * keeps drawing, and select and up/down act on the menu instead of the game.
	 */
	private boolean menuOpen;
	// Текущий индекс интерактивной записи меню
	private int menuIndex;
	/**
	 * Gates the one-time updatePixels call that barrel bombs get on the first paint; rolling bombs
	 * get that call every frame in moveRollingBombs.
	 */
	private boolean initialized;
	/**
	 * Enemies spawned by applyBlast collect here and join level.opponentList and level.opponents
	 * only in mergeNewMonsters, so the opponents array is not replaced while applyBlast loops over
	 * it.
	 */
	private Vector newMonsters;
	/**
	 * Tiles near the player whose spikes value was 0. updateSpikeTiles advances each one by one
	 * step per frame and drops it when it reaches 6.
	 */
	private Vector spikeTiles;
	// Максимум здоровья
	private int maxHealth;
	// Максимум энергии (щита)
	private int maxEnergy;
	// Максимум топлива (для выстрелов)
	private int maxFuel;
	// Флаг конца игры (смерть или победа)
	private boolean gameEnded;
	// Массив тайл спрайтов фона
	private Image[][] floorImages;
	private Image[] wallImages;
	private Image[] pipeImages;
	private Image[] blastWallImages;
	private Image[] dangerImages;
	private Image[] detailImages;
	private Image[] tropImages;
	/**
	 * Taken from playerShadowImages[0] in the constructor and drawn under enemies. It holds
	 * whatever that slot contained at construction time, so images must be loaded before the
	 * screen is built.
	 */
	private Image shadowSprite;
	/**
	 * Menu item group 43. Entry 0 is shown when the level is done, entry 1 on game over, and entry
	 * 2 on a second line under either.
	 */
	private String[] pauseTexts;
	/**
	 * Menu item group 44, with two entries. menuIndex 0 resumes play, and 1 leaves to the main
	 * menu through handleMenuChoice(false, false).
	 */
	private String[] menuTexts;
	/**
	 * Pixel nudges {x, y} for enemy sprites: one row per enemy type, matching the six op folders,
	 * and one pair per direction. paint adds them to the sprite position and also subtracts a
	 * bobbing term from y.
	 */
	private int[][][] opponentOffsets;

	static {
		// Sizes every static image array from its name table or from a fixed count. loadImages
		// fills them later, so until then every slot is null.
		shadowImages = new Image[shadowNames.length];
		doorImages = new Image[2][doorNames.length];
		// Six enemy types times four directions, loaded from folders op1 to op6.
		opponentImages = new Image[6][directionNames.length];
		deathImages = new Image[deathNames.length];
		playerShadowImages = new Image[playerShadowNames.length];
		playerDeathImages = new Image[playerDeathNames.length];
		bombAnimImages = new Image[bombAnimNames.length];
		statusIcons = new Image[statusIconNames.length];
		// Eleven bar frames, loaded from 1.png to 11.png. A bar's index is 11 - 11 * value / max,
		// clamped to 10, so index 0 is used at full value and index 10 at zero.
		blueIndicators = new Image[11];
		greenIndicators = new Image[11];
		explosionImages = new Image[explosionNames.length];
		bonusImages = new Image[bonusNames.length];
		boomImages = new Image[boomNames.length];
		playerAnimImages = new Image[playerAnimNames.length][playerAnimNames[0].length];
		idleAnimImages = new Image[idleAnimNames.length][idleAnimNames[0].length];
		dangerImagesSet1 = new Image[dangerNames.length];
		detailImagesSet1 = new Image[5];
		tropImagesSet1 = new Image[10];
		blastWallImagesSet1 = new Image[blastWallNames.length];
		pipeImagesSet1 = new Image[pipeNames.length];
		floorImagesSet1 = new Image[floorNames.length][4];
		wallImagesSet1 = new Image[wallNames.length];
		dangerImagesSet2 = new Image[dangerNames.length];
		detailImagesSet2 = new Image[5];
		tropImagesSet2 = new Image[10];
		blastWallImagesSet2 = new Image[blastWallNames.length];
		pipeImagesSet2 = new Image[pipeNames.length];
		floorImagesSet2 = new Image[floorNames.length][4];
		wallImagesSet2 = new Image[wallNames.length];
		// Starts a ClearThread once, when the class is initialized.
		new ClearThread().start();
	}

	/**
	 * Конструктор создает игровое поле, выбирает набор тайлов
	 * и рассчитывает начальную позицию камеры.
	 */
	public GameScreen() {
		// Per-level lists: the spawn buffer for applyBlast and the tiles whose spikes are
		// animating.
		newMonsters = new Vector();
		spikeTiles = new Vector();
		String[][] menuSets = {
			Bomberman.getMenuItems(40),
			Bomberman.getMenuItems(41),
			Bomberman.getMenuItems(42)
		};
		pauseTexts = Bomberman.getMenuItems(43);
		menuTexts = Bomberman.getMenuItems(44);
		opponentOffsets = new int[][][]{
			{ {8,0}, {6,0}, {8,-1}, {7,0} },
			{ {6,-4}, {6,-4}, {6,-4}, {2,-2} },
			{ {6,-2}, {7,-2}, {6,-5}, {6,-2} },
			{ {6,0}, {2,1}, {4,-1}, {6,0} },
			{ {10,-3}, {1,-5}, {3,-4}, {7,-4} },
			{ {7,-3}, {3,-4}, {5,-4}, {7,-6} }
		};
		// Full-screen mode is switched on first so that the getHeight and getWidth calls below see
		// the full-screen size.
		setFullScreenMode(true);
		midlet = Bomberman.getMidlet();
		// These are shared references, so changes made here to the level and to player stats
		// (health, money, bonus timers, flags) are seen by the rest of the program.
		level = Bomberman.level;
		player = Bomberman.config.stats;
		fontRenderer = Bomberman.font;
		tileHeight = level.tileHeight;
		tileWidth = level.tileWidth;
		halfViewHeight = getHeight() / 2;
		halfViewWidth = getWidth() / 2;
		// Needs tileWidth, tileHeight and the half view sizes set above. It places the player on
		// the level's start cell and centres the view there.
		resetCameraTarget();
		this.shadowSprite = playerShadowImages[0];
		// Copies the static set images, so loadImages must have run before a GameScreen is built,
		// or the instance arrays hold nulls.
		this.selectImageSet(level.tileSet);
		this.horizontalStep = player.step;
		this.verticalStep = player.step;
		// Remembers the kick ability so handlePlayerDeath can restore it after a respawn. The kick
		// bonus sets it to true, and the kick timer's expiry clears it.
		kickRestore = player.canKick;
		// Every new level starts with all remote detonators available.
		player.detonatorsLeft = player.detonators;
		maxHealth = player.maxHealth;
		maxEnergy = player.maxEnergy;
		maxFuel = player.maxFuel;
		// adjust true derives the camera tile, the offset and the player's screen position from
		// the view centre just set, without any edge correction.
		updateCamera(true);
	}

	/**
	 * Ставит камеру на игрока с учетом границ карты.
	 */
	private void resetCameraTarget() {
		// Puts the player at the centre of the level's start cell.
		playerTileX = level.startColumn;
		playerTileY = level.startRow;
		playerOffsetX = tileWidth / 2;
		playerOffsetY = tileHeight / 2;
		int targetX;
		// Clamps so the right edge of the view stays on the map. With 16 px tiles, a 20-tile map
		// (320 px), half width 120 and the player at column 19 (19 * 16 + 8 = 312), 312 + 120
		// exceeds 320, so targetX becomes 200, which gives tile 12 and offset 8.
		if ((targetX = playerTileX * level.tileWidth + playerOffsetX) + halfViewWidth > level.width * level.tileWidth) {
			targetX = level.width * level.tileWidth - halfViewWidth;
		}
		// Applied after the right-edge clamp, so on a map narrower than the screen this clamp
		// wins. A 10-tile map (160 px) with half width 120 first gives 40 and then 120, which
		// keeps the view's left edge at 0.
		if (targetX - halfViewWidth < 0) {
			targetX = halfViewWidth;
		}
		targetTileX = targetX / level.tileWidth;
		targetOffsetX = targetX % level.tileWidth;
		int targetY;
		if ((targetY = playerTileY * level.tileHeight + playerOffsetY) + halfViewHeight > level.height * level.tileHeight) {
			targetY = level.height * level.tileHeight - halfViewHeight;
		}
		if (targetY - halfViewHeight < 0) {
			targetY = halfViewHeight;
		}
		targetTileY = targetY / level.tileHeight;
		targetOffsetY = targetY % level.tileHeight;
		// The view starts exactly on the target, so no scroll is pending after this call.
		viewTileX = targetTileX;
		viewTileY = targetTileY;
		viewOffsetX = targetOffsetX;
		viewOffsetY = targetOffsetY;
	}

	/**
	 * Выбирает набор тайлов уровня (1 — первый, иначе второй).
	 */
	private void selectImageSet(int set) {
		// Creates fresh arrays on each call and fills them by reference from the static sets.
		dangerImages = new Image[dangerNames.length];
		detailImages = new Image[5];
		tropImages = new Image[10];
		blastWallImages = new Image[blastWallNames.length];
		pipeImages = new Image[pipeNames.length];
		floorImages = new Image[floorNames.length][4];
		wallImages = new Image[wallNames.length];

		// A set value of 1 picks the first set; any other value picks the second.
		for (int i = 0; i < dangerImages.length; ++i) {
			dangerImages[i] = set == 1 ? dangerImagesSet1[i] : dangerImagesSet2[i];
		}
		// Loops from 1 to length and writes index i - 1, which covers the same 0 to length - 1
		// range as the other loops.
		for (int i = 1; i < detailImages.length + 1; ++i) {
			detailImages[i - 1] = set == 1 ? detailImagesSet1[i - 1] : detailImagesSet2[i - 1];
		}
		for (int i = 1; i < tropImages.length + 1; ++i) {
			tropImages[i - 1] = set == 1 ? tropImagesSet1[i - 1] : tropImagesSet2[i - 1];
		}
		for (int i = 0; i < blastWallImages.length; ++i) {
			blastWallImages[i] = set == 1 ? blastWallImagesSet1[i] : blastWallImagesSet2[i];
		}
		for (int i = 0; i < pipeImages.length; ++i) {
			pipeImages[i] = set == 1 ? pipeImagesSet1[i] : pipeImagesSet2[i];
		}
		for (int i = 0; i < floorImages.length; ++i) {
			for (int j = 0; j < floorImages[i].length; ++j) {
				floorImages[i][j] = set == 1 ? floorImagesSet1[i][j] : floorImagesSet2[i][j];
			}
		}
		for (int i = 0; i < wallImages.length; ++i) {
			wallImages[i] = set == 1 ? wallImagesSet1[i] : wallImagesSet2[i];
		}
	}

	/**
	 * Пересчитывает камеру и экранную позицию игрока. При adjust == false
	 * камера не выходит за пределы карты и следует за игроком.
	 */
	private void updateCamera(boolean adjust) {
		// Keeps the old camera so that a position which would leave the allowed area can be rolled
		// back.
		int savedTileX = this.cameraTileX;
		int savedOffsetX = cameraOffsetX;
		int savedTileY = this.cameraTileY;
		int savedOffsetY = cameraOffsetY;
		// The top-left world pixel is the view centre minus half the screen. A centre of 200 with
		// half width 120 and 16 px tiles gives 80, so cameraTileX is 5 and the offset is 0.
		int absX = viewTileX * level.tileWidth + viewOffsetX - halfViewWidth;
		int absY = viewTileY * level.tileHeight + viewOffsetY - halfViewHeight;
		this.cameraTileX = absX / level.tileWidth;
		this.cameraTileY = absY / level.tileHeight;
		// For a negative absX, Java's / and % round toward zero and give a negative remainder; the
		// outside test below catches that case.
		cameraOffsetX = absX % level.tileWidth;
		cameraOffsetY = absY % level.tileHeight;
		// One extra tile covers the partial tile at the edge, and one more is added if columns
		// remain to the right (or rows remain below).
		viewTilesX = getWidth() / level.tileWidth + 1;
		viewTilesY = getHeight() / level.tileHeight + 1;
		if (this.cameraTileX + viewTilesX < level.width) {
			viewTilesX++;
		}
		if (this.cameraTileY + viewTilesY < level.height) {
			viewTilesY++;
		}
		int outside = 0;
		int clampX = 1;
		int clampY = 1;
		// outside is set when the top-left corner lies outside the map's pixel area, or, in the
		// next four tests, when the player is within half a screen of a map edge on the axis of
		// level.facing.
		if (absX < 0 || absY < 0 || absX > level.width * level.tileWidth || absY > level.height * level.tileHeight) {
			outside = 1;
		}
		// Facings 1 and 3 are horizontal, so these tests use X; facings 0 and 2 use Y.
		if ((level.facing == 1 || level.facing == 3) && playerTileX * level.tileWidth + playerOffsetX < halfViewWidth) {
			outside = 1;
		}
		if ((level.facing == 2 || level.facing == 0) && playerTileY * level.tileHeight + playerOffsetY < halfViewHeight) {
			outside = 1;
		}
		if ((level.facing == 3 || level.facing == 1) && playerTileX * level.tileWidth + playerOffsetX > level.width * level.tileWidth - halfViewWidth) {
			outside = 1;
		}
		if ((level.facing == 0 || level.facing == 2) && playerTileY * level.tileHeight + playerOffsetY > level.height * level.tileHeight - halfViewHeight) {
			outside = 1;
		}
		// clampX and clampY stay 1 only while the player is at least half a screen from both edges
		// on that axis. In that case the view centre is locked to the player on that axis.
		if (playerTileX * level.tileWidth + playerOffsetX < halfViewWidth || playerTileX * level.tileWidth + playerOffsetX > level.width * level.tileWidth - halfViewWidth) {
			clampX = 0;
		}
		if (playerTileY * level.tileHeight + playerOffsetY < halfViewHeight || playerTileY * level.tileHeight + playerOffsetY > level.height * level.tileHeight - halfViewHeight) {
			clampY = 0;
		}
		// With adjust true (constructor, advanceScroll), the computed camera is kept as is.
		if (!adjust) {
			if (outside != 0) {
				this.cameraTileX = savedTileX;
				cameraOffsetX = savedOffsetX;
				this.cameraTileY = savedTileY;
				cameraOffsetY = savedOffsetY;
				// Rebuilds the view centre from the restored top-left corner so the next call
				// reproduces the same camera.
				int fixX = this.cameraTileX * level.tileWidth + cameraOffsetX + halfViewWidth;
				int fixY = this.cameraTileY * level.tileHeight + cameraOffsetY + halfViewHeight;
				viewTileX = fixX / level.tileWidth;
				viewTileY = fixY / level.tileHeight;
				viewOffsetX = fixX % level.tileWidth;
				viewOffsetY = fixY % level.tileHeight;
			}
			// Runs after any rollback, so on an axis away from the edges the centre still snaps to
			// the player. The camera computed earlier in this call used the older centre, so the
			// snap shows on the next call.
			if (clampX != 0) {
				viewTileX = playerTileX;
				viewOffsetX = playerOffsetX;
			}
			if (clampY != 0) {
				viewTileY = playerTileY;
				viewOffsetY = playerOffsetY;
			}
		}
		// The player's position relative to the camera tile. tileWidth and level.tileWidth hold
		// the same value, copied in the constructor.
		playerScreenX = (playerTileX - this.cameraTileX) * tileWidth + playerOffsetX;
		playerScreenY = (playerTileY - this.cameraTileY) * tileHeight + playerOffsetY;
	}

	/**
	 * Проверяет, может ли игрок получить новый удар (флаг hitReady),
	 * и запускает паузу неуязвимости.
	 */
	private static boolean takeHitFlag(PlayerState player) {
		// Only the first damage check in a cooldown gets true. It clears hitReady and sets a
		// 60-frame cooldown, which paint counts down and re-arms at 0. Bombs, spikes and enemy
		// contact share this flag, so when several sources land in one frame only one is applied.
		// Enemy shots in clearHitEffects do not use the flag.
		boolean hit = false;
		if (player.hitReady) {
			player.hitReady = false;
			hit = true;
			player.hitCooldown = 60;
		}
		return hit;
	}

	/**
	 * Открывает дверь, когда ключ подобран; на уровнях типа 2
	 * также нужно уничтожить всех врагов.
	 */
	private void checkLevelComplete() {
		// This method only ever opens the door; handleMenuChoice closes it again. It reads
		// Bomberman.config.stats, the same object the constructor stored in player.
		if (!level.doorOpen) {
			// Goal type 2 needs the key and no remaining opponents; every other goal type needs
			// only the key.
			if (level.goalType == 2) {
				if (Bomberman.config.stats.hasKey && level.opponents.length == 0) {
					level.doorOpen = true;
					return;
				}
			} else if (Bomberman.config.stats.hasKey) {
				level.doorOpen = true;
			}
		}
	}

	/**
	 * Вычисляет все клетки, затрагиваемые взрывом бомбы,
	 * с учетом стен и сохраняет результат в bomb.flames.
	 */
	private void computeBlastCells(Bomb bomb) {
		Vector blast;
		(blast = new Vector()).addElement(level.cells[bomb.column][bomb.row]);
		int leftCol = bomb.column;
		// Bomb.flameRange is static, so the range bonus applies to every bomb whose flames are
		// computed afterward. Barrels always reach 5 cells.
		int range = Bomb.flameRange;
		if (bomb.barrel) {
			range = 5;
		}
		for (int i = 0; i < range; ++i) {
			// In each direction, a wall or pipe stops the flame before that cell, while a
			// destructible block is included and then stops it. Example: with range 2, a bomb in
			// column 5 and a block in column 4, the left pass adds column 4 and stops. Steps past
			// the map edge add nothing and only use up the range.
			if (--leftCol >= 0) {
				if (level.cells[leftCol][bomb.row].wall != 0 || level.cells[leftCol][bomb.row].pipe != -1) {
					break;
				}
				blast.addElement(level.cells[leftCol][bomb.row]);
				if (level.cells[leftCol][bomb.row].block) {
					break;
				}
			}
		}

		// The rightward, downward and upward passes follow the same rules, so the flames are
		// ordered: own cell, left, right, down, up.
		int rightCol = bomb.column;
		for (int i = 0; i < range; ++i) {
			++rightCol;
			if (rightCol < level.width) {
				if (level.cells[rightCol][bomb.row].wall != 0 || level.cells[rightCol][bomb.row].pipe != -1) {
					break;
				}
				blast.addElement(level.cells[rightCol][bomb.row]);
				if (level.cells[rightCol][bomb.row].block) {
					break;
				}
			}
		}

		int downRow = bomb.row;
		for (int i = 0; i < range; ++i) {
			++downRow;
			if (downRow < level.height) {
				if (level.cells[bomb.column][downRow].wall != 0 || level.cells[bomb.column][downRow].pipe != -1) {
					break;
				}
				blast.addElement(level.cells[bomb.column][downRow]);
				if (level.cells[bomb.column][downRow].block) {
					break;
				}
			}
		}

		int upRow = bomb.row;
		for (int i = 0; i < range; ++i) {
			if (--upRow >= 0) {
				if (level.cells[bomb.column][upRow].wall != 0 || level.cells[bomb.column][upRow].pipe != -1) {
					break;
				}
				blast.addElement(level.cells[bomb.column][upRow]);
				if (level.cells[bomb.column][upRow].block) {
					break;
				}
			}
		}
		// Replaces any earlier list. moveRollingBombs calls this every frame, so the flames follow
		// a rolling bomb.
		bomb.flames = blast;
	}

	/**
	 * Добавляет врагов, появившихся при взрывах, в список уровня.
	 */
	private void mergeNewMonsters() {
		// Appends the new enemies in spawn order before the array is rebuilt.
		for (int i = 0; i < newMonsters.size(); ++i) {
			Enemy enemy = (Enemy) newMonsters.elementAt(i);
			level.opponentList.addElement(enemy);
		}
		// Rebuilds level.opponents from the list only when something was added; the result of
		// ResourceLoader.copyInto is cast back to Enemy[].
		if (newMonsters.size() != 0) {
			level.opponents = new Enemy[level.opponentList.size()];
			level.opponents = (Enemy[]) ResourceLoader.copyInto(level.opponents, level.opponentList);
		}
		// A new, empty buffer for the next blast phase.
		newMonsters = new Vector();
	}

	/**
	 * Применяет фазу взрыва: подрывает задетые бомбы, разрушает стены,
	 * выпускает врагов из клеток и наносит урон игроку и врагам.
	 * @param mode текущая фаза взрыва
	 */
	private void applyBlast(Bomb bomb, int mode) {
		Vector flames;
		// handled marks flame tiles already used in this call, so one tile cannot both break a
		// block and spawn an enemy from a bonus.
		boolean[] handled = new boolean[(flames = bomb.flames).size()];
		for (int i = 0; i < handled.length; ++i) {
			handled[i] = false;
		}
		// Chain reaction: any bomb standing on a flame tile, including this bomb on its own cell,
		// is triggered with ticks set to hitDuration so it skips the fuse animation. Its cell gets
		// a random overlay the first time. Remote bombs give their detonator back, capped at
		// player.detonators.
		for (int i = 0; i < level.bombList.size(); ++i) {
			Bomb other = (Bomb) level.bombList.elementAt(i);
			if (flames.indexOf(level.cells[other.column][other.row]) != -1) {
				if (level.cells[other.column][other.row].blastPicture == -1) {
					level.cells[other.column][other.row].blastPicture = ResourceLoader.randomIndex(3);
				}
				other.triggered = true;
				other.ticks = hitDuration;
				if (other.remote) {
					player.detonatorsLeft++;
				}
				if (player.detonatorsLeft > player.detonators) {
					player.detonatorsLeft = player.detonators;
				}
			}
		}

		for (int i = 0; i < flames.size(); ++i) {
			Tile tile;
			// Blocks break only in phase 0. A blockPicture of 0 or 1 removes the block, while 2 is
			// downgraded to 0 and needs a second blast.
			if ((tile = (Tile) flames.elementAt(i)).block && mode == 0 && !handled[i]) {
				if (tile.blockPicture == 0) {
					tile.block = false;
				}
				if (tile.blockPicture == 1) {
					tile.block = false;
				}
				if (tile.blockPicture == 2) {
					tile.blockPicture = 0;
				}
				handled[i] = true;
			}
			// Spikes in their final state 6 are removed by any blast phase.
			if (tile.spikes == 6) {
				tile.spikes = -1;
			}
			// In phase 0, a tile with a bonus that was not a block in this call loses the bonus
			// and spawns an Enemy(4) at the bomb's cell, buffered in newMonsters. A block tile
			// keeps its bonus, which becomes visible once the block is gone.
			if (mode == 0 && !handled[i] && tile.bonus != 0) {
				tile.bonus = 0;
				Enemy spawned = new Enemy(4);
				newMonsters.addElement(spawned);
				spawned.spawnColumn = bomb.column;
				spawned.spawnRow = bomb.row;
				spawned.tileX = spawned.spawnColumn;
				spawned.tileY = spawned.spawnRow;
				handled[i] = true;
			}
			// Energy absorbs bomb damage first, and any shortfall comes out of health. With energy
			// 5 and bombDamage 20, energy drops to -15, so health falls by 15 and energy becomes
			// 0. The hit flag is consumed even after damagePhases reaches 0.
			if (tile == level.cells[playerTileX][playerTileY] && takeHitFlag(player)) {
				if (player.energy > 0) {
					if (bomb.damagePhases > 0) {
						player.energy -= Bomberman.config.bombDamage;
					}
					if (player.energy < 0) {
						player.health += player.energy;
						player.energy = 0;
					}
				} else if (bomb.damagePhases > 0) {
					player.health -= Bomberman.config.bombDamage;
				}
			}
			// Enemies on a flame tile lose enemyBombDamage only in the call where damagePhases
			// equals 5. Because damagePhases only falls, that happens in at most one call per
			// bomb.
			for (int j = 0; j < level.opponents.length; ++j) {
				Enemy enemy = level.opponents[j];
				if (tile == level.cells[enemy.getCenterX()][enemy.getCenterY()] && bomb.damagePhases == 5) {
					enemy.hitPoints = (int) (enemy.hitPoints - Bomberman.config.enemyBombDamage);
				}
			}
		}
		// Counts down once per phase call and stops at 0.
		if (bomb.damagePhases > 0) {
			bomb.damagePhases--;
		}
	}

	/**
	 * Удаляет выстрелы врагов, попавшие в стену, бомбу или игрока;
	 * попадание в игрока наносит урон.
	 */
	private void clearHitEffects() {
		// Removes an enemy shot in three cases. If its tile is a block or wall, the shot just
		// disappears. If the tile holds a bomb, the bomb is triggered but still plays its fuse
		// animation. If it is the player's tile, health loses enemyShotDamage directly, bypassing
		// energy and the hit cooldown.
		for (int i = 0; i < level.opponents.length; ++i) {
			Enemy enemy = level.opponents[i];
			for (int j = 0; j < enemy.shots.size(); ++j) {
				Walker walker = (Walker) enemy.shots.elementAt(j);
				int clear = 0;
				Tile tile;
				if ((tile = level.cells[walker.tileX][walker.tileY]).block) {
					clear = 1;
				}
				if (tile.wall > 0) {
					clear = 1;
				}
				for (int k = 0; k < level.bombList.size(); ++k) {
					Bomb bomb = (Bomb) level.bombList.elementAt(k);
					if (tile == level.cells[bomb.column][bomb.row]) {
						bomb.triggered = true;
						clear = 1;
					}
				}
				if (tile == level.cells[playerTileX][playerTileY]) {
					player.health -= Bomberman.config.enemyShotDamage;
					clear = 1;
				}
				if (clear != 0) {
					enemy.shots.removeElementAt(j);
					// Steps back after a removal so the next shot, now at index j, is not skipped.
					--j;
				}
			}
		}
	}

	/**
	 * Сдвигает индексы слотов баффов, когда один из эффектов
	 * завершился, чтобы отображение оставалось компактным.
	 * @param slot индекс исчезнувшего слота
	 */
	private void shiftBonusSlots(int slot) {
		// Slots are 1-based and numbered in activation order, and every slot at or after the freed
		// one moves down, including the freed one. Example: with invisibility 1, speed 2 and
		// freeze 3, when speed ends, speed becomes 1, freeze 2, invisibility stays 1, and
		// slotCount goes from 3 to 2.
		if (player.invisibleSlot >= slot) {
			player.invisibleSlot--;
		}
		if (player.speedSlot >= slot) {
			player.speedSlot--;
		}
		if (player.freezeSlot >= slot) {
			player.freezeSlot--;
		}
		if (player.kickSlot >= slot) {
			player.kickSlot--;
		}
		player.slotCount--;
	}

	/**
	 * Занимает новый слот индикатора бонуса по типу, если эффект
	 * еще не активен.
	 */
	private void addBonusSlot(int index) {
		// Takes the next slot only while that effect's timer is still 0, so picking up the same
		// bonus again keeps its slot. Callers must call this before setting the timer.
		if (index == 0 && player.invisibleTimer == 0) {
			player.invisibleSlot = player.slotCount + 1;
			player.slotCount++;
		}
		if (index == 1 && player.speedTimer == 0) {
			player.speedSlot = player.slotCount + 1;
			player.slotCount++;
		}
		if (index == 2 && Enemy.freezeTimer == 0) {
			player.freezeSlot = player.slotCount + 1;
			player.slotCount++;
		}
		if (index == 3 && player.kickTimer == 0) {
			player.kickSlot = player.slotCount + 1;
			player.slotCount++;
		}
	}

	/**
	 * Двигает катящиеся бомбы и пересчитывает их зону взрыва.
	 */
	private void moveRollingBombs() {
		// Refreshes every bomb's pixel position, whether it is rolling or not.
		for (int i = 0; i < level.bombList.size(); ++i) {
			Bomb bomb;
			(bomb = (Bomb) level.bombList.elementAt(i)).updatePixels();
			if (bomb.rolling) {
				int stop = 0;
				// Direction 1 (right) adds rollStepX and carries whole tiles into tileX. Example:
				// with 16 px tiles, offsetX 12 and step 6 make 18, which is offset 2 on the next
				// tile. Past the last column the bomb is pinned at offset tileWidth of that column
				// and stops; a refusal from canDropBomb also stops it.
				if (bomb.rollDirection == 1) {
					int hitEdge = 0;
					int maxCol = bomb.level.width - 1;
					int newOffset = (bomb.offsetX + bomb.rollStepX) % bomb.tileWidth;
					int newTile;
					if ((newTile = bomb.tileX + (bomb.offsetX + bomb.rollStepX) / bomb.tileWidth) > maxCol) {
						hitEdge = 1;
					}
					if (bomb.level.canDropBomb(bomb, newTile, bomb.tileY)) {
						if (hitEdge == 0) {
							bomb.tileX = newTile;
							bomb.offsetX = newOffset;
						} else {
							bomb.offsetX = bomb.tileWidth;
							bomb.tileX = maxCol;
							stop = 1;
						}
					} else {
						stop = 1;
					}
				}
				// Direction 2 (down) mirrors the rightward case on the Y axis.
				if (bomb.rollDirection == 2) {
					int hitEdge = 0;
					int maxRow = bomb.level.height - 1;
					int newOffset = (bomb.offsetY + bomb.rollStepY) % bomb.tileHeight;
					int newTile;
					if ((newTile = bomb.tileY + (bomb.offsetY + bomb.rollStepY) / bomb.tileHeight) > maxRow) {
						hitEdge = 1;
					}
					if (bomb.level.canDropBomb(bomb, bomb.tileX, newTile)) {
						if (hitEdge == 0) {
							bomb.tileY = newTile;
							bomb.offsetY = newOffset;
						} else {
							bomb.offsetY = bomb.tileHeight;
							bomb.tileY = maxRow;
							stop = 1;
						}
					} else {
						stop = 1;
					}
				}
				// Direction 0 (up) adds 11 tiles before the % so the dividend stays positive.
				// Example: with 16 px tiles, offsetY 2 and step 6, (2 + 176 - 6) % 16 = 12, and
				// since 2 < 6 the bomb moves up by 6 / 16 + 1 = 1 tile. Above row 0 the bomb is
				// pinned at row 0, offset 0.
				if (bomb.rollDirection == 0) {
					int hitEdge = 0;
					int newOffset = (bomb.offsetY + 11 * bomb.tileHeight - bomb.rollStepY) % bomb.tileHeight;
					int newTileY = bomb.tileY;
					if (bomb.offsetY < bomb.rollStepY) {
						newTileY = bomb.tileY - bomb.rollStepY / bomb.tileHeight - 1;
					}
					if (newTileY < 0) {
						hitEdge = 1;
					}
					if (bomb.level.canDropBomb(bomb, bomb.tileX, newTileY)) {
						if (hitEdge == 0) {
							bomb.tileY = newTileY;
							bomb.offsetY = newOffset;
						} else {
							bomb.offsetY = 0;
							bomb.tileY = 0;
							stop = 1;
						}
					} else {
						stop = 1;
					}
				}
				// Direction 3 (left) mirrors the upward case on the X axis.
				if (bomb.rollDirection == 3) {
					int hitEdge = 0;
					int newOffset = (bomb.offsetX + 11 * bomb.tileWidth - bomb.rollStepX) % bomb.tileWidth;
					int newTileX = bomb.tileX;
					if (bomb.offsetX < bomb.rollStepX) {
						newTileX = bomb.tileX - bomb.rollStepX / bomb.tileWidth - 1;
					}
					if (newTileX < 0) {
						hitEdge = 1;
					}
					if (bomb.level.canDropBomb(bomb, newTileX, bomb.tileY)) {
						if (hitEdge == 0) {
							bomb.tileX = newTileX;
							bomb.offsetX = newOffset;
						} else {
							bomb.offsetX = 0;
							bomb.tileX = 0;
							stop = 1;
						}
					} else {
						stop = 1;
					}
				}
				// Blasts, shots and bomb placement compare against column and row, so these are
				// synced with the new tile here.
				bomb.updatePixels();
				bomb.column = bomb.tileX;
				bomb.row = bomb.tileY;
				if (stop != 0) {
					bomb.rolling = false;
				}
				// Recomputed every frame while the bomb rolls, so the blast area matches where it
				// finally stops.
				computeBlastCells(bomb);
			}
		}
	}

	/**
	 * Плавно перемещает область обзора к новому центру
	 * после смерти игрока.
	 */
	private void advanceScroll(boolean reset) {
		// Works in world pixels. On reset, the per-step delta is the distance divided by
		// scrollSteps with integer truncation: for example, 300 px over 30 steps is 10 px per
		// frame. The final resetCameraTarget call absorbs any remainder.
		int camX = viewTileX * level.tileWidth + viewOffsetX;
		int camY = viewTileY * level.tileHeight + viewOffsetY;
		int tgtX = targetTileX * level.tileWidth + targetOffsetX;
		int tgtY = targetTileY * level.tileHeight + targetOffsetY;
		if (reset) {
			int stepX = (tgtX - camX) / scrollSteps;
			int stepY = (tgtY - camY) / scrollSteps;
			scrollDx = stepX;
			scrollDy = stepY;
		}
		int nextX = camX + scrollDx;
		int nextY = camY + scrollDy;
		viewTileX = nextX / level.tileWidth;
		viewTileY = nextY / level.tileHeight;
		viewOffsetX = nextX % level.tileWidth;
		viewOffsetY = nextY % level.tileHeight;
		// When the counter reaches 0, the view snaps to the target, the death animation is reset
		// and the player is alive again.
		if (resetCounter > 0) {
			resetCounter--;
		}
		if (resetCounter == 0) {
			resetCameraTarget();
			deathFrame = 0;
			dead = false;
		}
		// Uses adjust true so edge clamping does not fight the scroll.
		updateCamera(true);
	}

	/**
	 * Обрабатывает смерть игрока и окончание уровня.
	 */
	private void handlePlayerDeath() {
		// Health at or below 0 starts the death animation. A life is taken only once paint has
		// advanced deathFrame to 16, and refilling health afterward keeps this block from running
		// again.
		if (player.health <= 0) {
			dead = true;
			if (deathFrame == 16) {
				player.lives--;
				if (player.lives > 0) {
					// Buffs end on respawn. Invisibility gives the enemies back their saved chase
					// flags, speed removes its bonus from both steps, and each buff frees its HUD
					// slot.
					if (player.invisibleTimer > 0) {
						player.invisibleTimer = 0;
						player.invisible = false;
						shiftBonusSlots(player.invisibleSlot);
						for (int i = 0; i < Bomberman.level.opponents.length; ++i) {
							Enemy enemy;
							(enemy = Bomberman.level.opponents[i]).chases = enemy.wasChasing;
						}
					}
					if (player.speedTimer > 0) {
						player.speedTimer = 0;
						horizontalStep -= player.speedBonus;
						verticalStep -= player.speedBonus;
						shiftBonusSlots(player.speedSlot);
					}
					// The freeze check sits inside the opponents loop, so it runs only when at
					// least one opponent exists, and it clears the timer on the first pass.
					for (int i = 0; i < Bomberman.level.opponents.length; ++i) {
						if (Enemy.freezeTimer > 0) {
							Enemy.freezeTimer = 0;
							shiftBonusSlots(player.freezeSlot);
						}
					}
					// The kick ability returns to its saved value. resetCounter then drives the
					// scroll back to the start over the following frames.
					player.canKick = kickRestore;
					resetCounter = scrollSteps;
					advanceScroll(true);
					player.health = maxHealth;
					player.energy = maxEnergy;
					player.fuel = maxFuel;
				} else {
					// With no lives left the game ends, and paint switches to the final screen.
					player.gameOver = true;
				}
			}
		}
		// Goal type 0 completes once every opponent is gone; this is checked every frame.
		if (level.goalType == 0 && level.opponents.length == 0) {
			player.levelDone = true;
		}
	}

	/**
	 * Удаляет погибших врагов, начисляет награду игроку
	 * и запускает анимацию смерти на их клетке.
	 */
	private void removeDeadEnemies() {
		// The first pass collects dead enemies, pays their reward and starts the death animation
		// on their tile. It stores their pixel position in the tile's offsetX and offsetY, which
		// the bonus drawing also reads.
		Vector killed = new Vector();
		int deadCount = 0;
		for (int i = 0; i < level.opponents.length; ++i) {
			Enemy enemy;
			if ((enemy = level.opponents[i]).hitPoints <= 0) {
				killed.addElement(enemy);
				++deadCount;
				player.money += enemy.reward;
				int tileX = enemy.tileX;
				int tileY = enemy.tileY;
				level.cells[tileX][tileY].deadEnemy = enemy.typeIndex;
				level.cells[tileX][tileY].deathFrame = 0;
				level.cells[tileX][tileY].offsetX = enemy.pixelX;
				level.cells[tileX][tileY].offsetY = enemy.pixelY;
			}
		}
		// The second pass rebuilds both the list and the array from the survivors, so later loops
		// see only live enemies.
		if (deadCount != 0) {
			Vector alive = new Vector();
			int length = level.opponents.length;
			for (int i = 0; i < length; ++i) {
				Enemy enemy = level.opponents[i];
				if (killed.indexOf(enemy) == -1) {
					alive.addElement(enemy);
				}
			}
			level.opponentList = alive;
			level.opponents = new Enemy[length - deadCount];
			level.opponents = (Enemy[]) ResourceLoader.copyInto(level.opponents, alive);
		}
	}

	/*
	 * Собирает 9 тайлов вокруг игрока и запоминает опасные клетки
	 * с нулевым таймером в spikeTiles.
	 */
	private void collectSpikeTiles() {
		try {
			// Gathers the 3x3 block of cells around the player, leaving null entries for cells off
			// the map.
			Tile[] around = new Tile[9];
			if (playerTileX > 0 && playerTileY > 0) {
				around[0] = level.cells[playerTileX - 1][playerTileY - 1];
			}
			if (playerTileY > 0) {
				around[1] = level.cells[playerTileX][playerTileY - 1];
			}
			if (playerTileX < level.width - 1 && playerTileY > 0) {
				around[2] = level.cells[playerTileX + 1][playerTileY - 1];
			}
			if (playerTileX > 0) {
				around[3] = level.cells[playerTileX - 1][playerTileY];
			}
			around[4] = level.cells[playerTileX][playerTileY];
			if (playerTileX < level.width - 1) {
				around[5] = level.cells[playerTileX + 1][playerTileY];
			}
			if (playerTileX > 0 && playerTileY < level.height - 1) {
				around[6] = level.cells[playerTileX - 1][playerTileY + 1];
			}
			if (playerTileY < level.height - 1) {
				around[7] = level.cells[playerTileX][playerTileY + 1];
			}
			if (playerTileX < level.width - 1 && playerTileY < level.height - 1) {
				around[8] = level.cells[playerTileX + 1][playerTileY + 1];
			}
			for (int i = 0; i < around.length; ++i) {
				// Adds each tile whose spikes value is 0, once only; updateSpikeTiles then
				// advances them.
				if (around[i] != null && around[i].spikes == 0 && spikeTiles.indexOf(around[i]) == -1) {
					spikeTiles.addElement(around[i]);
				}
			}
			return;
		} catch (Exception ex) {
			// Any exception, such as a player tile index off the map, just ends the scan for this
			// frame.
			return;
		}
	}

	/*
	 * Продвигает таймеры запомненных опасных клеток и удаляет
	 * из списка те, чья анимация закончилась.
	 */
	private void updateSpikeTiles() {
		// Each listed tile advances one step per frame: a tile at 0 reaches 6 after six frames and
		// is dropped, then stays at 6 until a blast sets it to -1. paint draws image spikes / 3,
		// so values 0 to 2 show image 0, 3 to 5 image 1, and 6 image 2.
		for (int i = 0; i < spikeTiles.size(); ++i) {
			Tile tile;
			if ((tile = (Tile) spikeTiles.elementAt(i)).spikes < 6) {
				tile.spikes++;
			}
			if (tile.spikes == 6) {
				// Decrements first so the loop revisits index i after the removal shifts the list.
				--i;
				spikeTiles.removeElement(tile);
			}
		}
	}

	/**
	 * Игровой кадр: обновление логики, отрисовка карты, персонажей
	 * и интерфейса; после конца игры — финальный экран.
	 */
	protected final void paint(Graphics graphics) {
		// Clears the whole screen every frame before drawing.
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		// lastStage is set when the level just finished is the last map.
		int lastStage = 0;
		if (this.player.levelDone && Bomberman.config.currentMap == Bomberman.config.mapCount) {
			lastStage = 1;
		}
		// Nothing in this class clears gameEnded, so once it is set every later paint shows only
		// the final screen.
		if (this.player.gameOver) {
			this.gameEnded = true;
		}
		if (this.player.levelDone && lastStage != 0) {
			this.gameEnded = true;
		}
		if (!gameEnded) {
			// A one-time pass over barrel bombs on the first frame.
			if (!initialized) {
				for (int i = 0; i < this.level.bombList.size(); ++i) {
					Bomb bomb;
					if ((bomb = (Bomb) this.level.bombList.elementAt(i)).barrel) {
						bomb.updatePixels();
					}
				}
				this.initialized = true;
			}
			// All the simulation below runs only while the level is in progress and the pause menu
			// is closed; drawing continues either way.
			if (!this.player.gameOver && !this.player.levelDone) {
				if (!menuOpen) {
					// hurt blocks movement and the animation until hurtTimer counts down to 0.
					if (this.player.hurtTimer == 0) {
						this.player.hurt = false;
					} else {
						this.player.hurtTimer--;
					}
					Tile tile;
					// Applies the bonus on the player's tile by its code and then clears it: 1
					// extra life, 2 invisibility, 3 full health, 4 speed, 5 money, 6 freeze, 7 one
					// more bomb, 8 kick, 9 longer flames.
					if ((tile = this.level.cells[this.playerTileX][this.playerTileY]).bonus != 0) {
						if (this.midlet.musicOn) {
							this.midlet.playBonus();
						}
						if (tile.bonus == 1) {
							this.player.lives++;
						}
						if (tile.bonus == 3) {
							this.player.health = this.maxHealth;
						}
						if (tile.bonus == 2) {
							// The slot is taken before the timer is set, because addBonusSlot
							// requires the timer to still be 0.
							this.addBonusSlot(0);
							this.player.invisibleTimer = this.player.invisibleDuration;
							this.player.invisible = true;
							// Invisibility saves each enemy's chase flag and turns chasing off;
							// the expiry at invisibleTimer 1, or a respawn, restores it. The calm
							// effect below uses the same saved field.
							for (int i = 0; i < Bomberman.level.opponents.length; ++i) {
								Enemy enemy;
								(enemy = Bomberman.level.opponents[i]).wasChasing = enemy.chases;
								enemy.chases = false;
							}
						}
						if (tile.bonus == 4) {
							this.addBonusSlot(1);
							// The speed bonus is added only when speed is not already active, so a
							// second pickup just restarts the timer.
							if (this.player.speedTimer == 0) {
								this.horizontalStep += this.player.speedBonus;
								this.verticalStep += this.player.speedBonus;
							}
							this.player.speedTimer = this.player.speedDuration;
						}
						if (tile.bonus == 5) {
							this.player.money += Bomberman.config.moneyBonus;
						}
						if (tile.bonus == 6) {
							this.addBonusSlot(2);
							// Freeze lasts 201 frames, and the HUD shows the remaining time
							// divided by 10.
							Enemy.freezeTimer = 201;
						}
						if (tile.bonus == 7) {
							this.player.extraBombs++;
						}
						if (tile.bonus == 8) {
							this.addBonusSlot(3);
							this.kickRestore = true;
							this.player.canKick = true;
							this.player.kickTimer = this.player.kickDuration;
						}
						if (tile.bonus == 9) {
							// Static and never reset here, so the longer range carries over to all
							// later bombs.
							Bomb.flameRange++;
						}
						tile.bonus = 0;
					}
					// Key pickup: setting keyX and keyY to -1 removes the key from the map.
					if (this.playerTileX == this.level.keyX && this.playerTileY == this.level.keyY) {
						if (this.midlet.musicOn) {
							this.midlet.playBonus();
						}
						this.player.hasKey = true;
						this.level.keyX = -1;
						this.level.keyY = -1;
					}
					// Any spike state other than -1 hurts, with energy absorbing the damage first
					// as it does for bombs. The shared hit cooldown limits this to about once per
					// 60 frames.
					if (tile.spikes != -1 && takeHitFlag(this.player)) {
						if (this.player.energy > 0) {
							this.player.energy -= Bomberman.config.spikeDamage;
							if (this.player.energy < 0) {
								this.player.health += this.player.energy;
								this.player.energy = 0;
							}
						} else {
							this.player.health -= Bomberman.config.spikeDamage;
						}
					}
					// Touching an enemy starts a calm period. Chase flags are saved only if
					// calmTimer was 0, so repeated contact restarts the timer without overwriting
					// the saved flags with false.
					for (int i = 0; i < this.level.opponents.length; ++i) {
						Enemy enemy = this.level.opponents[i];
						if (tile == this.level.cells[enemy.getCenterX()][enemy.getCenterY()]) {
							if (this.player.calmTimer == 0) {
								for (int j = 0; j < Bomberman.level.opponents.length; ++j) {
									Enemy other;
									(other = Bomberman.level.opponents[j]).wasChasing = other.chases;
									other.chases = false;
								}
							}
							this.player.calmTimer = this.player.calmDuration;
							if (takeHitFlag(this.player)) {
								if (this.player.energy > 0) {
									this.player.energy -= enemy.touchDamage;
									if (this.player.energy < 0) {
										this.player.health += this.player.energy;
										this.player.energy = 0;
									}
								} else {
									this.player.health -= enemy.touchDamage;
								}
							}
						}
					}
					// The cooldown counts down only while hitReady is false, and re-arms hitReady
					// at 0.
					if (!this.player.hitReady) {
						if (this.player.hitCooldown > 0) {
							this.player.hitCooldown--;
						}
						if (this.player.hitCooldown == 0) {
							this.player.hitReady = true;
						}
					}
					// A positive levelTimer ends the level when it reaches 0; a value of 0 means
					// no time limit.
					if (this.player.levelTimer > 0) {
						this.player.levelTimer--;
						if (this.player.levelTimer == 0) {
							this.player.levelDone = true;
						}
					}
					// The refuel counter runs up to PlayerState.refuelMax and then ends
					// refuelling.
					if (this.player.refuelling) {
						if (this.player.refuelCounter < PlayerState.refuelMax) {
							this.player.refuelCounter++;
						} else {
							this.player.refuelCounter = 0;
							this.player.refuelling = false;
						}
					}
					// Timers end on the frame they are at 1, which runs the expiry code exactly
					// once. The kick expiry also clears kickRestore, so a respawn will not give
					// kicking back.
					if (this.player.kickTimer == 1) {
						this.player.kickTimer = 0;
						this.kickRestore = false;
						this.player.canKick = false;
						this.shiftBonusSlots(this.player.kickSlot);
					} else if (this.player.kickTimer > 0) {
						this.player.kickTimer--;
					}
					// The speed expiry removes the bonus from both steps and frees its slot.
					if (this.player.speedTimer == 1) {
						this.player.speedTimer = 0;
						this.horizontalStep -= this.player.speedBonus;
						this.verticalStep -= this.player.speedBonus;
						this.shiftBonusSlots(this.player.speedSlot);
					} else if (this.player.speedTimer > 0) {
						this.player.speedTimer--;
					}
					// The invisibility expiry restores the saved chase flags.
					if (this.player.invisibleTimer == 1) {
						this.player.invisibleTimer = 0;
						this.player.invisible = false;
						this.shiftBonusSlots(this.player.invisibleSlot);
						for (int i = 0; i < Bomberman.level.opponents.length; ++i) {
							Enemy enemy;
							(enemy = Bomberman.level.opponents[i]).chases = enemy.wasChasing;
						}
					} else if (this.player.invisibleTimer > 0) {
						this.player.invisibleTimer--;
					}
					// The calm expiry also restores the saved chase flags.
					if (this.player.calmTimer == 1) {
						this.player.calmTimer = 0;
						for (int i = 0; i < Bomberman.level.opponents.length; ++i) {
							Enemy enemy;
							(enemy = Bomberman.level.opponents[i]).chases = enemy.wasChasing;
						}
					} else if (this.player.calmTimer > 0) {
						this.player.calmTimer--;
					}
					// Fuel regains 1 every second frame, since fuelDelay alternates between 0 and
					// 1; energy regains 1 every frame.
					if (this.player.fuel < this.maxFuel) {
						if (this.fuelDelay == 1) {
							this.player.fuel++;
							this.fuelDelay = 0;
						} else {
							this.fuelDelay++;
						}
					}
					if (this.player.energy < this.maxEnergy) {
						this.player.energy++;
					}
					// Ordinary bombs count fuse up from a negative value and trigger at 0, while
					// remote bombs and barrels wait for key 9, a shot or another blast. Triggering
					// marks the bomb exploded and computes its flames, and the fuse animation then
					// runs in the drawing pass until ticks reaches hitDuration.
					for (int i = 0; i < this.level.bombList.size(); ++i) {
						Bomb bomb;
						if (!(bomb = (Bomb) this.level.bombList.elementAt(i)).exploded) {
							if (!bomb.remote && !bomb.barrel) {
								if (bomb.fuse < 0) {
									bomb.fuse++;
								} else {
									bomb.fuse = 0;
									bomb.triggered = true;
								}
							}
							if (bomb.triggered) {
								bomb.exploded = true;
								this.computeBlastCells(bomb);
							}
						} else if (bomb.ticks >= this.hitDuration) {
							if (bomb.blastTick == 0 && this.midlet.musicOn) {
								this.midlet.playExplode();
							}
							if (bomb.blastTick < Bomb.blastTicks) {
								bomb.blastTick++;
							} else {
								bomb.blastTick = 0;
								this.level.bombList.removeElementAt(i);
								--i;
							}
						}
					}
					// Movement is applied here inside paint, not in the key handlers. autoTurn is
					// re-armed each frame, so movePlayer may sidestep a corner once per frame.
					if (!this.player.hurt && !dead) {
						autoTurn = true;
						if (this.moveRight) {
							this.movePlayer(1);
						}
						if (this.moveDown) {
							this.movePlayer(2);
						}
						if (this.moveUp) {
							this.movePlayer(0);
						}
						if (this.moveLeft) {
							this.movePlayer(3);
						}
					}
					// Frees the freeze HUD slot on the frame the shared freeze timer reaches 0.
					if (Enemy.freezeTimer > 0 && --Enemy.freezeTimer == 0) {
						this.shiftBonusSlots(this.player.freezeSlot);
					}
					// Screen positions are refreshed for every enemy each frame, including frozen
					// or stunned ones.
					for (int i = 0; i < this.level.opponents.length; ++i) {
						Enemy enemy;
						(enemy = this.level.opponents[i]).updateScreenPosition(this);
						// When an enemy's stun is about to end, the freeze slot is shifted as
						// well.
						if (enemy.stunTimer == 1) {
							this.shiftBonusSlots(this.player.freezeSlot);
						}
						if (enemy.stunTimer > 0) {
							--enemy.stunTimer;
						}
						// Only enemies that are neither frozen nor stunned act. Chasers that
						// canReach the player step toward them, others use their own move, and
						// shooters that canReach the player fire a new Walker on every such frame.
						if (Enemy.freezeTimer == 0 && enemy.stunTimer == 0) {
							enemy.board = Bomberman.level;
							enemy.tileSizeX = enemy.board.tileWidth;
							enemy.tileSizeY = enemy.board.tileHeight;
							if (enemy.chases && enemy.canReach(this)) {
								enemy.currentDir = enemy.directionToward(this, !enemy.blocked);
								enemy.blocked = enemy.tryMove(enemy.currentDir, this);
								enemy.direction = enemy.currentDir;
							} else {
								enemy.move(this);
							}
							if (enemy.shoots && enemy.canReach(this)) {
								Walker walker = new Walker(enemy.currentDir, this, enemy.board, enemy.tileSizeX, enemy.tileSizeY, enemy.pixelX, enemy.pixelY, enemy.tileX, enemy.tileY, true);
								enemy.shots.addElement(walker);
							}
						}
						// Shots whose advance returns true are dropped; removing by object and
						// then stepping j back keeps the scan aligned.
						if (enemy.shoots) {
							for (int j = 0; j < enemy.shots.size(); ++j) {
								Walker walker;
								if ((walker = (Walker) enemy.shots.elementAt(j)).advance()) {
									enemy.shots.removeElement(walker);
									--j;
								}
							}
						}
					}
					// Player shots advance before bombs roll and before collisions are tested.
					for (int i = 0; i < this.level.shots.size(); ++i) {
						Walker walker;
						if ((walker = (Walker) this.level.shots.elementAt(i)).advance()) {
							this.level.shots.removeElement(walker);
							--i;
						}
					}
					moveRollingBombs();
					// A block or wall stops a player shot unless the tile's blockPicture is 1,
					// which lets the shot pass. A bomb on the tile is triggered with its fuse
					// skipped. An enemy takes shotDamage * (power + 1): power 6 with shotDamage 10
					// deals 70 and, since power is above 5, also stuns the enemy.
					for (int i = 0; i < this.level.shots.size(); ++i) {
						Walker walker = (Walker) this.level.shots.elementAt(i);
						int hit = 0;
						Tile shotTile;
						if ((shotTile = this.level.cells[walker.getTileX()][walker.getTileY()]).block) {
							hit = 1;
						}
						if (shotTile.wall > 0) {
							hit = 1;
						}
						if (shotTile.blockPicture == 1) {
							hit = 0;
						}
						for (int j = 0; j < this.level.bombList.size(); ++j) {
							Bomb bomb = (Bomb) this.level.bombList.elementAt(j);
							if (shotTile == this.level.cells[bomb.column][bomb.row]) {
								bomb.triggered = true;
								bomb.ticks = this.hitDuration;
								hit = 1;
							}
						}
						for (int j = 0; j < this.level.opponents.length; ++j) {
							Enemy enemy = this.level.opponents[j];
							if (shotTile == this.level.cells[enemy.getCenterX()][enemy.getCenterY()]) {
								enemy.hitPoints -= Bomberman.config.shotDamage * (walker.power + 1);
								if (walker.power > 5) {
									enemy.stunTimer = Enemy.stunFrames;
								}
								hit = 1;
							}
						}
						if (hit != 0) {
							this.level.shots.removeElementAt(i);
							--i;
						}
					}
					// Resolution order: enemy shot hits, player death, removal of dead enemies,
					// spike tracking, then the door check.
					clearHitEffects();
					handlePlayerDeath();
					removeDeadEnemies();
					collectSpikeTiles();
					updateSpikeTiles();
					checkLevelComplete();
				}
				// The respawn scroll continues even while the pause menu is open.
				if (resetCounter > 0) {
					advanceScroll(false);
				}
			}
			// Shifts drawing by the camera's sub-tile offset so each cell can be placed at
			// whole-tile positions relative to cameraTileX and cameraTileY; the shift is undone
			// after the world is drawn.
			graphics.translate(-cameraOffsetX, -cameraOffsetY);
			Tile[][] cells = level.cells;
			int startX = this.cameraTileX;
			int startY = this.cameraTileY;
			int endX = this.cameraTileX + viewTilesX;
			int endY = this.cameraTileY + viewTilesY;
			// The end indices are clamped so partly visible edges never index past the map.
			if (endX > level.width) {
				endX = level.width;
			}
			if (endY > level.height) {
				endY = level.height;
			}
			// Per-cell layer order: floor, detail, decoration, wall, destructible block, pipe,
			// spikes, explosion overlay. Anchor 20 is Graphics.TOP | Graphics.LEFT.
			for (int col = startX; col < endX; ++col) {
				for (int row = startY; row < endY; ++row) {
					if (floorImages != null) {
						// The floor variant is picked once per cell and stored, so the pattern
						// stays stable between frames.
						if (cells[col][row].floorPicture == -1) {
							cells[col][row].floorPicture = ResourceLoader.randomIndex(4);
						}
						int floorIndex = cells[col][row].floorPicture;
						Image image;
						if ((image = floorImages[0][floorIndex]) != null) {
							graphics.drawImage(image, (col - this.cameraTileX) * tileWidth, (row - this.cameraTileY) * tileHeight, 20);
						}
					}
					int detailIndex;
					Image image;
					if (detailImages != null && (detailIndex = cells[col][row].detail) != -1 && (image = detailImages[detailIndex]) != null) {
						graphics.drawImage(image, (col - this.cameraTileX) * tileWidth, (row - this.cameraTileY) * tileHeight, 20);
					}
					int tropIndex;
					Image tropImage;
					if (tropImages != null && (tropIndex = cells[col][row].decoration) != -1 && (tropImage = tropImages[tropIndex]) != null) {
						graphics.drawImage(tropImage, (col - this.cameraTileX) * tileWidth, (row - this.cameraTileY) * tileHeight, 20);
					}
					if (wallImages != null) {
						int wallIndex = cells[col][row].wallPicture;
						// wallImages is indexed before the wall check, so wallPicture must be a
						// valid index on every cell, whether or not it is a wall.
						Image wallImage = wallImages[wallIndex];
						if (cells[col][row].wall != 0 && wallImage != null) {
							graphics.drawImage(wallImage, (col - this.cameraTileX) * tileWidth, (row - this.cameraTileY) * tileHeight, 20);
						}
						Image blastWallImage;
						// blockPicture selects the destructible block image, matching the three
						// blast-wall names.
						if (cells[col][row].block && (blastWallImage = blastWallImages[cells[col][row].blockPicture]) != null) {
							graphics.drawImage(blastWallImage, (col - this.cameraTileX) * tileWidth, (row - this.cameraTileY) * tileHeight, 20);
						}
					}
					int pipeIndex;
					Image pipeImage;
					if (pipeImages != null && (pipeIndex = cells[col][row].pipe) != -1 && (pipeImage = pipeImages[pipeIndex]) != null) {
						graphics.drawImage(pipeImage, (col - this.cameraTileX) * tileWidth, (row - this.cameraTileY) * tileHeight, 20);
					}
					int dangerIndex;
					Image dangerImage;
					// Spike values 0 to 6 map to images 0 to 2 via spikes / 3; -1 means no spikes.
					if (dangerImages != null && (dangerIndex = cells[col][row].spikes) != -1 && (dangerImage = dangerImages[dangerIndex / 3]) != null) {
						graphics.drawImage(dangerImage, (col - this.cameraTileX) * tileWidth, (row - this.cameraTileY) * tileHeight, 20);
					}
					if (explosionImages != null) {
						int explosionIndex = cells[col][row].blastPicture;
						Image explosionImage;
						if (cells[col][row].blastPicture != -1 && (explosionImage = explosionImages[explosionIndex]) != null) {
							graphics.drawImage(explosionImage, (col - this.cameraTileX) * tileWidth, (row - this.cameraTileY) * tileHeight, 20);
						}
					}
				}
			}
			// The door is drawn only when it is not under a block and lies within the camera's
			// tile range. Once it is open, doorFrame climbs to 9 and doorFrame / 3 plays frames 0
			// to 3. doorFacing 1 uses the door-down images shifted 10 px left; any other value
			// uses the door-right images shifted 10 px up.
			if (doorImages != null && (level.doorX != -1 || level.doorY != -1) && !cells[level.doorX][level.doorY].block
					&& level.doorX >= this.cameraTileX && level.doorY >= this.cameraTileY && level.doorX <= this.cameraTileX + viewTilesX
					&& level.doorY <= this.cameraTileY + viewTilesY) {
				if (level.doorOpen && level.doorFrame < 9) {
					level.doorFrame++;
				}
				if (level.doorFacing == 1) {
					graphics.drawImage(doorImages[1][level.doorFrame / 3], (level.doorX - this.cameraTileX) * tileWidth - 10, (level.doorY - this.cameraTileY) * tileHeight, 20);
				} else {
					graphics.drawImage(doorImages[0][level.doorFrame / 3], (level.doorX - this.cameraTileX) * tileWidth, (level.doorY - this.cameraTileY) * tileHeight - 10, 20);
				}
			}
			// The second pass draws bonuses and the key above the first-pass layers. Only cells
			// that are not blocks draw them, so destructible blocks hide what lies beneath.
			for (int col = startX; col < endX; ++col) {
				for (int row = startY; row < endY; ++row) {
					if (!cells[col][row].block) {
						if (bonusImages != null) {
							int bonusIndex = cells[col][row].bonus;
							Image image;
							// The tile's offsetX and offsetY shift the bonus image;
							// removeDeadEnemies writes these values from an enemy's pixel
							// position.
							if (cells[col][row].bonus != 0 && (image = bonusImages[bonusIndex - 1]) != null) {
								graphics.drawImage(image, (col - this.cameraTileX) * tileWidth + cells[col][row].offsetX,
										(row - this.cameraTileY) * tileHeight + cells[col][row].offsetY, 20);
							}
						}
						if (keyImage != null && (level.keyX != -1 || level.keyY != -1) && !cells[level.keyX][level.keyY].block
								&& level.keyX >= this.cameraTileX && level.keyY >= this.cameraTileY && level.keyX <= this.cameraTileX + viewTilesX
								&& level.keyY <= this.cameraTileY + viewTilesY) {
							graphics.drawImage(keyImage, (level.keyX - this.cameraTileX) * tileWidth, (level.keyY - this.cameraTileY) * tileHeight, 20);
						}
					}
				}
			}
			// The third pass draws shadows on non-wall cells from the walls above (A), to the left
			// (L) and up-left (C): A+C gives 0, L+C gives 1, L only 2, A only 3, all three 4, C
			// only 5, and A+L draws 2 and 3 together. With no neighbouring wall, nothing is drawn.
			for (int col = startX; col < endX; ++col) {
				for (int row = startY; row < endY; ++row) {
					if (shadowImages != null) {
						if (col > 0 && row > 0 && cells[col][row].wall == 0) {
							Tile above = cells[col][row - 1];
							Tile left = cells[col - 1][row];
							Tile corner = cells[col - 1][row - 1];
							int shadowIndex = -1;
							if (above.wall > 0 && left.wall == 0 && corner.wall > 0) {
								shadowIndex = 0;
							}
							if (above.wall == 0 && left.wall > 0 && corner.wall > 0) {
								shadowIndex = 1;
							}
							if (above.wall == 0 && left.wall > 0 && corner.wall == 0) {
								shadowIndex = 2;
							}
							if (above.wall > 0 && left.wall == 0 && corner.wall == 0) {
								shadowIndex = 3;
							}
							if (above.wall > 0 && left.wall > 0 && corner.wall > 0) {
								shadowIndex = 4;
							}
							if (above.wall == 0 && left.wall == 0 && corner.wall > 0) {
								shadowIndex = 5;
							}
							if (above.wall > 0 && left.wall > 0 && corner.wall == 0) {
								shadowIndex = 6;
							}
							if (shadowIndex != -1) {
								if (shadowIndex != 6) {
									Image image;
									if ((image = shadowImages[shadowIndex]) != null) {
										graphics.drawImage(image, (col - this.cameraTileX) * tileWidth, (row - this.cameraTileY) * tileHeight, 20);
									}
								} else {
									Image image;
									if ((image = shadowImages[2]) != null) {
										graphics.drawImage(image, (col - this.cameraTileX) * tileWidth, (row - this.cameraTileY) * tileHeight, 20);
									}
									Image secondImage;
									if ((secondImage = shadowImages[3]) != null) {
										graphics.drawImage(secondImage, (col - this.cameraTileX) * tileWidth, (row - this.cameraTileY) * tileHeight, 20);
									}
								}
							}
						}
						Image image;
						// Column 0 has no left neighbours, so only a wall directly above is
						// checked, and shadow 0 is used.
						if (col == 0 && row > 0 && cells[col][row].wall == 0 && cells[col][row - 1].wall > 0 && (image = shadowImages[0]) != null) {
							graphics.drawImage(image, (col - this.cameraTileX) * tileWidth, (row - this.cameraTileY) * tileHeight, 20);
						}
					}
					// The enemy death animation runs here in the drawing pass, so it keeps playing
					// while the menu is open.
					if (cells[col][row].deadEnemy != -1) {
						Image image = deathImages[cells[col][row].deathFrame / 4];
						if (cells[col][row].deathFrame < 4 * (deathImages.length - 1)) {
							++cells[col][row].deathFrame;
						} else {
							cells[col][row].deadEnemy = -1;
						}
						if (image != null) {
							graphics.drawImage(image, (col - this.cameraTileX) * tileWidth, (row - this.cameraTileY) * tileHeight, 20);
						}
					}
				}
			}
			// Bombs are drawn centred on pixelX and pixelY.
			if (bombAnimImages != null) {
				Enumeration enumeration = level.bombList.elements();
				while (enumeration.hasMoreElements()) {
					Bomb bomb;
					if (!(bomb = (Bomb) enumeration.nextElement()).exploded) {
						Image image = bombAnimImages[0];
						if (bombAnimImages != null) {
							graphics.drawImage(image, bomb.pixelX - tileWidth / 2, bomb.pixelY - tileHeight / 2, 20);
						}
					} else if (bomb.ticks < hitDuration) {
						// The fuse animation plays between the trigger and the blast.
						Image image = bombAnimImages[bomb.ticks / 3 % 3];
						if (bombAnimImages != null) {
							graphics.drawImage(image, bomb.pixelX - tileWidth / 2, bomb.pixelY - tileHeight / 2, 20);
						}
					}
				}
			}
			// For each enemy, the code draws a shadow with a per-type offset, then the sprite with
			// its per-direction nudge minus |5 - animationFrame / 3| in y (animationFrame 6 lifts
			// it 3 px), then a health bar and the enemy's shots. Only the sprite is limited to
			// spawned enemies in view.
			for (int i = 0; i < level.opponents.length; ++i) {
				Enemy enemy = level.opponents[i];
				if (playerShadowImages[0] != null) {
					if (enemy.typeIndex == 0 || enemy.typeIndex == 1) {
						graphics.drawImage(shadowSprite, enemy.screenX - playerShadowImages[0].getWidth() / 2 + 10, enemy.screenY - playerShadowImages[0].getHeight() / 2 + 10, 20);
					}
					if (enemy.typeIndex == 2) {
						graphics.drawImage(shadowSprite, enemy.screenX - playerShadowImages[0].getWidth() / 2 + 12, enemy.screenY - playerShadowImages[0].getHeight() / 2 + 12, 20);
					}
					if (enemy.typeIndex == 3) {
						graphics.drawImage(shadowSprite, enemy.screenX - playerShadowImages[0].getWidth() / 2 + 12, enemy.screenY - playerShadowImages[0].getHeight() / 2 + 15, 20);
					}
					if (enemy.typeIndex == 4 || enemy.typeIndex == 5) {
						graphics.drawImage(shadowSprite, enemy.screenX - playerShadowImages[0].getWidth() / 2 + 12, enemy.screenY - playerShadowImages[0].getHeight() / 2 + 12, 20);
					}
				}
				Image sprite = opponentImages[enemy.typeIndex][enemy.currentDir];
				int spriteOffsetX = opponentOffsets[enemy.typeIndex][enemy.currentDir][0];
				int spriteOffsetY = opponentOffsets[enemy.typeIndex][enemy.currentDir][1] - Math.abs(5 - enemy.animationFrame / 3);
				if (sprite != null && enemy.spawnColumn != -1 && enemy.spawnRow != -1 && enemy.tileX >= this.cameraTileX && enemy.tileY >= this.cameraTileY
						&& enemy.tileX <= this.cameraTileX + viewTilesX && enemy.tileY <= this.cameraTileY + viewTilesY) {
					graphics.drawImage(sprite, enemy.screenX - tileWidth / 2 + spriteOffsetX, enemy.screenY - tileHeight / 2 + spriteOffsetY, 20);
				}
				int barX = enemy.screenX;
				int barY = enemy.screenY - 14 - Math.abs(5 - enemy.animationFrame / 3);
				int barIndex;
				// The health bar index is 11 - 11 * hp / max, clamped to 10. For example, hp 50 of
				// 100 gives 11 - 5 = 6, full health gives 0, and zero or negative health gives 10.
				if ((barIndex = 11 - 11 * enemy.hitPoints / enemy.maxHitPoints) < 0 || barIndex > 10) {
					barIndex = 10;
				}
				graphics.drawImage(greenIndicators[barIndex], barX, barY, 20);
				if (cannonImage != null) {
					for (int j = 0; j < enemy.shots.size(); ++j) {
						Walker walker = (Walker) enemy.shots.elementAt(j);
						graphics.drawImage(cannonImage, walker.pixelX - tileWidth / 2, walker.pixelY - tileHeight / 2, 20);
					}
				}
			}
			// A living player gets a blinking shadow, health and fuel bars 12 px left of and 32 px
			// above the centre, and then idle or walk frames with per-facing pixel nudges.
			if (!dead) {
				if (playerShadowImages != null) {
					Image playerImage = playerShadowImages[0];
					if (playerShadowImages != null) {
						playerImage = playerShadowImages[this.player.hitCooldown % 6 < 3 ? 0 : 1];
					}
					graphics.drawImage(playerImage, playerScreenX - playerImage.getWidth() / 2, playerScreenY - playerImage.getHeight() / 2, 20);
					int barX = playerScreenX - 12;
					int barY = playerScreenY - 32;
					int healthIndex;
					// Same bar formula as for enemies, using maxHealth; fuel uses maxFuel and the
					// blue bars, drawn 6 px lower.
					if ((healthIndex = 11 - 11 * this.player.health / maxHealth) < 0 || healthIndex > 10) {
						healthIndex = 10;
					}
					graphics.drawImage(greenIndicators[healthIndex], barX, barY, 20);
					int fuelIndex;
					if ((fuelIndex = 11 - 11 * this.player.fuel / maxFuel) < 0 || fuelIndex > 10) {
						fuelIndex = 10;
					}
					graphics.drawImage(blueIndicators[fuelIndex], barX, barY + 6, 20);
				}
				// With no direction held, the idle animation is shown.
				if (!moveUp && !moveRight && !moveDown && !moveLeft) {
					if (idleAnimImages != null) {
						int frame = 0;
						if (!menuOpen) {
							if (this.player.idleFrame < 7) {
								this.player.idleFrame++;
							} else {
								this.player.idleFrame = 0;
							}
							if (!this.player.hurt) {
								if (this.player.idleFrame < 4) {
									frame = 0;
								} else {
									frame = 1;
								}
							}
						}
						Image image = idleAnimImages[level.facing][frame];
						if (level.facing == 0 && image != null) {
							graphics.drawImage(image, playerScreenX - image.getWidth() / 2 - 1, playerScreenY - image.getHeight() / 2 - 11, 20);
						}
						if (level.facing == 1 && image != null) {
							graphics.drawImage(image, playerScreenX - image.getWidth() / 2 + 5, playerScreenY - image.getHeight() / 2 - 12, 20);
						}
						if (level.facing == 2 && image != null) {
							graphics.drawImage(image, playerScreenX - image.getWidth() / 2 - 1, playerScreenY - image.getHeight() / 2 - 10, 20);
						}
						if (level.facing == 3 && image != null) {
							graphics.drawImage(image, playerScreenX - image.getWidth() / 2 - 5, playerScreenY - image.getHeight() / 2 - 12, 20);
						}
					}
				} else if (playerAnimImages != null) {
					// The walk frame is read before it advances, and it advances only while the
					// player is not hurt and the menu is closed.
					Image image = playerAnimImages[level.facing][this.player.walkFrame];
					if (!this.player.hurt && !menuOpen) {
						if (this.player.walkFrame < 6) {
							this.player.walkFrame++;
						} else {
							this.player.walkFrame = 0;
						}
					}
					if (level.facing == 0 && image != null) {
						graphics.drawImage(image, playerScreenX - image.getWidth() / 2 - 1, playerScreenY - image.getHeight() / 2 - 10, 20);
					}
					if (level.facing == 1 && image != null) {
						graphics.drawImage(image, playerScreenX - image.getWidth() / 2 + 4, playerScreenY - image.getHeight() / 2 - 12, 20);
					}
					if (level.facing == 2 && image != null) {
						graphics.drawImage(image, playerScreenX - image.getWidth() / 2 - 1, playerScreenY - image.getHeight() / 2 - 10, 20);
					}
					if (level.facing == 3 && image != null) {
						graphics.drawImage(image, playerScreenX - image.getWidth() / 2 - 4, playerScreenY - image.getHeight() / 2 - 12, 20);
					}
				}
			} else {
				// A dead player shows playerDeathImages[deathFrame / 4] while deathFrame climbs to
				// 16; at 16, handlePlayerDeath takes the life on the next simulated frame.
				if (deathFrame < 16) {
					deathFrame++;
				}
				Image image;
				if ((image = playerDeathImages[deathFrame / 4]) != null) {
					graphics.drawImage(image, playerScreenX - image.getWidth() / 2, playerScreenY - image.getHeight() / 2 - 12, 20);
				}
			}
			// Explosion phases run here in the drawing pass, so they also progress while the menu
			// is open. After the fuse, frame = 10 * blastTick / Bomb.blastTicks - 2, and
			// applyBlast runs once per distinct frame value: frame 0 breaks blocks and spawns
			// enemies, and spawned enemies join the level at frame 4. For example, with blastTicks
			// 20, blastTick 4 gives frame 0.
			if (boomImages != null) {
				Enumeration enumeration = level.bombList.elements();
				while (enumeration.hasMoreElements()) {
					Bomb bomb;
					if ((bomb = (Bomb) enumeration.nextElement()).exploded) {
						if (bomb.ticks < hitDuration) {
							++bomb.ticks;
						} else {
							int frame = (boomImages.length + 5) * bomb.blastTick / Bomb.blastTicks - 2;
							if (bomb.lastFrame != frame) {
								applyBlast(bomb, frame);
							}
							if (frame == boomImages.length - 1) {
								mergeNewMonsters();
							}
							bomb.lastFrame = frame;
							// Flames are drawn from last to first. A negative frame is drawn as 0,
							// and frames above 5 step through the later images.
							for (int k = bomb.flames.size() - 1; k >= 0; --k) {
								Tile flameTile = (Tile) bomb.flames.elementAt(k);
								if (frame < 0) {
									frame = 0;
								}
								int boomIndex = 0;
								if (frame > 5) {
									boomIndex = frame - 5;
								}
								Image image;
								if ((image = boomImages[boomIndex]) != null) {
									graphics.drawImage(image, (flameTile.column - this.cameraTileX) * tileWidth, (flameTile.row - this.cameraTileY) * tileHeight, 20);
								}
							}
						}
					}
				}
			}
			// Draws the player's shots.
			if (cannonImage != null) {
				for (int i = 0; i < level.shots.size(); ++i) {
					Walker walker = (Walker) level.shots.elementAt(i);
					graphics.drawImage(cannonImage, walker.pixelX - tileWidth / 2, walker.pixelY - tileHeight / 2, 20);
				}
			}
			// Undoes the camera shift, then moves down 30 px for the buff list. Each active buff
			// shows its icon at y = (1 + 2 * slot) * tileHeight / 2, with its timer / 10 beside
			// it; for example, slot 2 with 16 px tiles sits at 30 + 40 = 70.
			graphics.translate(cameraOffsetX, cameraOffsetY);
			graphics.translate(0, 30);
			if (bonusImages != null) {
				Image invisibleIcon;
				if (this.player.invisibleTimer > 0 && (invisibleIcon = bonusImages[1]) != null) {
					graphics.drawImage(invisibleIcon, 5, (1 + 2 * this.player.invisibleSlot) * tileHeight / 2, 20);
					fontRenderer.drawText(new StringBuffer().append("").append(this.player.invisibleTimer / 10).toString(), graphics, 5 + tileWidth, (1 + 2 * this.player.invisibleSlot) * tileHeight / 2 + 14);
				}
				Image speedIcon;
				if (this.player.speedTimer > 0 && (speedIcon = bonusImages[3]) != null) {
					graphics.drawImage(speedIcon, 5, (1 + 2 * this.player.speedSlot) * tileHeight / 2, 20);
					fontRenderer.drawText(new StringBuffer().append("").append(this.player.speedTimer / 10).toString(), graphics, 5 + tileWidth, (1 + 2 * this.player.speedSlot) * tileHeight / 2 + 14);
				}
				Image freezeIcon;
				if (Enemy.freezeTimer > 0 && (freezeIcon = bonusImages[5]) != null) {
					graphics.drawImage(freezeIcon, 5, (1 + 2 * this.player.freezeSlot) * tileHeight / 2, 20);
					fontRenderer.drawText(new StringBuffer().append("").append(Enemy.freezeTimer / 10).toString(), graphics, 5 + tileWidth, (1 + 2 * this.player.freezeSlot) * tileHeight / 2 + 14);
				}
				Image kickIcon;
				if (this.player.kickTimer > 0 && (kickIcon = bonusImages[7]) != null) {
					graphics.drawImage(kickIcon, 5, (1 + 2 * this.player.kickSlot) * tileHeight / 2, 20);
					fontRenderer.drawText(new StringBuffer().append("").append(this.player.kickTimer / 10).toString(), graphics, 5 + tileWidth, (1 + 2 * this.player.kickSlot) * tileHeight / 2 + 14);
				}
			}
			// Fixed HUD: money right-aligned, the key icon when the key is held, and the four
			// status counters.
			graphics.translate(0, -30);
			graphics.setColor(0, 255, 0);
			fontRenderer.drawTextRightAligned(new StringBuffer().append("$ ").append(this.player.money).toString(), graphics, getWidth() - 5, 17);
			if (this.player.hasKey && keyImage != null) {
				graphics.drawImage(keyImage, getWidth() - level.tileWidth - 5, 20, 20);
			}
			if (statusIcons[0] != null) {
				graphics.drawImage(statusIcons[0], 5, 5, 20);
			}
			fontRenderer.drawText(new StringBuffer().append("").append(this.player.lives).toString(), graphics, 20, 14);
			if (statusIcons[1] != null) {
				graphics.drawImage(statusIcons[1], 5, 20, 20);
			}
			fontRenderer.drawText(new StringBuffer().append("").append(this.player.energy / 10).toString(), graphics, 20, 29);
			if (statusIcons[2] != null) {
				graphics.drawImage(statusIcons[2], 5, 35, 20);
			}
			fontRenderer.drawText(new StringBuffer().append("").append(this.player.fuel / 10).toString(), graphics, 20, 44);
			if (statusIcons[3] != null) {
				graphics.drawImage(statusIcons[3], 5, 50, 20);
			}
			fontRenderer.drawText(new StringBuffer().append("").append(this.player.health / 10).toString(), graphics, 20, 59);
			// End banner: pauseTexts[0] for a finished level or [1] for game over, with [2] below,
			// over a grey box sized to entry 2.
			if (this.player.levelDone || this.player.gameOver) {
				int textIndex = 0;
				if (this.player.gameOver) {
					textIndex = 1;
				}
				graphics.setColor(150, 150, 150);
				graphics.fillRect((getWidth() - fontRenderer.measureWidth(pauseTexts[textIndex])) / 2 + 2, getHeight() / 2 + 5 - 10, fontRenderer.measureWidth(pauseTexts[2]), 12);
				fontRenderer.drawText(pauseTexts[textIndex], graphics, (getWidth() - fontRenderer.measureWidth(pauseTexts[textIndex])) / 2, getHeight() / 2 - 12);
				fontRenderer.drawText(pauseTexts[2], graphics, (getWidth() - fontRenderer.measureWidth(pauseTexts[2])) / 2, getHeight() / 2 + 5);
			}
			// Pause menu: the grey highlight moves 17 px per menuIndex, behind one of the two
			// entries.
			if (menuOpen) {
				graphics.setColor(150, 150, 150);
				graphics.fillRect((getWidth() - fontRenderer.measureWidth(menuTexts[menuIndex])) / 2, getHeight() / 2 + 5 - 10 - 17 + menuIndex * 17, fontRenderer.measureWidth(menuTexts[menuIndex]), 12);
				fontRenderer.drawText(menuTexts[0], graphics, (getWidth() - fontRenderer.measureWidth(menuTexts[0])) / 2, getHeight() / 2 - 12);
				fontRenderer.drawText(menuTexts[1], graphics, (getWidth() - fontRenderer.measureWidth(menuTexts[1])) / 2, getHeight() / 2 + 5);
			}
			// The camera follows after drawing, so the new view appears on the next frame. It
			// stays put while the player is hurt or while the view scrolls after a death.
			if ((moveUp || moveRight || moveDown || moveLeft) && !this.player.hurt && resetCounter == 0) {
				updateCamera(false);
			}
		} else {
			// Final screen: the game over image, or the win image after the last map.
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, getWidth(), getHeight());
			if (lastStage == 0) {
				graphics.drawImage(gameOverImage, (getWidth() - gameOverImage.getWidth()) / 2, (getHeight() - gameOverImage.getHeight()) / 2, 20);
				return;
			}
			graphics.drawImage(winImage, (getWidth() - winImage.getWidth()) / 2, (getHeight() - winImage.getHeight()) / 2, 20);
		}
	}

	/**
	 * Двигает игрока в направлении direction (0 — вверх, 1 — вправо,
	 * 2 — вниз, 3 — влево); при упоре в угол пытается его обойти.
	 */
	private void movePlayer(int direction) {
		// The facing changes even when the move is blocked, so the sprite turns toward the pressed
		// direction.
		level.facing = direction;
		int outOfRange = 0;
		// One code path serves both axes. sign is -1 for up and left, and vertical moves switch to
		// Y values with a 3 px look-ahead margin instead of 5.
		int sign = 1;
		int maxIndex = level.width - 1;
		int baseTile = this.playerTileX;
		int baseOffset = this.playerOffsetX;
		int tileSpan = tileWidth;
		int extent = horizontalStep;
		int margin = 5;
		if (direction == 0 || direction == 3) {
			sign = -1;
		}
		if (direction == 0 || direction == 2) {
			maxIndex = level.height - 1;
			baseTile = playerTileY;
			tileSpan = tileHeight;
			extent = verticalStep;
			baseOffset = playerOffsetY;
			margin = 3;
		}
		int startPos;
		int nextPos;
		// Example of a right move with 16 px tiles, tile 3, offset 8 and step 4: the start is 56
		// and the next position 60, which is tile 3, offset 12. The look-ahead 56 + 9 = 65 falls
		// in tile 4, which moveResult checks.
		int nextOffset = (nextPos = (startPos = tileSpan * baseTile + baseOffset) + sign * extent) % tileSpan;
		int nextTile;
		// Division truncates toward zero, so a small negative nextPos still yields tile 0; the
		// farTile == 0 && nextPos < 5 test below blocks that case.
		if ((nextTile = nextPos / tileSpan) > maxIndex || nextTile < 0) {
			outOfRange = 1;
		}
		int farPos;
		int farTile = (farPos = startPos + sign * (extent + margin)) / tileSpan;
		int result;
		// moveResult gets the look-ahead cell and then the current cell. A negative result blocks
		// the move, and -2 also forbids sidestepping.
		if (direction != 1 && direction != 3) {
			result = level.moveResult(this.playerTileX, farTile, this.playerTileX, playerTileY);
		} else {
			result = level.moveResult(farTile, playerTileY, this.playerTileX, playerTileY);
		}
		int free;
		if (result < 0) {
			free = 0;
		} else {
			free = 1;
		}
		if (farTile == 0 && nextPos < 5) {
			free = 0;
		}
		// Corner assist. When a vertical move is blocked, a player in the right half of the tile
		// tries the diagonal cell to the right and steps right; otherwise the player tries the
		// left. Horizontal moves do the same with up or down, comparing playerOffsetY with half of
		// tileWidth. autoTurn is cleared so the recursive call cannot sidestep again.
		if (free == 0 && autoTurn && result != -2) {
			if (direction != 1 && direction != 3) {
				if (this.playerOffsetX > level.tileWidth / 2) {
					if (level.canMove(this.playerTileX + 1, playerTileY + sign, this.playerTileX, playerTileY)) {
						autoTurn = false;
						movePlayer(1);
						return;
					}
				} else if (level.canMove(this.playerTileX - 1, playerTileY + sign, this.playerTileX, playerTileY)) {
					autoTurn = false;
					movePlayer(3);
					return;
				}
			} else if (playerOffsetY > level.tileWidth / 2) {
				if (level.canMove(this.playerTileX + sign, playerTileY + 1, this.playerTileX, playerTileY)) {
					autoTurn = false;
					movePlayer(2);
					return;
				}
			} else if (level.canMove(this.playerTileX + sign, playerTileY - 1, this.playerTileX, playerTileY)) {
				autoTurn = false;
				movePlayer(0);
				return;
			}
		}
		// Out of range, the player is pinned to the edge: the last tile with offset tileSpan when
		// moving forward, or tile 0 with offset 0 when moving back. The view centre moves by the
		// same deltas, so the camera follows.
		if (free != 0) {
			int offsetDelta;
			int tileDelta;
			if (outOfRange == 0) {
				offsetDelta = nextOffset - baseOffset;
				tileDelta = nextTile - baseTile;
			} else if (sign > 0) {
				offsetDelta = tileSpan - baseOffset;
				tileDelta = maxIndex - baseTile;
			} else {
				offsetDelta = 0 - baseOffset;
				tileDelta = 0 - baseTile;
			}
			if (direction == 1 || direction == 3) {
				this.playerOffsetX += offsetDelta;
				this.playerTileX += tileDelta;
				viewTileX += tileDelta;
				viewOffsetX += offsetDelta;
				return;
			}
			playerOffsetY += offsetDelta;
			playerTileY += tileDelta;
			viewTileY += tileDelta;
			viewOffsetY += offsetDelta;
		}
	}

	/**
	 * Обрабатывает отпущенную клавишу: сбрасывает флаги движения,
	 * подрывает управляемую бомбу (9) и стреляет (3).
	 */
	public final void keyReleased(int key) {
		// Only the released direction's flag is cleared.
		if (midlet.isRightKey(key)) {
			this.moveRight = false;
		}
		if (midlet.isDownKey(key)) {
			this.moveDown = false;
		}
		if (midlet.isUpKey(key)) {
			this.moveUp = false;
		}
		if (midlet.isLeftKey(key)) {
			this.moveLeft = false;
		}
		// Key 9 sets off the first remote bomb in the list immediately (ticks = hitDuration skips
		// the fuse animation) and returns its detonator, capped at the maximum.
		if (key == KEY_NUM9) {
			for (int i = 0; i < level.bombList.size(); ++i) {
				Bomb bomb;
				if ((bomb = (Bomb) level.bombList.elementAt(i)).remote) {
					player.detonatorsLeft++;
					if (player.detonatorsLeft > player.detonators) {
						player.detonatorsLeft = player.detonators;
					}
					bomb.triggered = true;
					bomb.fuse = 0;
					bomb.ticks = hitDuration;
					break;
				}
			}
		}
		// Key 3 fires on release if at least 10 fuel remains, and the charge from keyRepeated plus
		// 1 becomes the shot's power. Example: two repeats charge 4 for 40 fuel, and the release
		// makes 5 for 10 more fuel, so the damage is 6 times shotDamage.
		if (key == KEY_NUM3 && player.fuel >= 10) {
			shotPower++;
			player.fuel -= 10;
			Walker walker;
			(walker = new Walker(level.facing, this, level, tileWidth, tileHeight, playerOffsetX, playerOffsetY, playerTileX, playerTileY, false)).power = shotPower;
			shotPower = 0;
			level.shots.addElement(walker);
			if (midlet.musicOn) {
				midlet.playShocker();
			}
		}
	}

	/**
	 * Основной обработчик нажатых клавиш: движение, меню паузы,
	 * установка бомбы и переход после конца уровня.
	 */
	public final void keyPressed(int key) {
		// All flags are cleared first, so the new key replaces any held direction.
		this.moveLeft = false;
		this.moveRight = false;
		this.moveUp = false;
		this.moveDown = false;
		if (midlet.isRightKey(key)) {
			this.moveRight = true;
		}
		// In the menu, up and down wrap menuIndex between its two entries.
		if (midlet.isDownKey(key)) {
			if (!menuOpen) {
				this.moveDown = true;
			} else if (menuIndex <= 0) {
				menuIndex++;
			} else {
				menuIndex = 0;
			}
		}
		if (midlet.isUpKey(key)) {
			if (!menuOpen) {
				this.moveUp = true;
			} else if (menuIndex > 0) {
				menuIndex--;
			} else {
				menuIndex = 1;
			}
		}
		if (midlet.isLeftKey(key)) {
			this.moveLeft = true;
		}
		// The left soft key or '#' toggles the pause menu.
		if (midlet.isSoftLeftKey(key) || key == KEY_POUND) {
			if (menuOpen) {
				menuOpen = false;
			} else {
				menuOpen = true;
			}
		}
		// The bomb limit counts only non-barrel bombs. With extraBombs 2, one barrel and one of
		// the player's own bombs, 2 > 1, so another bomb may be placed, but not on a cell that
		// already holds one. A remote bomb is placed while detonators remain.
		if (midlet.isSelectKey(key) && !player.levelDone && !player.gameOver) {
			if (!menuOpen) {
				int free = 1;
				int placed = 0;
				for (int i = 0; i < level.bombList.size(); ++i) {
					Bomb bomb;
					if ((bomb = (Bomb) level.bombList.elementAt(i)).barrel) {
						placed++;
					}
				}
				if (player.extraBombs > level.bombList.size() - placed) {
					for (int i = 0; i < level.bombList.size(); ++i) {
						Bomb bomb;
						if ((bomb = (Bomb) level.bombList.elementAt(i)).column == playerTileX && bomb.row == playerTileY) {
							free = 0;
						}
					}
					if (free != 0) {
						if (player.detonatorsLeft > 0) {
							player.detonatorsLeft--;
							Bomb.addBomb(playerTileX, playerTileY, true, level.bombList, player.canKick);
						} else {
							Bomb.addBomb(playerTileX, playerTileY, false, level.bombList, player.canKick);
						}
					}
				}
			} else {
				if (menuIndex == 0) {
					menuOpen = false;
				}
				if (menuIndex == 1) {
					handleMenuChoice(false, false);
				}
			}
		}
		// After a level end or game over, any key moves on: to the next stage if lives remain,
		// otherwise down the lost path.
		if (player.levelDone || player.gameOver) {
			boolean gameOver = true;
			if (player.lives > 0) {
				gameOver = false;
			}
			handleMenuChoice(true, gameOver);
		}
	}

	/**
	 * Завершает уровень:
	 * proceed=false — выход в главное меню;
	 * lost=false    — следующий уровень (магазин или финал);
	 * иначе         — выход в меню после проигрыша.
	 */
	private void handleMenuChoice(boolean proceed, boolean lost) {
		// proceed false returns to the main menu with gameState 0.
		if (!proceed) {
			player.levelDone = false;
			player.gameOver = false;
			player.hasKey = false;
			player.keyPicked = false;
			Bomberman.gameState = 0;
			midlet.showMenu();
		} else if (!lost) {
			// Advance: on the last map, gameState becomes 99 and the menu opens; otherwise
			// currentMap increments and the shop opens.
			int lastStage = 0;
			if (player.levelDone) {
				if (Bomberman.config.currentMap == Bomberman.config.mapCount) {
					lastStage = 1;
				}
				if (Bomberman.config.currentMap < Bomberman.config.mapCount) {
					++Bomberman.config.currentMap;
				}
			}
			player.levelDone = false;
			player.gameOver = false;
			player.hasKey = false;
			player.keyPicked = false;
			if (lastStage != 0) {
				Bomberman.gameState = 99;
				midlet.showMenu();
			} else {
				midlet.showShop();
			}
		} else {
			// Lost: gameState becomes 98, a CounterThread is started for this screen, and the menu
			// opens.
			player.levelDone = false;
			player.gameOver = false;
			player.hasKey = false;
			player.keyPicked = false;
			Bomberman.gameState = 98;
			new CounterThread(this).start();
			midlet.showMenu();
		}
		// Every path clears the death animation and closes the door for the next level.
		deathFrame = 0;
		dead = false;
		level.doorOpen = false;
		level.doorFrame = 0;
	}

	/**
	 * Обрабатывает удержание клавиши: движение и накопление
	 * силы выстрела (3).
	 */
	public final void keyRepeated(int key) {
		// Same direction handling as keyPressed, but without menu navigation.
		this.moveLeft = false;
		this.moveRight = false;
		this.moveUp = false;
		this.moveDown = false;
		if (midlet.isRightKey(key)) {
			this.moveRight = true;
		}
		if (midlet.isDownKey(key)) {
			this.moveDown = true;
		}
		if (midlet.isUpKey(key)) {
			this.moveUp = true;
		}
		if (midlet.isLeftKey(key)) {
			this.moveLeft = true;
		}
		// Holding key 3 charges 2 power for 20 fuel per repeat, while the charge is below twice
		// fuel / 10 and at least 30 fuel remains. For example, fuel 100 allows charging while
		// shotPower is under 20.
		if (key == KEY_NUM3 && shotPower < 2 * player.fuel / 10 && player.fuel >= 30) {
			shotPower += 2;
			player.fuel -= 20;
		}
	}

	/**
	 * Загружает все изображения игры.
	 */
	static void loadImages() {
		// Any exception ends loading at that point and leaves every later image null; the
		// System.gc calls between groups only request a collection.
		try {
			System.gc();
			for (int i = 0; i < shadowImages.length; i++) {
				shadowImages[i] = ResourceLoader.loadImage(new StringBuffer().append("/pics/gr1/shadow/").append(shadowNames[i]).append(".png").toString());
			}
			for (int i = 0; i < 4; i++) {
				// Door-down frames go to index 1 and door-right frames to index 0, matching
				// doorFacing 1 in paint.
				doorImages[1][i] = Image.createImage(new StringBuffer().append("/pics/door/door-down/").append(doorNames[i]).append(".png").toString());
				doorImages[0][i] = Image.createImage(new StringBuffer().append("/pics/door/door-right/").append(doorNames[i]).append(".png").toString());
			}
			System.gc();
			gameOverImage = Image.createImage("/gameover.png");
			gameOverGreenImage = Image.createImage("/gameover_green.png");
			winImage = Image.createImage("/win_game.png");
			introImage = Image.createImage("/intro.png");
			Image.createImage("/pics/menu/game_logo.png");
			Image.createImage("/start.png");
			System.gc();
			// Folders op1 to op6 hold the six enemy types, with one image per direction name.
			for (int i = 0; i < opponentImages.length; i++) {
				for (int j = 0; j < opponentImages[i].length; j++) {
					opponentImages[i][j] = Image.createImage(new StringBuffer()
							.append("/pics/opponent/op").append(i + 1).append("/").append(directionNames[j]).append(".png").toString());
				}
			}
			for (int i = 0; i < deathImages.length; i++) {
				deathImages[i] = Image.createImage(new StringBuffer().append("/pics/opponent/").append(deathNames[i]).append(".png").toString());
			}
			for (int i = 0; i < playerShadowImages.length; i++) {
				playerShadowImages[i] = Image.createImage(new StringBuffer().append("/pics/player/").append(playerShadowNames[i]).append(".png").toString());
			}
			for (int i = 0; i < playerDeathImages.length; i++) {
				playerDeathImages[i] = ResourceLoader.loadImage(new StringBuffer().append("/pics/playerAnimation/").append(playerDeathNames[i]).append(".png").toString());
			}
			for (int i = 0; i < bombAnimImages.length; i++) {
				bombAnimImages[i] = Image.createImage(new StringBuffer().append("/pics/upperLayer/").append(bombAnimNames[i]).append(".png").toString());
			}
			for (int i = 0; i < statusIcons.length; i++) {
				statusIcons[i] = Image.createImage(new StringBuffer().append("/pics/indicators/player/").append(statusIconNames[i]).append(".png").toString());
			}
			// Bar images numbered 1 to 11 fill indices 0 to 10.
			for (int i = 1; i < blueIndicators.length + 1; i++) {
				blueIndicators[i - 1] = Image.createImage(new StringBuffer().append("/pics/indicators/blue/").append(i).append(".png").toString());
			}
			for (int i = 1; i < greenIndicators.length + 1; i++) {
				greenIndicators[i - 1] = Image.createImage(new StringBuffer().append("/pics/indicators/green/").append(i).append(".png").toString());
			}
			for (int i = 0; i < explosionImages.length; i++) {
				explosionImages[i] = Image.createImage(new StringBuffer().append("/pics/upperLayer/").append(explosionNames[i]).append(".png").toString());
			}
			for (int i = 0; i < bonusImages.length; i++) {
				bonusImages[i] = Image.createImage(new StringBuffer().append("/pics/bonus/").append(bonusNames[i]).append(".png").toString());
			}
			for (int i = 0; i < boomImages.length; i++) {
				boomImages[i] = Image.createImage(new StringBuffer().append("/pics/upperLayer/").append(boomNames[i]).append(".png").toString());
			}
			for (int i = 0; i < playerAnimNames.length; i++) {
				for (int j = 0; j < playerAnimNames[i].length; j++) {
					playerAnimImages[i][j] = ResourceLoader.loadImage(new StringBuffer()
							.append("/pics/playerAnimation/").append(playerAnimNames[i][j]).append(".png").toString());
				}
			}
			for (int i = 0; i < idleAnimNames.length; i++) {
				for (int j = 0; j < idleAnimNames[i].length; j++) {
					idleAnimImages[i][j] = Image.createImage(new StringBuffer()
							.append("/pics/playerIdleAnimation/").append(idleAnimNames[i][j]).append(".png").toString());
				}
			}
			System.gc();
			keyImage = Image.createImage(new StringBuffer().append("/pics/upperLayer/").append(keyName).append(".png").toString());
			cannonImage = Image.createImage(new StringBuffer().append("/pics/upperLayer/").append(cannonName).append(".png").toString());
			System.gc();
			// The first tile set, from /pics/gr1, is used when tileSet is 1.
			for (int i = 0; i < dangerImagesSet1.length; i++) {
				dangerImagesSet1[i] = ResourceLoader.loadImage(new StringBuffer().append("/pics/gr1/danger/").append(dangerNames[i]).append(".png").toString());
			}
			for (int i = 1; i < detailImagesSet1.length + 1; i++) {
				detailImagesSet1[i - 1] = ResourceLoader.loadImage(new StringBuffer().append("/pics/gr1/details/").append(i).append(".png").toString());
			}
			for (int i = 1; i < tropImagesSet1.length + 1; i++) {
				tropImagesSet1[i - 1] = ResourceLoader.loadImage(new StringBuffer().append("/pics/gr1/trop/").append(i).append(".png").toString());
			}
			for (int i = 0; i < blastWallImagesSet1.length; i++) {
				blastWallImagesSet1[i] = ResourceLoader.loadImage(new StringBuffer().append("/pics/gr1/wall/").append(blastWallNames[i]).append(".png").toString());
			}
			for (int i = 0; i < pipeImagesSet1.length; i++) {
				pipeImagesSet1[i] = ResourceLoader.loadImage(new StringBuffer().append("/pics/gr1/pipe/").append(pipeNames[i]).append(".png").toString());
			}
			for (int i = 0; i < floorImagesSet1.length; i++) {
				for (int j = 0; j < floorImagesSet1[i].length; j++) {
					floorImagesSet1[i][j] = ResourceLoader.loadImage(new StringBuffer()
							.append("/pics/gr1/background/").append(floorNames[i][j]).append(".png").toString());
				}
			}
			for (int i = 0; i < wallImagesSet1.length; i++) {
				wallImagesSet1[i] = ResourceLoader.loadImage(new StringBuffer().append("/pics/gr1/wall/").append(wallNames[i]).append(".png").toString());
			}
			System.gc();
			// The second tile set, from /pics/gr2, is used for any other tileSet value.
			for (int i = 0; i < dangerImagesSet2.length; i++) {
				dangerImagesSet2[i] = ResourceLoader.loadImage(new StringBuffer().append("/pics/gr2/danger/").append(dangerNames[i]).append(".png").toString());
			}
			for (int i = 1; i < detailImagesSet2.length + 1; i++) {
				detailImagesSet2[i - 1] = ResourceLoader.loadImage(new StringBuffer().append("/pics/gr2/details/").append(i).append(".png").toString());
			}
			for (int i = 1; i < tropImagesSet2.length + 1; i++) {
				tropImagesSet2[i - 1] = ResourceLoader.loadImage(new StringBuffer().append("/pics/gr2/trop/").append(i).append(".png").toString());
			}
			for (int i = 0; i < blastWallImagesSet2.length; i++) {
				blastWallImagesSet2[i] = ResourceLoader.loadImage(new StringBuffer().append("/pics/gr2/wall/").append(blastWallNames[i]).append(".png").toString());
			}
			for (int i = 0; i < pipeImagesSet2.length; i++) {
				pipeImagesSet2[i] = ResourceLoader.loadImage(new StringBuffer().append("/pics/gr2/pipe/").append(pipeNames[i]).append(".png").toString());
			}
			for (int i = 0; i < floorImagesSet2.length; i++) {
				for (int j = 0; j < floorImagesSet2[i].length; j++) {
					floorImagesSet2[i][j] = ResourceLoader.loadImage(new StringBuffer()
							.append("/pics/gr2/background/").append(floorNames[i][j]).append(".png").toString());
				}
			}
			for (int i = 0; i < wallImagesSet2.length; i++) {
				wallImagesSet2[i] = ResourceLoader.loadImage(new StringBuffer().append("/pics/gr2/wall/").append(wallNames[i]).append(".png").toString());
			}
			System.gc();
			return;
		} catch (Exception e) {
			return;
		}
	}
}
