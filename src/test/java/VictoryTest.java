/*
 * Plays the last map through a simulated phone: from the shop it points the current map at the
 * last one, starts play and waits for the game screen, then checks that holding the key leaves the
 * door shut while opponents live, that zeroing their hit points opens it and raises money, and
 * that walking through ends the game, shows the credits and exits.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class VictoryTest
{
  @Test
  public void lastMapWinsTheGame() throws Throwable
  {
    Phone.run(VictoryTest.class, "victory");
  }
  
  static void victory()
  {
    Phone.toShop();
    Bomberman.config.currentMap = Bomberman.config.mapCount;
    Phone.press(Phone.SOFT_LEFT);
    Phone.press(Phone.FIRE, 2);
    while (!(Phone.current() instanceof GameScreen)) Phone.tick("the last map");
    GameScreen screen = (GameScreen)Phone.current();
    Level level = Bomberman.level;
    PlayerState player = Bomberman.config.stats;
    assertEquals(2, level.goalType);
    
    // goal 2: the key alone leaves the door shut while an enemy lives
    level.keyX = screen.playerTileX;
    level.keyY = screen.playerTileY;
    while (!player.hasKey) Phone.tick("the key");
    Phone.frames(4);
    assertFalse(level.doorOpen);
    int money = player.money;
    for (int i = 0; i < level.opponents.length; i++) {
      level.opponents[i].hitPoints = 0;
    }
    while (!level.doorOpen) Phone.tick("the door to open");
    assertTrue(player.money > money);
    
    // through the door: the victory picture, the credits, and the game exits
    level.doorX = screen.playerTileX;
    // The door goes one tile below the player, so holding DOWN walks straight into it.
    level.doorY = screen.playerTileY + 1;
    Phone.key("keyPressed", Phone.DOWN);
    while (!player.levelDone) Phone.tick("the level to end");
    Phone.key("keyReleased", Phone.DOWN);
    Phone.frames(2);
    assertTrue((Boolean)Phone.field(screen, "gameEnded"));
    Phone.press(Phone.FIRE);
    while (!(Phone.current() instanceof MenuCanvas)) Phone.tick("the credits");
    assertEquals(99, Phone.field(Phone.current(), "screen"));
    Phone.key("keyReleased", Phone.FIRE);
    while (Bomberman.instance != null) Phone.tick("the exit");
  }
}
