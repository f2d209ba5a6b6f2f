/*
 * From the shop after level one, buys and sells a bomb, fails to buy the flame with too little
 * money, then buys a bomb again and starts the next level to see two bombs down at once. Money
 * follows the prices: 160 less 150 leaves 10, selling back adds 70 for 80.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ShopTest
{
  @Test
  public void buySellShortAndNextLevel() throws Throwable
  {
    Phone.run(ShopTest.class, "shop");
  }
  
  static void shop()
  {
    Phone.toShop();
    PlayerState player = Bomberman.config.stats;
    player.money = 160;
    
    // the bombs (item 1): buy one, sell it back
    Phone.press(Phone.DOWN, 3);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    assertEquals(2, player.extraBombs);
    assertEquals(10, player.money);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(1, player.extraBombs);
    assertEquals(80, player.money);
    
    // too little money for the flame: the popup, and nothing bought
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    // The shop's mode changes while flame range and money stay as they were.
    assertEquals(2, Phone.field(Phone.current(), "mode"));
    assertEquals(2, Bomb.flameRange);
    assertEquals(80, player.money);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    
    // what the shop buys shows in the next level: one more bomb at once
    player.money = 150;
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    assertEquals(2, player.extraBombs);
    // Seven steps down from the bombs item reach the entry that starts the next level.
    Phone.press(Phone.DOWN, 7);
    Phone.press(Phone.FIRE);
    while (!(Phone.current() instanceof MenuCanvas)) Phone.tick("the stage text");
    assertEquals(2, Bomberman.config.currentMap);
    assertEquals(0, Bomberman.level.goalType);
    Phone.press(Phone.FIRE, 2);
    while (!(Phone.current() instanceof GameScreen)) Phone.tick("map 2");
    GameScreen screen = (GameScreen)Phone.current();
    Phone.frames(2);
    // The first bomb stays on the start tile while the player steps off and lays a second, which
    // needs two extra bombs.
    Phone.press(Phone.FIRE);
    Phone.key("keyPressed", Phone.DOWN);
    while (screen.playerTileY != 2) Phone.tick("a step");
    Phone.key("keyReleased", Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(2, Bomberman.level.bombList.size());
  }
}
