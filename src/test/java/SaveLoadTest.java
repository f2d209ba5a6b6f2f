import static org.junit.Assert.*;

import org.junit.Test;

public class SaveLoadTest
{
  @Test
  public void saveIntoASlotAndLoadItBack() throws Throwable
  {
    Phone.run(SaveLoadTest.class, "saveAndLoad");
  }
  
  static void saveAndLoad()
  {
    Phone.toShop();
    PlayerState player = Bomberman.config.stats;
    // $150 minus the $50 save leaves $100. The slot shows level 2 because the first level is done.
    player.money = 150;
    player.extraBombs = 3;
    player.lives = 5;
    
    // save for $50 into the first slot
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    while (!(Phone.current() instanceof MenuCanvas)) Phone.tick("the slot list");
    // The same array is updated in place after the save, as the check on slots[0] below shows.
    String[] slots = (String[])Phone.field(Phone.current(), "slotItems");
    assertEquals("Empty", slots[0]);
    Phone.press(Phone.FIRE);
    assertEquals(100, player.money);
    assertEquals("Level 2,$100", slots[0]);
    
    // back to the shop, then to the main menu, and the game moves on without the save
    Phone.press(Phone.FIRE);
    while (!(Phone.current() instanceof ShopCanvas)) Phone.tick("the shop again");
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    while (!(Phone.current() instanceof MenuCanvas)) Phone.tick("the main menu");
    // Changed after the save, so the load's restore is visible.
    player.money = 0;
    player.extraBombs = 1;
    player.lives = 1;
    Bomberman.config.currentMap = 1;
    
    // play, load game: an empty slot loads nothing
    Phone.press(Phone.FIRE);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    // Still screen 6: the empty slot loaded nothing.
    assertEquals(6, Phone.field(Phone.current(), "screen"));
    assertEquals(0, player.money);
    assertEquals(1, Bomberman.config.currentMap);
    
    // the saved slot restores money, level, lives and upgrades, and opens the shop
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    while (!(Phone.current() instanceof ShopCanvas)) Phone.tick("the shop of level 2");
    assertEquals(100, player.money);
    assertEquals(2, Bomberman.config.currentMap);
    assertEquals(5, player.lives);
    assertEquals(3, player.extraBombs);
  }
}
