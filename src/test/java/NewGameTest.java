/*
 * Walks from the main menu through the new-game screens, checks the starting stats, then enters
 * the first level and checks with reflection that every static Image array of GameScreen, the win
 * picture and each shop icon were loaded, ending once an enemy moves.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest
{
  @Test
  public void newGameReachesARunningLevel() throws Throwable
  {
    Phone.run(NewGameTest.class, "newGame");
  }
  
  static void newGame()
  {
    Phone.toMainMenu(1);
    Phone.press(Phone.FIRE);
    assertEquals(1, Phone.field(Phone.current(), "screen"));
    Phone.press(Phone.FIRE);
    assertEquals(888, Phone.field(Phone.current(), "screen"));
    Phone.press(Phone.FIRE);
    assertEquals(808, Phone.field(Phone.current(), "screen"));
    Phone.press(Phone.FIRE);
    assertEquals(88, Phone.field(Phone.current(), "screen"));
    Phone.press(Phone.FIRE);
    assertEquals(8, Phone.field(Phone.current(), "screen"));
    
    // the values of op8
    PlayerState player = Bomberman.config.stats;
    assertEquals(3, player.lives);
    assertEquals(100, player.health);
    assertEquals(50, player.energy);
    assertEquals(30, player.fuel);
    assertEquals(4, player.step);
    assertEquals(1, player.extraBombs);
    assertEquals(0, player.detonators);
    assertEquals(2, Bomb.flameRange);
    
    Phone.press(Phone.FIRE);
    while (!(Phone.current() instanceof GameScreen)) Phone.tick("the level");
    
    // every picture of the game was found, and every shop icon
    java.lang.reflect.Field[] fields = GameScreen.class.getDeclaredFields();
    for (int i = 0; i < fields.length; i++) {
      String type = fields[i].getType().getName();
      // Reflection names an Image array like "[Ljavax.microedition.lcdui.Image;" and a two-level
      // one with "[[", so this picks static Image arrays of any depth.
      if (java.lang.reflect.Modifier.isStatic(fields[i].getModifiers()) && type.startsWith("[") && type.endsWith("lcdui.Image;")) {
        assertNoNull(fields[i].getName(), Phone.field(GameScreen.class, fields[i].getName()));
      }
    }
    assertNotNull(Phone.field(GameScreen.class, "winImage"));
    for (int i = 0; i < Bomberman.config.items.length; i++) {
      assertNotNull(Bomberman.config.items[i].icon);
    }
    
    Enemy enemy = Bomberman.level.opponents[0];
    // Position is taken in pixels, 20 a tile plus the offset, so a move inside a tile counts as
    // well as a new tile.
    int x = enemy.tileX * 20 + enemy.pixelX;
    int y = enemy.tileY * 20 + enemy.pixelY;
    while (enemy.tileX * 20 + enemy.pixelX == x && enemy.tileY * 20 + enemy.pixelY == y) Phone.tick("an enemy to move");
  }
  
  /**
   * Recurses into nested arrays so a null element is reported by its index path, such as
   * "name[2][0]"; the array itself is checked last.
   */
  static void assertNoNull(String name, Object images)
  {
    if (images instanceof Object[]) {
      for (int i = 0; i < ((Object[])images).length; i++) {
        assertNoNull(name + "[" + i + "]", ((Object[])images)[i]);
      }
    }
    assertNotNull(name, images);
  }
}
