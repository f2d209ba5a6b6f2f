/*
 * Holds a bomb's grid cell and its roll and push state, which Level.canMove and Level.moveResult
 * update while kicking is enabled. Static fields such as flameRange and blastTicks are shared by
 * all bombs and set by GameConfig.loadConfig. A bomb's screen position comes from its tile, the
 * camera and a half-tile offset.
 */
import java.util.Vector;

public final class Bomb {

    int column;
    int row;
    int fuse;
    int damagePhases;
    int lastFrame;
    int blastTick;
    static int blastTicks;
    boolean remote;
    boolean triggered;
    static int globalX;
    static int flameRange;
    static int startFlameRange;
    static int maxFlameRange;
    boolean exploded;
    Vector flames;
    boolean rolling;
    int pushCount;
    int ticks;
    int offsetX;
    int offsetY;
    int tileX;
    int tileY;
    int rollStepX;
    int rollStepY;
    int pixelX;
    int pixelY;
    int rollDirection;
    Level level;
    int tileWidth;
    int tileHeight;
    boolean barrel;

    public Bomb(int column, int row, boolean remote, boolean kickable, boolean barrel) {
        this.rollStepX = 10;
        this.rollStepY = 10;
        this.damagePhases = 5;
        this.column = column;
        this.row = row;
        this.tileX = column;
        this.tileY = row;
        this.remote = remote;
        this.tileWidth = Bomberman.level.tileWidth;
        this.tileHeight = Bomberman.level.tileHeight;
        this.offsetX = this.tileWidth / 2;
        this.offsetY = this.tileHeight / 2;
        // Barrels built by Level.load skip this, so their pixelX and pixelY stay 0 until
        // updatePixels runs.
        if(!barrel) {
            this.updatePixels();
        }
        this.level = Bomberman.level;
        this.barrel = barrel;
    }

    static void addBomb(int column, int row, boolean remote, Vector bombs, boolean kickable) {
        bombs.addElement(new Bomb(column, row, remote, kickable, false));
    }

    final void updatePixels() {
        GameScreen screen = Bomberman.gameCanvas;
        // With 20-pixel tiles, tileX 7 and cameraTileX 2 give (7 - 2) * 20 + 10 = 110, the centre
        // of that tile on screen.
        this.pixelX = (this.tileX - screen.cameraTileX) * this.tileWidth + this.offsetX;
        this.pixelY = (this.tileY - screen.cameraTileY) * this.tileHeight + this.offsetY;
    }
}
