import static org.junit.Assert.*;

import org.junit.Test;

public class SettingsTest
{
  @Test
  public void musicAndSoundSwitch() throws Throwable
  {
    Phone.run(SettingsTest.class, "settings");
  }
  
  static void settings()
  {
    MenuCanvas menu = Phone.toMainMenu(1);
    Phone.press(Phone.DOWN, 2);
    Phone.press(Phone.FIRE);
    String[] labels = (String[])Phone.field(menu, "toggleItems");
    assertEquals("Music off", labels[0]);
    Phone.press(Phone.FIRE);
    while (!labels[0].equals("Music on")) Phone.tick("the music label");
    assertTrue(Bomberman.instance.musicOn);
    assertEquals(400, Bomberman.instance.menuMusic.getState());
    Phone.press(Phone.FIRE);
    assertFalse(Bomberman.instance.musicOn);
    assertEquals("Music off", labels[0]);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertTrue(Bomberman.instance.sfxOn);
    assertEquals("Sound on", labels[1]);
    Phone.press(Phone.FIRE);
    assertEquals("Sound off", labels[1]);
  }
}
