import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

// The rules the jobs rest on, on the running game's own objects and a small map of its format.
public class RulesTest
{
  // x 0-5, y 0-2: wall, block, block taking two blasts, pipe, barrel, spikes, floor with detail and decoration
  static final String[] ROWS = { "..#..o", ".b.BP.", "..,..^" };
  
  @Test
  public void levelLoad() throws Throwable
  {
    Phone.run(RulesTest.class, "load");
  }
  
  @Test
  public void movementBombsAndDoor() throws Throwable
  {
    Phone.run(RulesTest.class, "movement");
  }
  
  @Test
  public void blastReach() throws Throwable
  {
    Phone.run(RulesTest.class, "blast");
  }
  
  @Test
  public void saveKeepsTheDigits() throws Throwable
  {
    Phone.run(RulesTest.class, "save");
  }
  
  @Test
  public void textFiles() throws Throwable
  {
    Phone.run(RulesTest.class, "text");
  }
  
  @Test
  public void shopLimits() throws Throwable
  {
    Phone.run(RulesTest.class, "limits");
  }
  
  // the map: a header (start 0,2 facing right, goal 1, key 5,2, door 0,0), the cells, two enemies of type 2
  static Level map()
  {
    Phone.ready();
    Vector lines = new Vector();
    // load() checks width 6, height 3, start 0,2, facing 1, goal 1, key 5,2, door 0,0 and tile set
    // 1 from these; the other values are passed through as they are.
    int[] header = { 6, 3, 0, 2, 1, 1, 0, 0, 5, 2, 0, 0, 1, 1 };
    lines.addElement("test");
    for (int i = 0; i < header.length; i++) {
      lines.addElement("" + header[i]);
    }
    for (int x = 0; x < 6; x++) {
      for (int y = 0; y < 3; y++)
      {
        char c = ROWS[y].charAt(x);
        // Twelve values a cell. By the checks in load(): 0 wall, 1 block, 3 detail, 4 wall
        // picture, 5 decoration, 6 pipe, 7 block picture, 8 spikes (2 here reads back as 0), 11
        // barrel.
        int[] cell = { c == '#' ? 1 : 0, c == 'b' || c == 'B' ? 1 : 0, c == '5' ? 5 : 0, c == ',' ? 2 : -1, 3, c == ',' ? 7 : -1,
            c == 'P' ? 4 : -1, c == 'B' ? 2 : 0, c == '^' ? 2 : -1, -1, -1, c == 'o' ? 1 : 0 };
        lines.addElement("cell");
        lines.addElement(x + "," + y);
        for (int i = 0; i < cell.length; i++) {
          lines.addElement("" + cell[i]);
        }
      }
    }
    // Two records, at 1,2 and 5,1, both of type 2; they differ only in place and in the 0 or 2
    // after the type, and load() expects the second to have twice the reward, damage and hit
    // points.
    String[] enemies = { "-", "-", "-", "enemy", "1", "2", "0", "0", "2", "-", "0", "-", "enemy", "5", "1", "0", "0", "2", "-", "2", "-", "opponents end" };
    for (int i = 0; i < enemies.length; i++) {
      lines.addElement(enemies[i]);
    }
    String[] tokens = new String[lines.size()];
    lines.copyInto(tokens);
    Level level = Bomberman.level;
    level.load(tokens);
    // Cleared because an earlier scenario in the same JVM may have left the player a ghost, and
    // movement() needs bombs to block.
    Bomberman.config.stats.ghost = false;
    return level;
  }
  
  static void load()
  {
    Level level = map();
    assertEquals(6, level.width);
    assertEquals(3, level.height);
    assertEquals(0, level.startColumn);
    assertEquals(2, level.startRow);
    assertEquals(1, level.facing);
    assertEquals(1, level.goalType);
    assertEquals(5, level.keyX);
    assertEquals(2, level.keyY);
    assertEquals(0, level.doorX);
    assertEquals(0, level.doorY);
    assertEquals(1, level.tileSet);
    assertEquals(1, level.cells[2][0].wall);
    assertTrue(level.cells[1][1].block);
    assertEquals(2, level.cells[3][1].blockPicture);
    assertEquals(4, level.cells[4][1].pipe);
    assertEquals(0, level.cells[5][2].spikes);
    assertEquals(-1, level.cells[0][0].spikes);
    assertEquals(2, level.cells[2][2].detail);
    assertEquals(7, level.cells[2][2].decoration);
    assertEquals(3, level.cells[0][0].wallPicture);
    // the barrel is a bomb lying on the field
    assertEquals(1, level.bombList.size());
    Bomb barrel = (Bomb)level.bombList.elementAt(0);
    assertTrue(barrel.barrel);
    assertEquals(5, barrel.column);
    assertEquals(0, barrel.row);
    // enemies: as their type, or their strength times it
    int[] type = Enemy.typeTable[2];
    assertEquals(2, level.opponents.length);
    Enemy plain = level.opponents[0];
    Enemy strong = level.opponents[1];
    assertEquals(1, plain.tileX);
    assertEquals(2, plain.tileY);
    assertEquals(type[2] == 1, plain.chases);
    assertEquals(type[4], plain.reward);
    assertEquals(type[5] * 10, plain.touchDamage);
    assertEquals(type[6] * 10, plain.maxHitPoints);
    assertEquals(2 * type[4], strong.reward);
    assertEquals(2 * type[5] * 10, strong.touchDamage);
    assertEquals(2 * type[6] * 10, strong.maxHitPoints);
    assertEquals(strong.maxHitPoints, strong.hitPoints);
  }
  
  static void movement()
  {
    Level level = map();
    PlayerState player = Bomberman.config.stats;
    // Target cell first, then the cell moved from: 0 free, -1 wall, block, pipe or outside the
    // map, -2 a bomb.
    assertEquals(0, level.moveResult(0, 1, 0, 2));
    assertEquals(-1, level.moveResult(2, 0, 2, 1));
    assertEquals(-1, level.moveResult(1, 1, 0, 1));
    assertEquals(-1, level.moveResult(4, 1, 5, 1));
    assertEquals(-1, level.moveResult(-1, 2, 0, 2));
    assertEquals(-1, level.moveResult(0, 3, 0, 2));
    // a bomb blocks the cell, but not the one it is left from; a ghost walks through it
    assertEquals(-2, level.moveResult(5, 0, 5, 1));
    assertFalse(level.canMove(5, 0, 5, 1));
    assertEquals(0, level.moveResult(5, 1, 5, 0));
    // standing on a bomb opens no other bomb's cell, whatever their order
    Bomb.addBomb(5, 1, false, level.bombList, false);
    assertEquals(-2, level.moveResult(5, 0, 5, 1));
    assertFalse(level.canMove(5, 0, 5, 1));
    // Index 1 is the bomb just added; the barrel stays at 0.
    level.bombList.removeElementAt(1);
    player.ghost = true;
    assertEquals(0, level.moveResult(5, 0, 5, 1));
    player.ghost = false;
    // the door is a wall while shut; open, walking in starts the level's end
    level.doorOpen = false;
    // Reset so the 10 after the move shows that entering the open door set it.
    player.levelTimer = 0;
    assertEquals(-1, level.moveResult(0, 0, 0, 1));
    assertFalse(level.canMove(0, 0, 0, 1));
    level.doorOpen = true;
    assertEquals(0, level.moveResult(0, 0, 0, 1));
    assertEquals(10, player.levelTimer);
    player.levelTimer = 0;
    // enemies: the border, walls and pipes stop all; blocks and bombs only those that don't pass them
    assertFalse(level.canPlaceAt(0, 1, 1, 1, true));
    assertFalse(level.canPlaceAt(4, 1, 5, 1, true));
    assertTrue(level.canPlaceAt(1, 1, 1, 2, true));
    assertFalse(level.canPlaceAt(1, 1, 1, 2, false));
    assertTrue(level.canPlaceAt(5, 1, 5, 2, false));
    Bomb.addBomb(3, 2, false, level.bombList, false);
    assertFalse(level.canPlaceAt(3, 2, 2, 2, false));
    assertTrue(level.canPlaceAt(3, 2, 2, 2, true));
    Bomb.addBomb(2, 2, false, level.bombList, false);
    // A bomb under the enemy at 2,2 does not let it onto the bomb at 3,2.
    assertFalse(level.canPlaceAt(3, 2, 2, 2, false));
    // shots: walls and pipes stop them
    assertTrue(level.isClear(0, 1));
    assertFalse(level.isClear(2, 0));
    assertFalse(level.isClear(4, 1));
    // Column 6 is one past the right edge and is not clear.
    assertFalse(level.isClear(6, 1));
  }
  
  static void blast()
  {
    map();
    // computeBlastCells is an instance method, so a fresh GameScreen is set where the game keeps
    // its canvas.
    Bomberman.gameCanvas = new GameScreen();
    Bomb.flameRange = 2;
    // along the bottom row: as far as the range; up: the wall above (2,1) stops it
    assertEquals("2,2 1,2 0,2 3,2 4,2 2,1", flames(2, 2));
    // the first block in each way is hit, nothing behind it; the wall is not
    assertEquals("2,1 1,1 3,1 2,2", flames(2, 1));
    // a pipe stops it
    assertEquals("5,1 5,2 5,0", flames(5, 1));
  }
  
  static String flames(int column, int row)
  {
    Bomb bomb = new Bomb(column, row, false, false, false);
    Phone.call(Bomberman.gameCanvas, "computeBlastCells", new Class[] { Bomb.class }, new Object[] { bomb });
    StringBuffer cells = new StringBuffer();
    for (int i = 0; i < bomb.flames.size(); i++)
    {
      Tile tile = (Tile)bomb.flames.elementAt(i);
      cells.append(i == 0 ? "" : " ").append(tile.column).append(",").append(tile.row);
    }
    return cells.toString();
  }
  
  static void save()
  {
    Phone.ready();
    PlayerState player = Bomberman.config.stats;
    player.money = 98765;
    player.health = 1234;
    player.maxHealth = 2000;
    player.energy = 305;
    player.fuel = 90;
    player.fuelLimit = 105;
    player.lives = 4;
    player.detonators = 2;
    Bomberman.config.currentMap = 3;
    // Multi-digit values, 98765 and 1234, must come back whole.
    Bomberman.saves.saveSlot(3, 0);
    // Zeroed, so every value checked below comes from the slot.
    player.money = player.health = player.maxHealth = player.energy = player.fuel = player.fuelLimit = player.lives = player.detonators = 0;
    assertEquals("Level 3,$98765", Bomberman.saves.loadSlot(3, true));
    assertEquals(98765, player.money);
    assertEquals(1234, player.health);
    assertEquals(2000, player.maxHealth);
    assertEquals(305, player.energy);
    assertEquals(90, player.fuel);
    assertEquals(4, player.lives);
    assertEquals(2, player.detonators);
    assertEquals(3, Bomberman.config.currentMap);
    // the price of saving
    assertEquals(100, player.fuelLimit);
    // Slot 2 was never written in this JVM.
    assertEquals("Empty", Bomberman.saves.loadSlot(2, false));
  }
  
  static void text()
  {
    Phone.ready();
    // decoded; each line keeps its \r; a last line without \n is whole
    String[] lines = Bomberman.loader.readLines("/crlf.txt", true);
    assertArrayEquals(new String[] { "one\r", "two\r", "end" }, lines);
    assertEquals(64, Bomberman.loader.readLines("/txt/text_en.txt", false).length);
    // '|' items are trimmed of nothing and empty ones are dropped; words keep their space
    assertArrayEquals(new String[] { "a", "b ", "c" }, MenuCanvas.splitText(" a|b ||c ", '|'));
    String[] words = MenuCanvas.splitText("aaa bb c", ' ');
    assertArrayEquals(new String[] { "aaa ", "bb ", "c" }, words);
    // a line holds what fits in the width at 8 pixels a character
    Object wrapped = Phone.call(MenuCanvas.class, "wrapLines", new Class[] { String[].class, int.class }, new Object[] { words, new Integer(48) });
    assertArrayEquals(new String[] { "aaa ", "bb c" }, (String[])wrapped);
  }
  
  static void limits()
  {
    Phone.ready();
    PlayerState player = Bomberman.config.stats;
    ShopItem speed = Bomberman.config.items[7];
    // A ShopCanvas that is never shown: keyReleased is called on it directly, with no frames
    // between.
    ShopCanvas shop = new ShopCanvas();
    // down to the speed, item 7: past the two top lines and the two group titles
    for (int i = 0; i < 9; i++) {
      shop.keyReleased(Phone.DOWN);
    }
    assertEquals(7, Phone.field(shop, "selectedItem"));
    // at its limit the step is not sold, nor paid for
    player.money = 1000;
    // The limit is maxStep - 1: at it nothing is sold, and from maxStep - 2 one purchase reaches
    // it for speed.price.
    player.step = player.maxStep - 1;
    buyOrSell(shop, false);
    assertEquals(player.maxStep - 1, player.step);
    assertEquals(1000, player.money);
    player.step = player.maxStep - 2;
    buyOrSell(shop, false);
    assertEquals(player.maxStep - 1, player.step);
    assertEquals(1000 - speed.price, player.money);
    // it is bought back down to 4, no lower
    player.step = 5;
    buyOrSell(shop, true);
    assertEquals(4, player.step);
    assertEquals(1000 - speed.price + speed.sellPrice, player.money);
    buyOrSell(shop, true);
    assertEquals(4, player.step);
    assertEquals(1000 - speed.price + speed.sellPrice, player.money);
  }
  
  static void buyOrSell(ShopCanvas shop, boolean sell)
  {
    // The first FIRE opens the choice on the item and the last confirms; a DOWN between picks
    // selling.
    shop.keyReleased(Phone.FIRE);
    if (sell) {
      shop.keyReleased(Phone.DOWN);
    }
    shop.keyReleased(Phone.FIRE);
  }
}
