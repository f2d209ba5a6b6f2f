/**
 * Loads the game's tuning numbers and builds the shop. The constructor reads six enemy-type files
 * into Enemy.typeTable and 49 entries from a stats file, then spreads them over PlayerState,
 * static Bomb, Enemy and PlayerState fields, and this object's damage and price fields. It then
 * builds one ShopItem per item name from the loaded prices, so loadConfig must run before
 * createItems. loadMap later passes the map file numbered by currentMap to Level.load.
 */
public final class GameConfig {

    Bomberman game;
    private ResourceLoader loader;
    private Level level;
    PlayerState stats;
    int moneyBonus;
    int shotDamage;
    int enemyShotDamage;
    int bombDamage;
    float enemyBombDamage;
    private String[] itemNames = {
            "shoker", "bomb", "flame", "detonate", "health", "shield", "exta_life", "speed"
    };
    private String[] itemLabels = Bomberman.getMenuItems(2);
    private int[] itemPrices = {100, 200, 200, 1000, 200, 300, 1000, 1000};
    private int[] sellPrices = {50, 100, 100, 300, 200, 100, 200, 200};
    ShopItem[] items;
    int itemCount = 4;
    int extraCount = 4;
    int startLives = 4;
    int startBombs = 4;
    int currentMap = 1;
    int mapCount = 15;
    int savePrice;
    int spikeDamage;
    int smsReward = 50;

    public GameConfig(ResourceLoader loader, Level level) {
        this.loader = loader;
        this.level = level;
        this.game = Bomberman.getMidlet();
        loadConfig();
        createItems();
    }

    final void loadConfig() {
        this.stats = new PlayerState();
        // Six enemy types with seven numbers each: Level.load reads columns 0 to 2 as flags, 3 as
        // the step, and 4 to 6 as reward, touch damage and hit points.
        Enemy.typeTable = new int[6][7];
        for(int i = 0; i < 6; i++) {
            String[] lines = this.loader.readLines(new StringBuffer().append("/op/op").append(i + 1).append(".txt").toString(), true);
            // Each of /op/op1.txt to /op/op6.txt needs at least seven lines, each a number plus
            // one extra character that substring drops, so "12" followed by one character gives
            // 12.
            Enemy.typeTable[i][0] = Integer.parseInt(lines[0].substring(0, lines[0].length() - 1));
            Enemy.typeTable[i][1] = Integer.parseInt(lines[1].substring(0, lines[1].length() - 1));
            Enemy.typeTable[i][2] = Integer.parseInt(lines[2].substring(0, lines[2].length() - 1));
            Enemy.typeTable[i][3] = Integer.parseInt(lines[3].substring(0, lines[3].length() - 1));
            Enemy.typeTable[i][4] = Integer.parseInt(lines[4].substring(0, lines[4].length() - 1));
            Enemy.typeTable[i][5] = Integer.parseInt(lines[5].substring(0, lines[5].length() - 1));
            Enemy.typeTable[i][6] = Integer.parseInt(lines[6].substring(0, lines[6].length() - 1));
        }
        Bomb.globalX = 0;
        Bomb.blastTicks = 10;
        this.shotDamage = 10;
        this.enemyShotDamage = 10;
        PlayerState.maxBombs = 20;
        this.stats.canKick = false;
        this.currentMap = 1;
        int[] values = this.readStats();
        this.stats.extraBombs = values[0];
        this.stats.step = values[0];
        this.stats.fuel = values[0];
        this.stats.speedBonus = values[0];
        this.stats.health = values[0];
        this.stats.lives = values[0];
        this.stats.detonators = values[0];
        this.stats.energy = values[0];
        PlayerState.maxEnergy = values[0];
        Enemy.stunFrames = values[1];
        this.moneyBonus = values[2];
        this.stats.kickDuration = values[3];
        this.stats.extraBombs = values[4];
        this.stats.shieldHits = values[5];
        this.stats.step = values[6];
        this.stats.maxStep = values[7];
        this.stats.fuel = values[8];
        this.stats.speedBonus = values[10];
        this.stats.shieldCount = values[11];
        // Health, energy, their limits, and the bomb, spike and enemy-bomb damages are stored in
        // units of ten, so a stored 5 becomes 50.
        this.stats.health = values[12] * 10;
        this.stats.healthLimit = values[13] * 10;
        this.stats.lives = values[14];
        this.stats.maxLives = values[15];
        this.stats.detonators = values[16];
        this.stats.maxDetonators = values[17];
        this.stats.energy = values[18] * 10;
        this.stats.energyLimit = values[19] * 10;
        Bomb.startFlameRange = values[20];
        Bomb.maxFlameRange = values[21];
        // Buy and sell prices alternate from index 22: item i takes values[22 + 2i] and values[23
        // + 2i], so the eighth item (i = 7) ends at 37 and savePrice follows at 38.
        for(int i = 0; i < this.itemPrices.length; i++) {
            this.itemPrices[i] = values[22 + i * 2];
            this.sellPrices[i] = values[22 + i * 2 + 1];
        }
        this.savePrice = values[38];
        this.bombDamage = values[39] * 10;
        this.enemyBombDamage = values[40] * 10;
        Bomb.flameRange = Bomb.startFlameRange;
        MenuCanvas.smsCredits = 3;
        // These record the starting values after the stats-file overrides above; for example,
        // bombsStart ends up equal to values[4].
        this.stats.bombsStart = this.stats.extraBombs;
        this.stats.stepStart = this.stats.step;
        this.stats.maxFuel = this.stats.fuel;
        this.stats.speedBonusStart = this.stats.speedBonus;
        this.stats.detonatorStart = this.stats.detonators;
        this.stats.maxHealth = this.stats.health;
        this.stats.livesStart = this.stats.lives;
        this.stats.maxEnergy = this.stats.energy;
        this.stats.speedDuration = values[42];
        this.stats.invisibleDuration = values[41];
        this.stats.fuelLimit = values[43];
        this.stats.calmDuration = 101;
        this.spikeDamage = values[44] * 10;
        this.mapCount = values[45];
        this.smsReward = values[46];
    }

    // Each line has the form "name:value" followed by one trailing character
    private int[] readStats() {
        String[] lines;
        // The array is sized by the file's line count, but the loop parses exactly 49 entries, so
        // /op/op8.txt needs at least 49 lines; loadConfig uses indexes 0 to 46.
        int[] values = new int[(lines = this.loader.readLines("/op/op8.txt", true)).length];
        for(int i = 0; i < 49; i++) {
            String line;
            // Drops the last character, then keeps what follows the first colon, so "price:200"
            // plus one character gives 200. A line with no colon is parsed whole, because indexOf
            // returns -1.
            values[i] = Integer.parseInt((line = lines[i].substring(0, lines[i].length() - 1)).substring(line.indexOf(":") + 1, line.length()));
        }
        return values;
    }

    private void createItems() {
        // Labels and prices are matched to names by index, so itemLabels needs at least as many
        // entries as itemNames.
        this.items = new ShopItem[this.itemNames.length];
        for(int i = 0; i < this.items.length; i++) {
            this.items[i] = new ShopItem(this.itemLabels[i], this.itemNames[i], this.itemPrices[i], this.sellPrices[i]);
        }
    }

    final void loadMap() {
        // Map lines are read without the XOR step used for the /op files, and each line becomes
        // one of Level.load's tokens.
        int currentMap = this.currentMap;
        this.level.load(this.loader.readLines(new StringBuffer().append("/maps/map").append(currentMap).append(".map").toString(), false));
    }
}
