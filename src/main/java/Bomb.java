import java.util.Vector;

public final class Bomb {

    int column;
    int row;
    int fuse;
    int radius;
    int owner;
    int power;
    static int count;
    boolean isWall;
    boolean passable;
    static int globalX;
    static int globalY;
    static int globalZ;
    static int globalW;
    boolean exploded;
    Vector flames;
    boolean detonated;
    int timer;
    int ticks;
    int halfTileX;
    int halfTileY;
    int tileX;
    int tileY;
    int drawX;
    int drawY;
    int pixelX;
    int pixelY;
    int blastTime;
    Level level;
    int tileWidth;
    int tileHeight;
    boolean placed;

    public Bomb(int column, int row, boolean isWall, boolean passable, boolean placed) {
        this.drawX = 10;
        this.drawY = 10;
        this.radius = 5;
        this.column = column;
        this.row = row;
        this.tileX = column;
        this.tileY = row;
        this.isWall = isWall;
        this.tileWidth = Bomberman.level.tileWidth;
        this.tileHeight = Bomberman.level.tileHeight;
        this.halfTileX = this.tileWidth / 2;
        this.halfTileY = this.tileHeight / 2;
        if(!placed) {
            this.updatePixels();
        }
        this.level = Bomberman.level;
        this.placed = placed;
    }

    static void addBomb(int column, int row, boolean isWall, Vector bombs, boolean passable) {
        bombs.addElement(new Bomb(column, row, isWall, passable, false));
    }

    final void updatePixels() {
        GameScreen screen = Bomberman.gameCanvas;
        this.pixelX = (this.tileX - screen.cameraTileX) * this.tileWidth + this.halfTileX;
        this.pixelY = (this.tileY - screen.cameraTileY) * this.tileHeight + this.halfTileY;
    }
}
