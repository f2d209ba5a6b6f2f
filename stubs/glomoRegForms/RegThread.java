/*
 * Stand-in for the maker's registration form, which can't be had: it says once
 * that this copy is not registered and runs as a demo.
 */
package glomoRegForms;

import GlomoReg.GlomoRegistrator;

import javax.microedition.midlet.MIDlet;

public class RegThread
  extends Thread
{
  public RegThread(MIDlet midlet, GlomoRegistrator registrator) {}
  
  public void run()
  {
    System.out.println("BomberXmen is not registered: it runs as a demo.");
  }
}
