/**
 * Moves a point across the level in one of four directions, keeping its position as a tile plus a
 * pixel offset inside that tile. Direction 1 increases tileX, 2 increases tileY, 0 decreases tileY
 * and 3 decreases tileX. The constructor converts a spawn tile and offset into this form, shifting
 * it first unless fromEnemy is set. Each advance steps 18 pixels, asks Level.isClear about the
 * cell ahead using getTileX or getTileY for the cross axis, and recomputes the camera-relative
 * pixelX and pixelY.
 */
public final class Walker {

    private int offsetX;
    private int offsetY;
    int tileX;
    int tileY;
    /**
     * Each advance moves by this many pixels along its axis.
     */
    private int hitboxWidth = 18;
    private int hitboxHeight = 18;
    int pixelX;
    int pixelY;
    private int direction;
    private GameScreen screen;
    private Level level;
    private int tileWidth;
    private int tileHeight;
    int power = 1;
    private boolean fromEnemy;

    public Walker(int direction, GameScreen screen, Level level, int tileWidth, int tileHeight, int offsetX, int offsetY, int startTileX, int startTileY, boolean fromEnemy) {
        this.fromEnemy = fromEnemy;
        this.direction = direction;
        this.screen = screen;
        this.level = level;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        // With 20-pixel tiles, startTileX 3, offsetX 10 and direction 1 give 70 + 5 = 75, which
        // splits below into tileX 3 and offsetX 15.
        this.offsetX = startTileX * tileWidth + offsetX;
        this.offsetY = startTileY * tileHeight + offsetY;
        if(!fromEnemy) {
            switch(direction) {
                case 0:
                    this.offsetX += tileWidth / 4;
                    this.offsetY -= tileHeight / 2;
                    break;
                case 1:
                    this.offsetX += tileWidth / 4;
                    this.offsetY -= tileHeight / 4;
                    break;
                case 2:
                    this.offsetX -= tileWidth / 4;
                    this.offsetY -= tileHeight / 4;
                    break;
                case 3:
                    this.offsetX -= tileWidth / 4;
                    this.offsetY -= tileHeight * 3 / 4;
                    break;
                default:
                    break;
            }
        }
        this.tileX = this.offsetX / tileWidth;
        this.tileY = this.offsetY / tileHeight;
        this.offsetX %= tileWidth;
        this.offsetY %= tileHeight;
    }

    final int getTileX() {
        if(this.direction == 1 || this.direction == 3 || fromEnemy) {
            return this.tileX;
        }
        // Only vertical movers reach this. It undoes the quarter-tile shift the constructor
        // applied to x, and advance never changes offsetX in directions 0 and 2, so the column
        // tested is the spawn point's own column.
        int px = this.tileX * this.tileWidth + this.offsetX;
        switch(this.direction) {
            case 0:
                px -= this.tileWidth / 4;
                break;
            case 2:
                px += this.tileWidth / 4;
                break;
            default:
                break;
        }
        return px / this.tileWidth;
    }

    final int getTileY() {
        if(this.direction == 0 || this.direction == 2 || fromEnemy) {
            return this.tileY;
        }
        // For horizontal movers this adds back the quarter tile (direction 1) or three quarters
        // (direction 3) that the constructor took from y.
        int py = this.tileY * this.tileHeight + this.offsetY;
        switch(this.direction) {
            case 1:
                py += this.tileHeight / 4;
                break;
            case 3:
                py += 3 * this.tileHeight / 4;
                break;
            default:
                break;
        }
        return py / this.tileHeight;
    }

    final boolean advance() {
        boolean blocked = false;
        if(this.direction == 1) {
            int wrapped = 0;
            int limit = this.level.width - 1;
            int newOffsetX = (this.offsetX + this.hitboxWidth) % this.tileWidth;
            int newTileX;
            // From offsetX 15 with 20-pixel tiles, 33 / 20 = 1 moves one tile on and leaves offset
            // 13. A column past the last one fails isClear's bounds test, so the walker reports
            // blocked and does not move.
            if((newTileX = this.tileX + (this.offsetX + this.hitboxWidth) / this.tileWidth) > limit) {
                wrapped = 1;
            }
            if(this.level.isClear(newTileX, this.getTileY())) {
                if(wrapped == 0) {
                    this.tileX = newTileX;
                    this.offsetX = newOffsetX;
                } else {
                    this.offsetX = this.tileWidth - this.hitboxWidth;
                    this.tileX = limit;
                    blocked = true;
                }
            } else {
                blocked = true;
            }
        }
        if(this.direction == 2) {
            int wrapped = 0;
            int limit = this.level.height - 1;
            int newOffsetY = (this.offsetY + this.hitboxHeight) % this.tileHeight;
            int newTileY;
            if((newTileY = this.tileY + (this.offsetY + this.hitboxHeight) / this.tileHeight) > limit) {
                wrapped = 1;
            }
            if(this.level.isClear(this.getTileX(), newTileY)) {
                if(wrapped == 0) {
                    this.tileY = newTileY;
                    this.offsetY = newOffsetY;
                } else {
                    this.offsetY = this.tileHeight - this.hitboxHeight;
                    this.tileY = limit;
                    blocked = true;
                }
            } else {
                blocked = true;
            }
        }
        if(this.direction == 0) {
            int wrapped = 0;
            // Adding 11 tile heights keeps the dividend positive, because Java's % keeps the sign
            // of a negative left side. With 20-pixel tiles, offset 5 becomes (5 + 202) % 20 = 7
            // one row up, and offset 19 becomes 1 in the same row.
            int newOffsetY = (this.offsetY + 11 * this.tileHeight - this.hitboxHeight) % this.tileHeight;
            int nextTileY = this.tileY;
            // The row changes only when the offset is below the step. A row below 0 fails isClear,
            // so the walker reports blocked.
            if(this.offsetY < this.hitboxHeight) {
                nextTileY = this.tileY - this.hitboxHeight / this.tileHeight - 1;
            }
            if(nextTileY < 0) {
                wrapped = 1;
            }
            if(this.level.isClear(this.getTileX(), nextTileY)) {
                if(wrapped == 0) {
                    this.tileY = nextTileY;
                    this.offsetY = newOffsetY;
                } else {
                    this.offsetY = 0;
                    this.tileY = 0;
                    blocked = true;
                }
            } else {
                blocked = true;
            }
        }
        if(this.direction == 3) {
            int wrapped = 0;
            int newOffsetX = (this.offsetX + 11 * this.tileWidth - this.hitboxWidth) % this.tileWidth;
            int nextTileX = this.tileX;
            if(this.offsetX < this.hitboxWidth) {
                nextTileX = this.tileX - this.hitboxWidth / this.tileWidth - 1;
            }
            if(nextTileX < 0) {
                wrapped = 1;
            }
            if(this.level.isClear(nextTileX, this.getTileY())) {
                if(wrapped == 0) {
                    this.tileX = nextTileX;
                    this.offsetX = newOffsetX;
                } else {
                    this.offsetX = 0;
                    this.tileX = 0;
                    blocked = true;
                }
            } else {
                blocked = true;
            }
        }
        // The pixels are refreshed even when the walker is blocked, so they follow camera
        // movement.
        this.pixelX = (this.tileX - this.screen.cameraTileX) * this.tileWidth + this.offsetX;
        this.pixelY = (this.tileY - this.screen.cameraTileY) * this.tileHeight + this.offsetY;
        return blocked;
    }
}
