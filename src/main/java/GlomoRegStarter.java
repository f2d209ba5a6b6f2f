/*
 * Runs a registration check on the MIDlet during construction. When
 * GlomoRegistrator.CheckMidletsSecutiry returns an empty result for the single registrationInfo
 * entry, a registrator is created. A RegThread is then started if getDemoModeElapsed() is below 3
 * or the MIDlet is not registered. On any other result the display is cleared and the MIDlet is
 * destroyed.
 */
import GlomoReg.GlomoRegistrator;

import glomoRegForms.RegThread;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GlomoRegStarter
{
  private static GlomoRegistrator registrator = null;
  private static String registrationInfo = "BomberXmen,/icon.png,Bomberman";
  
  public static void start(MIDlet startMidlet)
  {
    MIDlet midlet = startMidlet;
    boolean isMidletRight = false;
    String s;
    if ((s = GlomoRegistrator.CheckMidletsSecutiry(midlet, new String[] { registrationInfo })).compareTo("") == 0)
    {
      registrator = new GlomoRegistrator(midlet);
      isMidletRight = true;
    }
    if (isMidletRight)
    {
      RegThread thread = new RegThread(startMidlet, registrator);
      if ((registrator.getDemoModeElapsed() < 3) || (!registrator.isRegistered())) {
        thread.start();
      }
    } else {
      try
      {
        // Exceptions while shutting down are printed here instead of propagating into the
        // Bomberman constructor.
        Display.getDisplay(startMidlet).setCurrent(null);
        startMidlet.notifyDestroyed();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
