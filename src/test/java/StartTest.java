import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
  @Test
  public void languageAndMusicQuestion() throws Throwable
  {
    Phone.run(StartTest.class, "start");
  }
  
  static void start()
  {
    // the licence check let the game through
    assertNotNull(Phone.field(GlomoRegStarter.class, "registrator"));
    
    // With 1 the menus come up in English; with 0, further down, they come up in Russian, as the
    // asserts show.
    MenuCanvas menu = Phone.toMainMenu(1);
    assertEquals("Turn music on?", Bomberman.getMenuItems(0)[0]);
    assertEquals("Play", ((String[])Phone.field(menu, "mainMenu"))[0]);
    assertFalse(Bomberman.instance.musicOn);
    
    // started again (as the phone does on a resume), in Russian
    Bomberman.instance.startApp();
    menu = Phone.toMainMenu(0);
    assertEquals("Включить музыку?", Bomberman.getMenuItems(0)[0]);
    assertEquals("Играть", ((String[])Phone.field(menu, "mainMenu"))[0]);
  }
}
