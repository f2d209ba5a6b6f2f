/*
 * Drives the main menu through the emulator to check that help opens and closes, that the
 * more-games entry makes the phone print a platform request, and that exit clears the MIDlet
 * instance; the JUnit method only hands the static scenario to Phone.run.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest
{
  @Test
  public void helpMoreGamesAndExit() throws Throwable
  {
    Phone.run(HelpTest.class, "help");
  }
  
  static void help()
  {
    MenuCanvas menu = Phone.toMainMenu(1);
    Phone.press(Phone.DOWN, 3);
    Phone.press(Phone.FIRE);
    assertEquals(9, Phone.field(menu, "screen"));
    String[] lines = (String[])Phone.field(menu, "helpLines");
    assertTrue(lines[0].startsWith("Goal:"));
    Phone.press(Phone.FIRE);
    assertEquals(0, Phone.field(menu, "screen"));
    
    // more games asks the phone to open the address
    Phone.capture();
    try
    {
      Phone.press(Phone.UP, 2);
      Phone.press(Phone.FIRE);
      while (!Phone.printed().contains("http://localhost/")) Phone.tick("the platform request");
    }
    finally
    {
      // Restored in finally, so a timeout while waiting for the print leaves System.out as it was.
      Phone.release();
    }
    
    // exit ends the MIDlet
    Phone.press(Phone.DOWN, 3);
    // A lone release, without the press and two-frame pause of press(), is what triggers exit
    // here.
    Phone.key("keyReleased", Phone.FIRE);
    while (Bomberman.instance != null) Phone.tick("the exit");
  }
}
