import static org.junit.Assert.*;

import org.junit.Test;

public class GameOverTest
{
  @Test
  public void continueThenGiveUp() throws Throwable
  {
    // Each scenario runs inside the MIDlet's class loader, so Bomberman, PlayerState and the rest
    // below are the running game's own classes.
    Phone.run(GameOverTest.class, "gameOver");
  }
  
  static void gameOver()
  {
    GameScreen screen = Phone.newGame();
    PlayerState player = Bomberman.config.stats;
    int fullHealth = player.health;
    
    // a life lost under the invisibility bonus: the enemy it calmed chases again, its indicator goes
    Enemy enemy = Bomberman.level.opponents[0];
    // Set to true first, so the false after the bonus shows the bonus calmed it and the true after
    // the life lost shows it was restored.
    enemy.chases = true;
    int slots = player.slotCount;
    player.lives = 2;
    // The bonus goes under the player's own tile, so it is picked up without a step.
    Bomberman.level.cells[screen.playerTileX][screen.playerTileY].bonus = 2;
    while (player.invisibleTimer == 0) Phone.tick("the invisibility");
    assertFalse(enemy.chases);
    assertEquals(slots + 1, player.slotCount);
    // With two lives, health 0 costs one life, not the game; the loop waits for lives to reach 1.
    player.health = 0;
    while (player.lives == 2) Phone.tick("the life lost");
    assertEquals(0, player.invisibleTimer);
    assertTrue(enemy.chases);
    assertEquals(slots, player.slotCount);
    Phone.frames(2);
    die(player);
    
    // the countdown runs; continue restarts the level with three lives and full health
    int count = GameScreen.countdown;
    assertTrue(count > 0);
    while (GameScreen.countdown == count) Phone.tick("the countdown");
    Phone.press(Phone.FIRE);
    assertEquals(3, player.lives);
    assertEquals(fullHealth, player.health);
    Phone.press(Phone.FIRE, 2);
    while (!(Phone.current() instanceof GameScreen)) Phone.tick("the level again");
    Phone.frames(2);
    assertEquals(fullHealth, player.health);
    
    // giving up: the game over screen, then the main menu
    die(player);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(97, Phone.field(Phone.current(), "screen"));
    Phone.press(Phone.FIRE);
    assertEquals(0, Phone.field(Phone.current(), "screen"));
  }
  
  // the last life ends; a key after the game over picture leads to the countdown
  static void die(PlayerState player)
  {
    // Only one life left, so health 0 ends the game instead of costing a life.
    player.lives = 1;
    player.health = 0;
    while (!player.gameOver) Phone.tick("the game over");
    Phone.frames(2);
    Phone.press(Phone.FIRE);
    while (!(Phone.current() instanceof MenuCanvas)) Phone.tick("the continue screen");
    // 98 is the screen number the continue screen holds in MenuCanvas.
    assertEquals(98, Phone.field(Phone.current(), "screen"));
  }
}
