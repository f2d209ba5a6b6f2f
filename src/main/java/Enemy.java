/*
 * Enemy holds a position as a tile coordinate plus a pixel offset inside that tile, along with
 * per-type stats copied from the static typeTable by the index constructor. move keeps the current
 * direction until a step is blocked, then draws a new random one and calls tryMove. tryMove
 * advances by the step size, tests the target tile with board.canPlaceAt, clamps at board edges
 * and ends by refreshing screenX/screenY. canReach and directionToward use the hitbox-centred tile
 * to test a straight path to the player. tryMove reads board, which the shown code assigns only in
 * canReach.
 */
import java.util.Vector;

public final class Enemy {
  int               spawnColumn  = -1;
  int               spawnRow     = -1;
  int               typeIndex;
  int               tileX;
  int               tileY;
  int               pixelX;
  int               pixelY;
  int               hitPoints;
  int               maxHitPoints;
  boolean           passesBlocks;
  int               direction;
  boolean           blocked      = true;
  private int       stepX        = 3;
  private int       stepY        = 3;
  Level             board;
  int               tileSizeX;
  int               tileSizeY;
  int               screenX;
  int               screenY;
  boolean           chases;
  boolean           wasChasing;
  boolean           shoots;
  static int        freezeTimer;
  int               stunTimer;
  static int        stunFrames;
  int               currentDir;
  int               reward;
  int               touchDamage;
  static int[][]    typeTable;
  int               strength;
  /**
   * Rows are indexed by typeIndex, so the centre helpers accept type indexes 0 to 5 only. tryMove
   * uses column dir as that side's edge offset. The centres use (col1 - col3)/2 and (col2 -
   * col0)/2; for row 0 that is (18 - 0)/2 = 9 pixels across.
   */
  private int[][]   hitboxes     = {{4, 18, 14, 0}, {4, 18, 14, 0}, {6, 20, 16, 2}, {9, 20, 19, 2}, {6, 20, 16, 2},
      {6, 20, 16, 2}};
  int               animationFrame = 15;
  Vector            shots        = new Vector();

  Enemy() {}

  /**
   * typeTable must be filled before this runs. Columns 0 and 1 become flags that are true when
   * nonzero; column 2 is not read here.
   */
  Enemy(int index) {
    typeIndex = index;
    if (typeTable[typeIndex][0] == 0)
      passesBlocks = false;
    else
      passesBlocks = true;
    if (typeTable[typeIndex][1] == 0)
      shoots = false;
    else
      shoots = true;
    chases = true;
    setStep(typeTable[typeIndex][3]);
    reward = typeTable[typeIndex][4];
    touchDamage = typeTable[typeIndex][5];
    maxHitPoints = typeTable[typeIndex][6];
    hitPoints = maxHitPoints;
  }

  public final void setStep(int offset) {
    stepX        = offset;
    stepY        = offset;
  }

  // Directions: 0 = up, 1 = right, 2 = down, 3 = left.
  final int directionToward(GameScreen screen, boolean horizontalFirst) {
    // A tie between |dx| and |dy| always falls through to a vertical direction. With
    // horizontalFirst false, the smaller axis wins: dx=1, dy=4 gives 1 (right). A dx of 0 gives 3
    // (left) and a dy of 0 gives 0 (up).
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
    // With tileSizeX 24, pixelX 20 and row 0, (20 + 9)/24 = 1, so the centre lies one tile right
    // of tileX. A tile size of 0 returns tileX unchanged.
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
    int dir = directionToward(screen, true);
    int ok = 1;
    int hit = 0;
    // This repeats getCenterX/getCenterY without the zero guard, so it needs nonzero tile sizes.
    int nx = tileX + (pixelX + (hitboxes[typeIndex][1] - hitboxes[typeIndex][3]) / 2) / tileSizeX;
    int ny = tileY + (pixelY + (hitboxes[typeIndex][2] - hitboxes[typeIndex][0]) / 2) / tileSizeY;
    for (int step = 0; step < 5; step++) {
      if (dir == 0 && ny > 0)
        ny--;
      if (dir == 1 && nx < board.width - 1)
        nx++;
      // ny may reach board.height. The bounds test below then treats that cell as an obstacle.
      if (dir == 2 && ny < board.height)
        ny++;
      if (dir == 3 && nx > 0)
        nx--;
      int cell = 1;
      if (nx < board.width && nx >= 0 && ny < board.height && ny >= 0) {
        if (!Bomberman.config.stats.ghost) {
          // Each bomb under the enemy resets the flag, so only bombs listed after the last one
          // under the enemy block the path.
          for (int k = 0; k < board.bombList.size(); k++) {
            Bomb bomb;
            if ((bomb = (Bomb) board.bombList.elementAt(k)).tileX == nx
                && bomb.tileY == ny)
              cell = 0;
            if (tileX == bomb.tileX && tileY == bomb.tileY)
              cell = 1;
          }
        }
        // Blocks, walls and pipes override the bomb result.
        if (board.cells[nx][ny].block)
          cell = 0;
        if (board.cells[nx][ny].wall > 0)
          cell = 0;
        if (board.cells[nx][ny].pipe != -1)
          cell = 0;
      } else
        cell = 0;
      if (cell == 0) {
        ok = 0;
        break;
      }
      // The player counts as reached only on a passable cell within the five steps.
      if (screen.playerTileX == nx && screen.playerTileY == ny) {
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
      // blocked starts true, so the first move always picks a direction.
      direction = ResourceLoader.randomIndex(4);
      blocked = false;
    }
    currentDir = direction;
    blocked = tryMove(currentDir, screen);
  }

  final boolean tryMove(int dir, GameScreen screen) {
    blocked = false;
    // The frame cycles 0 to 29 only while moving sideways; vertical moves reset it to 15.
    if (dir != 1 && dir != 3)
      animationFrame = 15;
    else
      animationFrame = (animationFrame + 1) % 30;
    if (dir == 1) {
      int hit = 0;
      int limit = board.width - 1;
      int nx;
      // This finds the tile under the leading edge after the step. For tileSizeX 24, pixelX 20,
      // stepX 3 and offset 18, (41)/24 = 1, so the target is tileX + 1.
      if ((nx = tileX + (pixelX + stepX + hitboxes[typeIndex][dir])
          / tileSizeX) > limit)
        hit = 1;
      int ny = tileY + (pixelY + (hitboxes[typeIndex][2] - hitboxes[typeIndex][0]) / 2) / tileSizeY;
      if (board.canPlaceAt(nx, ny, tileX, tileY, passesBlocks)) {
        if (hit == 0) {
          // The carry moves overflow into tileX: pixelX 22 + 3 = 25 gives pixelX 1 and tileX + 1.
          int newPixelX = (pixelX + stepX) % tileSizeX;
          tileX += (pixelX + stepX) / tileSizeX;
          pixelX = newPixelX;
          // This snaps the other axis to 0 or a full tile, using an absolute 10-pixel threshold.
          if (pixelY <= 10)
            pixelY = 0;
          if (pixelY > 10)
            pixelY = tileSizeY;
        } else {
          // At the right edge, the enemy is parked on the last tile with a full-tile offset.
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
      if ((ny = tileY + (pixelY + stepY + hitboxes[typeIndex][dir])
          / tileSizeY) > limit)
        hit = 1;
      int nx = tileX + (pixelX + (hitboxes[typeIndex][1] - hitboxes[typeIndex][3]) / 2) / tileSizeX;
      if (board.canPlaceAt(nx, ny, tileX, tileY, passesBlocks)) {
        if (hit == 0) {
          int newPixelY = (pixelY + stepY) % tileSizeY;
          tileY += (pixelY + stepY) / tileSizeY;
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
      // The enemy crosses into the tile above only when the step exceeds the remaining offset.
      if (pixelY < stepY)
        ty = tileY - (stepY - hitboxes[typeIndex][dir]) / tileSizeY - 1;
      if (ty < 0)
        hit = 1;
      int nx = tileX + (pixelX + (hitboxes[typeIndex][1] - hitboxes[typeIndex][3]) / 2) / tileSizeX;
      if (board.canPlaceAt(nx, ty, tileX, tileY, passesBlocks)) {
        if (hit == 0) {
          // Adding 11 tiles keeps the operand of % non-negative. For tileSizeY 24, pixelY 1, stepY
          // 3: 262 % 24 = 22, and tileY drops by 1.
          int newPixelY = (pixelY + 11 * tileSizeY - stepY) % tileSizeY;
          int ty1 = tileY;
          if (pixelY < stepY)
            ty1 = tileY - stepY / tileSizeY - 1;
          tileY = ty1;
          pixelY = newPixelY;
          if (pixelX <= 10)
            pixelX = 0;
          if (pixelX > 10)
            pixelX = tileSizeX;
        } else {
          // At the top edge, the enemy is clamped to tile 0 with a zero offset.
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
      // This mirrors the upward case on the x axis.
      if (pixelX < stepX)
        tx = tileX - (stepX - hitboxes[typeIndex][dir]) / tileSizeX - 1;
      if (tx < 0)
        hit = 1;
      int ny = tileY + (pixelY + (hitboxes[typeIndex][2] - hitboxes[typeIndex][0]) / 2) / tileSizeY;
      if (board.canPlaceAt(tx, ny, tileX, tileY, passesBlocks)) {
        if (hit == 0) {
          // Here pixelX 2, stepX 3, tileSizeX 24 gives 263 % 24 = 23 and tileX - 1.
          int newPixelX = (pixelX + 11 * tileSizeX - stepX) % tileSizeX;
          int tx1 = tileX;
          if (pixelX < stepX)
            tx1 = tileX - stepX / tileSizeX - 1;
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
    // Runs even when blocked, so the screen coordinates always match the tile and pixel state.
    updateScreenPosition(screen);
    return blocked;
  }
}
