/*
 * Plays the first level of a new game with real key events: the money bonus below the start, a
 * timed bomb breaking the block at 3,1 and hurting the player, the shocker spending fuel, a remote
 * bomb waiting for '9', and the key and door ending the level. Each step waits on game state with
 * Phone.tick, and later steps rely on earlier ones, such as the player standing on 1,1 and the
 * blasts having ended.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelTest
{
  @Test
  public void bombsBonusShockerKeyAndDoor() throws Throwable
  {
    Phone.run(LevelTest.class, "level");
  }
  
  static void level()
  {
    GameScreen screen = Phone.newGame();
    PlayerState player = Bomberman.config.stats;
    Level level = Bomberman.level;
    assertEquals(1, screen.playerTileX);
    assertEquals(1, screen.playerTileY);
    
    // the money bonus below the start
    int money = player.money;
    // Press and release are sent apart, not through press(), so the player walks until the tile
    // changes and stops there.
    Phone.key("keyPressed", Phone.DOWN);
    while (screen.playerTileY != 2) Phone.tick("the step onto the bonus");
    Phone.key("keyReleased", Phone.DOWN);
    Phone.frames(2);
    assertEquals(money + Bomberman.config.moneyBonus, player.money);
    assertEquals(0, level.cells[1][2].bonus);
    Phone.key("keyPressed", Phone.UP);
    while (screen.playerTileY != 1) Phone.tick("the step back");
    Phone.key("keyReleased", Phone.UP);
    Phone.frames(6);
    
    // a timed bomb breaks the block two cells away and hurts the player beside it
    assertTrue(level.cells[3][1].block);
    // The lowest sum seen during the wait is compared, so a drop from either health or energy
    // counts even if it does not last.
    int before = player.health + player.energy;
    int lowest = before;
    Phone.press(Phone.FIRE);
    while (level.cells[3][1].block)
    {
      lowest = Math.min(lowest, player.health + player.energy);
      Phone.tick("the blast");
    }
    assertTrue(lowest < before);
    
    // the shocker fires and spends fuel
    while (level.bombList.size() > 1) Phone.tick("the blast to end");
    int fuel = player.fuel;
    Phone.press('3');
    assertTrue(player.fuel < fuel);
    
    // with a detonator the bomb waits for 9
    player.detonators = 1;
    player.detonatorsLeft = 1;
    Phone.press(Phone.FIRE);
    assertEquals(0, player.detonatorsLeft);
    Bomb remote = (Bomb)level.bombList.lastElement();
    assertTrue(remote.remote);
    // Eighty frames of 50 ms make four seconds with the remote bomb still unexploded.
    Phone.frames(80);
    assertFalse(remote.exploded);
    Phone.press('9');
    while (!remote.exploded) Phone.tick("the remote bomb");
    assertEquals(1, player.detonatorsLeft);
    while (level.bombList.contains(remote)) Phone.tick("the remote blast to end");
    
    // the key opens the door; walking in ends the level
    assertFalse(level.doorOpen);
    // Putting the key on the player's tile hands it over without walking.
    level.keyX = screen.playerTileX;
    level.keyY = screen.playerTileY;
    while (!player.hasKey) Phone.tick("the key");
    while (!level.doorOpen) Phone.tick("the door to open");
    // The door moves to the tile below, so holding DOWN walks straight in.
    level.doorX = 1;
    level.doorY = 2;
    Phone.key("keyPressed", Phone.DOWN);
    while (!player.levelDone) Phone.tick("the level to end");
    Phone.key("keyReleased", Phone.DOWN);
  }
}
