import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
  @Test
  public void start() throws Throwable
  {
    Phone.run(StartTest.class, "chooseLanguage");
  }
  
  static void chooseLanguage()
  {
    while (!(Phone.current() instanceof SplashCanvas)) Phone.tick("the language menu");
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals("Turn music on?", Bomberman.getMenuItems(0)[0]);
  }
}
