public final class Tile
{
  int kind;
  boolean visible;
  int x;
  int y;
  int frame;
  int dirX = -1;
  int dirY = -1;
  int width;
  int height;
  int speed = -1;
  int timer;
  int health = -1;
  int power = -1;
  int count;
  int delay = -1;
  int stateA;
  int stateB;
  int stateC;
  int detail = -1;
  int decoration = -1;
  
  public Tile(int width, int height)
  {
    this.width = width;
    this.height = height;
  }
}
