/*
 * Toggles music and sound on the settings screen and reads the labels, then checks two failures:
 * the main menu opening with music on but no menu music, and a SoundQueue given a Player whose
 * start throws before a real sound.
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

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
    // Read once; later checks see new text in this same array, so the menu rewrites its entries.
    String[] labels = (String[])Phone.field(menu, "toggleItems");
    assertEquals("Music off", labels[0]);
    Phone.press(Phone.FIRE);
    while (!labels[0].equals("Music on")) Phone.tick("the music label");
    assertTrue(Bomberman.instance.musicOn);
    // 400 is Player.STARTED in the MMAPI, so the menu music is playing.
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
    
    // music on: with no menu music (it failed to load) the menu still opens
    Bomberman.instance.musicOn = true;
    Object settingsScreen = Phone.current();
    Bomberman.instance.menuMusic = null;
    Bomberman.instance.showMenu();
    while (Phone.current() == settingsScreen) Phone.tick("the main menu");
    // a sound that fails to start holds up none after it
    SoundQueue queue = (SoundQueue)Phone.field(Bomberman.instance, "playerQueue");
    Player broken = (Player)Proxy.newProxyInstance(SettingsTest.class.getClassLoader(), new Class[] { Player.class }, new InvocationHandler()
    {
      public Object invoke(Object proxy, Method method, Object[] args) throws MediaException
      {
        if (method.getName().equals("start")) {
          throw new MediaException("no sound");
        }
        // Long-returning calls get 0 and others null, so a call such as getMediaTime does not
        // unbox a null; only start fails.
        return method.getReturnType() == long.class ? new Long(0) : null;
      }
    });
    queue.play(broken);
    queue.play(Bomberman.instance.bonus);
    // The real sound reaching STARTED shows the queue went on past the failed one.
    assertEquals(400, Bomberman.instance.bonus.getState());
  }
}
