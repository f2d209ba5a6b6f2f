import java.util.Vector;

public final class Enemy {
  int               lastCol      = -1;
  int               lastRow      = -1;
  int               typeIndex;
  int               tileX;
  int               tileY;
  int               pixelX;
  int               pixelY;
  int               savedSpeed;
  int               speed;
  boolean           solid;
  int               direction;
  boolean           blocked      = true;
  private int       offsetX      = 3;
  private int       offsetY      = 3;
  Level             board;
  int               tileSizeX;
  int               tileSizeY;
  int               screenX;
  int               screenY;
  boolean           active;
  boolean           flagC;
  boolean           flagB;
  static int        frameCounter;
  int               extraState;
  static int        updateCounter;
  int               currentDir;
  int               maxFrames;
  int               delay;
  static int[][]    typeTable;
  int               extra;
  private int[][]   hitboxes     = {{4, 18, 14, 0}, {4, 18, 14, 0}, {6, 20, 16, 2}, {9, 20, 19, 2}, {6, 20, 16, 2},
      {6, 20, 16, 2}};
  int               animationFrame = 15;
  Vector            trail        = new Vector();

  Enemy() {}

  Enemy(int index) {
    typeIndex = index;
    if (typeTable[typeIndex][0] == 0)
      solid = false;
    else
      solid = true;
    if (typeTable[typeIndex][1] == 0)
      flagB = false;
    else
      flagB = true;
    active = true;
    setOffset(typeTable[typeIndex][3]);
    maxFrames = typeTable[typeIndex][4];
    delay = typeTable[typeIndex][5];
    speed = typeTable[typeIndex][6];
    savedSpeed = speed;
  }

  public final void setOffset(int offset) {
    offsetX = offset;
    offsetY = offset;
  }

  // Directions: 0 = up, 1 = right, 2 = down, 3 = left.
  final int directionToward(GameScreen screen, boolean horizontalFirst) {
    int dx = screen.playerTileX - getCenterX();
    int dy = screen.playerTileY - getCenterY();
    int dir;
    if ((Math.abs(dx) > Math.abs(dy) && horizontalFirst)
        || (Math.abs(dx) < Math.abs(dy) && !horizontalFirst)) {
      if (dx > 0)
        dir = 1;
      else
        dir = 3;
    } else if (dy > 0)
      dir = 2;
    else
      dir = 0;
    return dir;
  }

  public final int getCenterX() {
    return tileX
        + (tileSizeX == 0 ? 0
            : (pixelX + (hitboxes[typeIndex][1] - hitboxes[typeIndex][3]) / 2) / tileSizeX);
  }

  public final int getCenterY() {
    return tileY
        + (tileSizeY == 0 ? 0
            : (pixelY + (hitboxes[typeIndex][2] - hitboxes[typeIndex][0]) / 2) / tileSizeY);
  }

  // Walks up to five tiles toward the player and reports whether the player is reached unobstructed.
  final boolean canReach(GameScreen screen) {
    this.board = Bomberman.level;
    GameScreen screen1 = screen;
    Enemy self = this;
    int dir = directionToward(screen1, true);
    int ok = 1;
    int hit = 0;
    int nx = tileX + (pixelX + (hitboxes[typeIndex][1] - hitboxes[typeIndex][3]) / 2) / tileSizeX;
    int ny = tileY + (pixelY + (hitboxes[typeIndex][2] - hitboxes[typeIndex][0]) / 2) / tileSizeY;
    for (int step = 0; step < 5; step++) {
      if (dir == 0 && ny > 0)
        ny--;
      if (dir == 1 && nx < board.width - 1)
        nx++;
      if (dir == 2 && ny < board.height)
        ny++;
      if (dir == 3 && nx > 0)
        nx--;
      Level board = this.board;
      int x0 = tileX;
      int y0 = tileY;
      int cx = x0;
      int cy = ny;
      int cz = nx;
      Level level = board;
      int cell = 1;
      if (cz < level.width && cz >= 0 && cy < level.height && cy >= 0) {
        if (!Bomberman.config.stats.ghost) {
          for (int k = 0; k < level.bombList.size(); k++) {
            Bomb bomb;
            if ((bomb = (Bomb) level.bombList.elementAt(k)).tileX == cz
                && bomb.tileY == cy)
              cell = 0;
            if (cx == bomb.tileX && y0 == bomb.tileY)
              cell = 1;
          }
        }
        if (level.cells[cz][cy].block)
          cell = 0;
        if (level.cells[cz][cy].wall > 0)
          cell = 0;
        if (level.cells[cz][cy].pipe != -1)
          cell = 0;
      } else
        cell = 0;
      if (cell == 0) {
        ok = 0;
        break;
      }
      if (screen1.playerTileX == nx && screen1.playerTileY == ny) {
        hit = 1;
        break;
      }
    }
    if (ok != 0 && hit != 0)
      return true;
    return false;
  }

  final void updateScreenPosition(GameScreen screen) {
    screenX = (tileX - screen.cameraTileX) * tileSizeX + pixelX;
    screenY = (tileY - screen.cameraTileY) * tileSizeY + pixelY;
  }

  final void move(GameScreen screen) {
    if (blocked) {
      direction = ResourceLoader.randomIndex(4);
      blocked = false;
    }
    currentDir = direction;
    blocked = tryMove(currentDir, screen);
  }

  final boolean tryMove(int dir, GameScreen screen) {
    blocked = false;
    if (dir != 1 && dir != 3)
      animationFrame = 15;
    else
      animationFrame = (animationFrame + 1) % 30;
    if (dir == 1) {
      int hit = 0;
      int limit = board.width - 1;
      int nx;
      if ((nx = tileX + (pixelX + offsetX + hitboxes[typeIndex][dir])
          / tileSizeX) > limit)
        hit = 1;
      int ny = tileY + (pixelY + (hitboxes[typeIndex][2] - hitboxes[typeIndex][0]) / 2) / tileSizeY;
      if (board.canPlaceAt(nx, ny, tileX, tileY, solid)) {
        if (hit == 0) {
          int newPixelX = (pixelX + offsetX) % tileSizeX;
          tileX += (pixelX + offsetX) / tileSizeX;
          pixelX = newPixelX;
          if (pixelY <= 10)
            pixelY = 0;
          if (pixelY > 10)
            pixelY = tileSizeY;
        } else {
          pixelX = tileSizeX;
          tileX = limit;
          blocked = true;
        }
      } else {
        blocked = true;
      }
    }
    if (dir == 2) {
      int hit = 0;
      int limit = board.height - 1;
      int ny;
      if ((ny = tileY + (pixelY + offsetY + hitboxes[typeIndex][dir])
          / tileSizeY) > limit)
        hit = 1;
      int nx = tileX + (pixelX + (hitboxes[typeIndex][1] - hitboxes[typeIndex][3]) / 2) / tileSizeX;
      if (board.canPlaceAt(nx, ny, tileX, tileY, solid)) {
        if (hit == 0) {
          int newPixelY = (pixelY + offsetY) % tileSizeY;
          tileY += (pixelY + offsetY) / tileSizeY;
          pixelY = newPixelY;
          if (pixelX <= 10)
            pixelX = 0;
          if (pixelX > 10)
            pixelX = tileSizeX;
        } else {
          pixelY = tileSizeY;
          tileY = limit;
          blocked = true;
        }
      } else {
        blocked = true;
      }
    }
    if (dir == 0) {
      int hit = 0;
      int ty = tileY;
      if (pixelY < offsetY)
        ty = tileY - (offsetY - hitboxes[typeIndex][dir]) / tileSizeY - 1;
      if (ty < 0)
        hit = 1;
      int nx = tileX + (pixelX + (hitboxes[typeIndex][1] - hitboxes[typeIndex][3]) / 2) / tileSizeX;
      if (board.canPlaceAt(nx, ty, tileX, tileY, solid)) {
        if (hit == 0) {
          int newPixelY = (pixelY + 11 * tileSizeY - offsetY) % tileSizeY;
          int ty1 = tileY;
          if (pixelY < offsetY)
            ty1 = tileY - offsetY / tileSizeY - 1;
          tileY = ty1;
          pixelY = newPixelY;
          if (pixelX <= 10)
            pixelX = 0;
          if (pixelX > 10)
            pixelX = tileSizeX;
        } else {
          pixelY = 0;
          tileY = 0;
          blocked = true;
        }
      } else {
        blocked = true;
      }
    }
    if (dir == 3) {
      int hit = 0;
      int tx = tileX;
      if (pixelX < offsetX)
        tx = tileX - (offsetX - hitboxes[typeIndex][dir]) / tileSizeX - 1;
      if (tx < 0)
        hit = 1;
      int ny = tileY + (pixelY + (hitboxes[typeIndex][2] - hitboxes[typeIndex][0]) / 2) / tileSizeY;
      if (board.canPlaceAt(tx, ny, tileX, tileY, solid)) {
        if (hit == 0) {
          int newPixelX = (pixelX + 11 * tileSizeX - offsetX) % tileSizeX;
          int tx1 = tileX;
          if (pixelX < offsetX)
            tx1 = tileX - offsetX / tileSizeX - 1;
          tileX = tx1;
          pixelX = newPixelX;
          if (pixelY <= 10)
            pixelY = 0;
          if (pixelY > 10)
            pixelY = tileSizeY;
        } else {
          pixelX = 0;
          tileX = 0;
          blocked = true;
        }
      } else {
        blocked = true;
      }
    }
    updateScreenPosition(screen);
    return blocked;
  }
}
