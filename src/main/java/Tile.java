/**
 * Holds the data for one map cell along with its grid column and row; eight fields start at -1,
 * while the rest start at zero or false.
 */
public final class Tile
{
  int wall;
  boolean block;
  int blockPicture;
  int bonus;
  int wallPicture;
  int floorPicture = -1;
  int blastPicture = -1;
  int column;
  int row;
  int pipe = -1;
  int spikes;
  int health = -1;
  int power = -1;
  int barrel;
  int deadEnemy = -1;
  int deathFrame;
  int offsetX;
  int offsetY;
  int detail = -1;
  int decoration = -1;
  
  public Tile(int column, int row)
  {
    this.column = column;
    this.row = row;
  }
}
