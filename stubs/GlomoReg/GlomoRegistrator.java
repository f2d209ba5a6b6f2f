/*
 * Stand-in for the maker's licence library, which can't be had, written from
 * GlomoRegStarter's calls alone. Its licence server always refuses: no copy is
 * registered, and there is no key and no way to register.
 */
package GlomoReg;

import javax.microedition.midlet.MIDlet;

public class GlomoRegistrator
{
  public GlomoRegistrator(MIDlet midlet) {}
  
  // "" when each infos[i] is the MIDlet's "MIDlet-(i+1)" attribute, else the reason
  public static String CheckMidletsSecutiry(MIDlet midlet, String[] infos)
  {
    for (int i = 0; i < infos.length; i++)
    {
      String name = "MIDlet-" + (i + 1);
      if (!infos[i].equals(midlet.getAppProperty(name))) {
        return name + " does not match";
      }
    }
    return "";
  }
  
  public int getDemoModeElapsed()
  {
    return 0;
  }
  
  public boolean isRegistered()
  {
    return false;
  }
}
