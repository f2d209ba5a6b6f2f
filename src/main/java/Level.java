/*
 * Holds the loaded map as a grid of Tile objects indexed [x][y], plus the bombs, shots and
 * opponents on it, and answers whether a cell can be entered, targeted or bombed. canMove and
 * moveResult share one rule set and two side effects: a blocked push against a bomb counts toward
 * kicking it, and stepping onto an open door sets the player's levelTimer. canPlaceAt, isClear and
 * canDropBomb each apply their own set of checks. load must run first, because it builds cells,
 * bombList and opponents from the map's tokens.
 */
import java.util.Vector;

public final class Level {

    int width;
    int height;
    Tile[][] cells;
    int startColumn;
    int startRow;
    int facing;
    Vector opponentList;
    Enemy[] opponents;
    private int[] spawn = new int[2];
    int goalType;
    int tileHeight = 20;
    int tileWidth = 20;
    int keyX = -1;
    int keyY = -1;
    int doorX = -1;
    int doorY = -1;
    int doorFacing;
    int tileSet;
    boolean doorOpen;
    int doorFrame;
    /**
     * load adds a barrel-flagged Bomb for each barrel tile, so barrels block movement through the
     * same bomb checks as bombs.
     */
    Vector bombList = new Vector();
    Vector shots = new Vector();

    /**
     * A mover at (fromX, fromY) may not enter (x, y) if it is out of range, or if it has a block,
     * a wall above 0, a pipe other than -1 or a closed door. Bombs also stop it, but only while
     * the ghost flag is off.
     */
    final boolean canMove(int x, int y, int fromX, int fromY) {
        boolean ok = true;
        if(x >= this.width || x < 0 || y >= this.height || y < 0) {
            ok = false;
        } else {
            if(!Bomberman.config.stats.ghost) {
                for(int idx = 0; idx < this.bombList.size(); idx++) {
                    Bomb bomb;
                    if((bomb = (Bomb)this.bombList.elementAt(idx)).column == x && bomb.row == y) {
                        ok = false;
                        if(Bomberman.config.stats.canKick) {
                            // Every call that runs into a bomb counts as one push while kicking is
                            // enabled. The tenth push starts the bomb rolling in this.facing and
                            // resets the count, so checking the same bomb twice in one step counts
                            // as two pushes.
                            if(++bomb.pushCount == 10) {
                                bomb.rolling = true;
                                bomb.rollDirection = this.facing;
                                bomb.pushCount = 0;
                            }
                        }
                        // The bomb already sits at (x, y), so this holds only when the target is
                        // the mover's own cell, such as a bomb it has just dropped. The tile
                        // checks that follow can still refuse the move.
                        if(fromX == bomb.column && fromY == bomb.row) {
                            ok = true;
                        }
                    }
                }
            }
            if(this.cells[x][y].block) {
                ok = false;
            }
            if(this.cells[x][y].wall > 0) {
                ok = false;
            }
            if(this.cells[x][y].pipe != -1) {
                ok = false;
            }
            if(x == this.doorX && y == this.doorY) {
                if(this.doorOpen) {
                    Bomberman.config.stats.levelTimer = 10;
                } else {
                    ok = false;
                }
            }
        }
        return ok;
    }

    /**
     * Runs the same tests, with the same side effects, as canMove. A bomb yields -2 even when the
     * cell also has a wall, because the tile checks only clear canMove and leave result alone.
     */
    final int moveResult(int x, int y, int fromX, int fromY) {
        int canMove = 1;
        int result = 0;
        if(x >= this.width || x < 0 || y >= this.height || y < 0) {
            canMove = 0;
        } else {
            if(!Bomberman.config.stats.ghost) {
                for(int idx = 0; idx < this.bombList.size(); idx++) {
                    Bomb bomb;
                    if((bomb = (Bomb)this.bombList.elementAt(idx)).column == x && bomb.row == y) {
                        canMove = 0;
                        result = -2;
                        if(Bomberman.config.stats.canKick) {
                            bomb.pushCount++;
                            if(bomb.pushCount == 10) {
                                bomb.rolling = true;
                                bomb.rollDirection = this.facing;
                                bomb.pushCount = 0;
                            }
                        }
                        if(fromX == bomb.column && fromY == bomb.row) {
                            canMove = 1;
                            result = 0;
                        }
                    }
                }
            }
            if(this.cells[x][y].block) {
                canMove = 0;
            }
            if(this.cells[x][y].wall > 0) {
                canMove = 0;
            }
            if(this.cells[x][y].pipe != -1) {
                canMove = 0;
            }
            if(x == this.doorX && y == this.doorY) {
                if(this.doorOpen) {
                    Bomberman.config.stats.levelTimer = 10;
                } else {
                    canMove = 0;
                }
            }
        }
        // -2 means a bomb blocks the cell, -1 any other obstacle, 0 free
        if(result != -2) {
            if(canMove != 0) {
                result = 0;
            } else {
                result = -1;
            }
        }
        return result;
    }

    /**
     * Column 0 and row 0 are rejected too, so only cells from 1 to width - 1 and 1 to height - 1
     * pass. Walls and pipes always block. ignoreBombs skips both the block flag and the bomb scan,
     * and no door or kick logic runs.
     */
    final boolean canPlaceAt(int x, int y, int fromX, int fromY, boolean ignoreBombs) {
        boolean ok = true;
        if(x >= this.width || x <= 0 || y >= this.height || y <= 0) {
            ok = false;
        } else {
            if(this.cells[x][y].wall > 0) {
                ok = false;
            }
            if(this.cells[x][y].pipe != -1) {
                ok = false;
            }
            if(!ignoreBombs) {
                if(this.cells[x][y].block) {
                    ok = false;
                }
                for(int idx = 0; idx < this.bombList.size(); idx++) {
                    Bomb bomb;
                    if((bomb = (Bomb)this.bombList.elementAt(idx)).column == x && bomb.row == y) {
                        ok = false;
                        if(fromX == bomb.column && fromY == bomb.row) {
                            ok = true;
                        }
                    }
                }
            }
        }
        return ok;
    }

    /**
     * Only bounds, walls and pipes are tested; block flags and bombs are ignored. Walker.advance
     * uses this check.
     */
    final boolean isClear(int x, int y) {
        boolean ok = true;
        if(x >= this.width || x < 0 || y >= this.height || y < 0) {
            ok = false;
        } else {
            if(this.cells[x][y].wall > 0) {
                ok = false;
            }
            // blockPicture 1 overrides the wall test, so a wall tile with that picture counts as
            // clear, but the pipe test after it still decides.
            if(this.cells[x][y].blockPicture == 1) {
                ok = true;
            }
            if(this.cells[x][y].pipe != -1) {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * The given bomb is skipped in the bomb scan, so a bomb already in bombList can test its own
     * cell. Any opponent standing on the cell refuses the drop.
     */
    final boolean canDropBomb(Bomb bomb, int x, int y) {
        boolean ok = true;
        if(x >= this.width || x < 0 || y >= this.height || y < 0) {
            ok = false;
        } else {
            if(this.cells[x][y].block) {
                ok = false;
            }
            if(this.cells[x][y].wall > 0) {
                ok = false;
            }
            if(this.cells[x][y].pipe != -1) {
                ok = false;
            }
            for(int idx = 0; idx < Bomberman.level.opponents.length; idx++) {
                Enemy enemy = Bomberman.level.opponents[idx];
                if(this.cells[x][y] == Bomberman.level.cells[enemy.tileX][enemy.tileY]) {
                    ok = false;
                }
            }
            for(int idx = 0; idx < this.bombList.size(); idx++) {
                Bomb b;
                if((b = (Bomb)this.bombList.elementAt(idx)).column == x && b.row == y && bomb != b) {
                    ok = false;
                }
            }
        }
        return ok;
    }

    final void load(String[] tokens) {
        // New lists are made first, so bombs and shots from the previous map are gone before
        // barrels are added below.
        this.bombList = new Vector();
        this.shots = new Vector();
        // Token 0 is skipped. Tokens 1 to 14 are the header: width, height, start column and row,
        // facing, goal type, two spawn numbers, key x and y, door x and y, door facing and tile
        // set.
        int idx = 1;
        this.width = Integer.parseInt(tokens[1]);
        idx++;
        this.height = Integer.parseInt(tokens[2]);
        idx++;
        this.startColumn = Integer.parseInt(tokens[3]);
        idx++;
        this.startRow = Integer.parseInt(tokens[4]);
        idx++;
        this.facing = Integer.parseInt(tokens[5]);
        idx++;
        this.goalType = Integer.parseInt(tokens[6]);
        idx++;
        this.spawn[0] = Integer.parseInt(tokens[7]);
        idx++;
        this.spawn[1] = Integer.parseInt(tokens[8]);
        idx++;
        this.keyX = Integer.parseInt(tokens[9]);
        idx++;
        this.keyY = Integer.parseInt(tokens[10]);
        idx++;
        this.doorX = Integer.parseInt(tokens[11]);
        idx++;
        this.doorY = Integer.parseInt(tokens[12]);
        idx++;
        this.doorFacing = Integer.parseInt(tokens[13]);
        idx++;
        this.tileSet = Integer.parseInt(tokens[14]);
        idx++;
        this.opponentList = new Vector();
        this.cells = new Tile[this.width][this.height];
        // idx is now 16. Each cell record takes 14 tokens: the first two are skipped and twelve
        // are read, so cell k's wall is token 17 + 14k and its barrel is 28 + 14k.
        idx++;
        for(int x = 0; x < this.width; x++) {
            for(int y = 0; y < this.height; y++) {
                this.cells[x][y] = new Tile(x, y);
                Tile tile = this.cells[x][y];
                idx++;
                tile.wall = Integer.parseInt(tokens[idx]);
                idx++;
                int blockFlag = Integer.parseInt(tokens[idx]);
                if(blockFlag == 1) {
                    tile.block = true;
                } else {
                    tile.block = false;
                }
                idx++;
                tile.bonus = Integer.parseInt(tokens[idx]);
                idx++;
                tile.detail = Integer.parseInt(tokens[idx]);
                idx++;
                tile.wallPicture = Integer.parseInt(tokens[idx]);
                idx++;
                tile.decoration = Integer.parseInt(tokens[idx]);
                idx++;
                tile.pipe = Integer.parseInt(tokens[idx]);
                idx++;
                tile.blockPicture = Integer.parseInt(tokens[idx]);
                idx++;
                tile.spikes = Integer.parseInt(tokens[idx]);
                // Any spike value other than -1 becomes 0, so the map only says whether spikes are
                // present.
                if(tile.spikes != -1) {
                    tile.spikes = 0;
                }
                idx++;
                tile.health = Integer.parseInt(tokens[idx]);
                idx++;
                tile.power = Integer.parseInt(tokens[idx]);
                idx++;
                tile.barrel = Integer.parseInt(tokens[idx]);
                idx++;
                if(tile.barrel == 1) {
                    Bomb bomb = new Bomb(x, y, false, false, true);
                    this.bombList.addElement(bomb);
                }
                idx++;
            }
        }
        idx++;
        this.opponentList = new Vector();
        // For n cells the opponent section is first checked at token 14n + 18. Each record takes 9
        // tokens: the checked token, then spawn column and row, with the type index at offset 5,
        // strength at offset 7 and the next check at offset 9.
        idx++;
        for(; !tokens[idx].equals("opponents end"); idx++) {
            Enemy enemy = new Enemy();
            this.opponentList.addElement(enemy);
            idx++;
            enemy.spawnColumn = Integer.parseInt(tokens[idx]);
            idx++;
            enemy.spawnRow = Integer.parseInt(tokens[idx]);
            idx++;
            int tmp = Integer.parseInt(tokens[idx]);
            idx++;
            tmp = Integer.parseInt(tokens[idx]);
            idx++;
            enemy.typeIndex = Integer.parseInt(tokens[idx]);
            idx++;
            enemy.tileX = enemy.spawnColumn;
            enemy.tileY = enemy.spawnRow;
            idx++;
            enemy.strength = Integer.parseInt(tokens[idx]);
            idx++;
            if(Enemy.typeTable[enemy.typeIndex][0] == 0) {
                enemy.passesBlocks = false;
            } else {
                enemy.passesBlocks = true;
            }
            if(Enemy.typeTable[enemy.typeIndex][1] == 0) {
                enemy.shoots = false;
            } else {
                enemy.shoots = true;
            }
            if(Enemy.typeTable[enemy.typeIndex][2] == 0) {
                enemy.chases = false;
            } else {
                enemy.chases = true;
            }
            enemy.setStep(Enemy.typeTable[enemy.typeIndex][3]);
            // Strength scales reward, touch damage and hit points, and 0 acts like 1. For type
            // values 20, 2 and 5, strength 3 gives 60, 60 and 150, while strength 0 gives 20, 20
            // and 50.
            if(enemy.strength == 0) {
                enemy.reward = Enemy.typeTable[enemy.typeIndex][4];
                enemy.touchDamage = Enemy.typeTable[enemy.typeIndex][5] * 10;
                enemy.maxHitPoints = Enemy.typeTable[enemy.typeIndex][6] * 10;
            } else {
                enemy.reward = enemy.strength * Enemy.typeTable[enemy.typeIndex][4];
                enemy.touchDamage = enemy.strength * Enemy.typeTable[enemy.typeIndex][5] * 10;
                enemy.maxHitPoints = enemy.strength * Enemy.typeTable[enemy.typeIndex][6] * 10;
            }
            enemy.hitPoints = enemy.maxHitPoints;
        }
        this.opponents = new Enemy[this.opponentList.size()];
        this.opponents = (Enemy[])ResourceLoader.copyInto(this.opponents, this.opponentList);
    }
}
