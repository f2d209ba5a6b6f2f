/*
 * Acts as the MIDlet entry point and the shared hub for the other screens: static fields hold the
 * one instance, the resource loader, level, config, font and save manager, which other classes
 * read directly. startApp shows the splash screen. Each show method switches screens the same way:
 * it clears threadRunning, joins the previous repaint thread, installs a new canvas on the
 * Display, drops references to the old canvases and starts a new RepaintTask thread for the new
 * one. Menu music plays through its own looping Player, while sound effects go through a
 * SoundQueue so they play one after another.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class Bomberman
  extends MIDlet
{
  /**
   * Set by the constructor and cleared by quitApp, so getMidlet returns null once the app has
   * quit.
   */
  static Bomberman instance;
  static ResourceLoader loader;
  static Level level;
  static GameConfig config;
  private static SplashCanvas logoCanvas;
  static GameScreen gameCanvas;
  private static MenuCanvas menuCanvas;
  private static ShopCanvas shopCanvas;
  static BitmapFont font;
  static SaveManager saves;
  /**
   * Scratch handle reused for each player's volume. After loadSounds it refers to the explode
   * player, and showMenu may point it at the game-over player.
   */
  public VolumeControl vc;
  /**
   * Levels use the VolumeControl range of 0 to 100: music is set to 75 and effects to 100.
   */
  private int defaultVolume = 75;
  private int effectVolume = 100;
  public Player menuMusic;
  public Player shocker;
  public Player bonus;
  public Player explode;
  private Player gameOverMusic;
  boolean musicOn;
  boolean sfxOn;
  private InputStream shockerStream;
  private InputStream bonusStream;
  private InputStream explodeStream;
  private SoundQueue playerQueue;
  /**
   * showMenu compares this with 88 and 99 to decide which music, if any, to play.
   */
  static int gameState = 0;
  private static Thread gameThread = null;
  /**
   * Each show method clears this and then joins gameThread, so a screen switch waits for the old
   * thread to end. It is set again just before the next thread starts.
   */
  static boolean threadRunning = false;
  /**
   * Parallel to languageCodes, and languageIndex picks the entry in both. The code half builds the
   * path of the text file that is read once a language is chosen.
   */
  static String[] languageNames = { "Russian", "English", "German", "Spanish", "Polish", "Czech" };
  static String[] languageCodes = { "ru", "en", "de", "sp", "pl", "cs" };
  static int languageIndex = 0;
  int platformCode;
  /**
   * Lines of the chosen language file; getMenuItems splits one of them on '|' characters.
   */
  static String[] menuText;
  
  public Bomberman()
  {
    // Runs the registration check first, and that check may destroy the MIDlet before the
    // remaining fields are set up.
    GlomoRegStarter.start(this);
    instance = this;
    loader = new ResourceLoader();
    font = new BitmapFont();
    level = new Level();
    // The queue starts its own polling thread here, before any sound is loaded.
    playerQueue = new SoundQueue();
  }
  
  /**
   * Menu music has its own try block, so a failure there still lets the effects load. The three
   * effects share one block, so a failure in one skips the rest. Existing effect players are
   * deallocated before they are replaced, releasing what they held.
   */
  final void loadSounds()
  {
    try
    {
      menuMusic = Manager.createPlayer(getClass().getResourceAsStream("/sounds/menu_music.mid"), "audio/midi");
      menuMusic.realize();
      menuMusic.prefetch();
      vc = ((VolumeControl)menuMusic.getControl("VolumeControl"));
      vc.setLevel(defaultVolume);
      // A loop count of -1 repeats the track until it is stopped.
      menuMusic.setLoopCount(-1);
    }
    catch (MediaException e) {}catch (IOException e) {}
    try
    {
      shockerStream = getClass().getResourceAsStream("/sounds/shoker.mid");
      if (shocker != null) {
        shocker.deallocate();
      }
      shocker = Manager.createPlayer(shockerStream, "audio/midi");
      shocker.realize();
      shocker.prefetch();
      vc = ((VolumeControl)shocker.getControl("VolumeControl"));
      vc.setLevel(effectVolume);
      shocker.setLoopCount(1);
      bonusStream = getClass().getResourceAsStream("/sounds/hitobject.mid");
      if (bonus != null) {
        bonus.deallocate();
      }
      bonus = Manager.createPlayer(bonusStream, "audio/midi");
      bonus.realize();
      bonus.prefetch();
      vc = ((VolumeControl)bonus.getControl("VolumeControl"));
      vc.setLevel(effectVolume);
      bonus.setLoopCount(1);
      explodeStream = getClass().getResourceAsStream("/sounds/explode.mid");
      if (explode != null) {
        explode.deallocate();
      }
      explode = Manager.createPlayer(explodeStream, "audio/midi");
      explode.realize();
      explode.prefetch();
      vc = ((VolumeControl)explode.getControl("VolumeControl"));
      vc.setLevel(effectVolume);
      explode.setLoopCount(1);
    }
    catch (MediaException e) {}catch (IOException e) {}
  }
  
  /**
   * menuMusic stays null when music was switched off or failed to load, so the check makes this
   * call do nothing in that case.
   */
  final void startMusic()
  {
    try
    {
      if (menuMusic != null) {
        menuMusic.start();
      }
    }
    catch (MediaException e) {}
  }
  
  final void stopMusic()
  {
    try
    {
      if (menuMusic != null) {
        menuMusic.stop();
      }
    }
    catch (MediaException e) {}
  }
  
  /**
   * Effects go through the queue, so a new one waits for the current one to end instead of cutting
   * it off.
   */
  final void playShocker()
  {
    playerQueue.play(shocker);
  }
  
  final void playBonus()
  {
    playerQueue.play(bonus);
  }
  
  final void playExplode()
  {
    playerQueue.play(explode);
  }
  
  public static Bomberman getMidlet()
  {
    return instance;
  }
  
  public void moreGames(String url)
  {
    try
    {
      // platformRequest returns true when the device needs the MIDlet to exit before it can handle
      // the URL, so the app quits only in that case.
      if (platformRequest(url)) {
        quitApp();
      }
    }
    catch (ConnectionNotFoundException e) {}
  }
  
  public boolean sendSMS(String number, String text)
  {
    return ResourceLoader.sendSms(number, text);
  }
  
  /**
   * Each direction accepts a negative device key code, the number-pad key and usually a second
   * negative code. On platformCode 176 the right and up checks drop -4 and -1, which serve as the
   * soft keys there.
   */
  final boolean isLeftKey(int keyCode)
  {
    switch (platformCode)
    {
    case 176: 
      return (keyCode == -61) || (keyCode == Canvas.KEY_NUM4) || (keyCode == -3);
    }
    return (keyCode == -61) || (keyCode == Canvas.KEY_NUM4) || (keyCode == -3);
  }
  
  final boolean isRightKey(int keyCode)
  {
    switch (platformCode)
    {
    case 176: 
      return (keyCode == -62) || (keyCode == Canvas.KEY_NUM6);
    }
    return (keyCode == -62) || (keyCode == Canvas.KEY_NUM6) || (keyCode == -4);
  }
  
  final boolean isUpKey(int keyCode)
  {
    switch (platformCode)
    {
    case 176: 
      return (keyCode == -59) || (keyCode == Canvas.KEY_NUM2);
    }
    return (keyCode == -59) || (keyCode == Canvas.KEY_NUM2) || (keyCode == -1);
  }
  
  final boolean isDownKey(int keyCode)
  {
    switch (platformCode)
    {
    case 176: 
      return (keyCode == -60) || (keyCode == Canvas.KEY_NUM8) || (keyCode == -2);
    }
    return (keyCode == -60) || (keyCode == Canvas.KEY_NUM8) || (keyCode == -2);
  }
  
  final boolean isSelectKey(int keyCode)
  {
    switch (platformCode)
    {
    case 176: 
      return (keyCode == -26) || (keyCode == Canvas.KEY_NUM5) || (keyCode == -5);
    }
    return (keyCode == -26) || (keyCode == Canvas.KEY_NUM5) || (keyCode == -5);
  }
  
  /**
   * Soft keys map to -7 and -6 by default, and to -4 and -1 when platformCode is 176.
   */
  final boolean isSoftLeftKey(int keyCode)
  {
    switch (platformCode)
    {
    case 176: 
      return keyCode == -4;
    }
    return keyCode == -7;
  }
  
  final boolean isSoftRightKey(int keyCode)
  {
    switch (platformCode)
    {
    case 176: 
      return keyCode == -1;
    }
    return keyCode == -6;
  }
  
  /**
   * Stops menu music and the current repaint thread before building the game screen. The old
   * gameCanvas is nulled and collected first, so the old game screen can be freed before the new
   * one is built.
   */
  public void showGCanvas()
  {
    if (musicOn) {
      stopMusic();
    }
    if (gameThread != null)
    {
      threadRunning = false;
      try
      {
        gameThread.join();
      }
      catch (InterruptedException e) {}
    }
    gameCanvas = null;
    System.gc();
    gameCanvas = new GameScreen();
    Display.getDisplay(this).setCurrent(gameCanvas);
    menuCanvas = null;
    shopCanvas = null;
    System.gc();
    threadRunning = true;
    gameThread = new Thread(new RepaintTask(this, gameCanvas));
    gameThread.start();
  }
  
  /**
   * Menu music restarts only when its player is PREFETCHED, the state a stopped player returns to,
   * and gameState is neither 88 nor 99. For 99, any previous game-over player is closed and a
   * fresh one-shot game-over player replaces it.
   */
  public void showMenu()
  {
    if (musicOn)
    {
      if ((menuMusic != null) && (menuMusic.getState() == Player.PREFETCHED) && (gameState != 88) && (gameState != 99)) {
        startMusic();
      }
      if (gameState == 99) {
        try
        {
          if (gameOverMusic != null) {
            gameOverMusic.close();
          }
          gameOverMusic = Manager.createPlayer(getClass().getResourceAsStream("/sounds/gameover.mid"), "audio/midi");
          gameOverMusic.realize();
          gameOverMusic.prefetch();
          vc = ((VolumeControl)gameOverMusic.getControl("VolumeControl"));
          vc.setLevel(defaultVolume);
          gameOverMusic.setLoopCount(1);
          gameOverMusic.start();
        }
        catch (MediaException e) {}catch (IOException e) {}
      }
    }
    // As in the other show methods, the old repaint thread is joined before the new canvas is
    // installed.
    if (gameThread != null)
    {
      threadRunning = false;
      try
      {
        gameThread.join();
      }
      catch (InterruptedException e) {}
    }
    menuCanvas = new MenuCanvas();
    Display.getDisplay(this).setCurrent(menuCanvas);
    logoCanvas = null;
    shopCanvas = null;
    gameCanvas = null;
    System.gc();
    threadRunning = true;
    gameThread = new Thread(new RepaintTask(this, menuCanvas));
    gameThread.start();
  }
  
  public void showShop()
  {
    if (musicOn) {
      stopMusic();
    }
    if (gameThread != null)
    {
      threadRunning = false;
      try
      {
        gameThread.join();
      }
      catch (InterruptedException e) {}
    }
    shopCanvas = new ShopCanvas();
    Display.getDisplay(this).setCurrent(shopCanvas);
    menuCanvas = null;
    gameCanvas = null;
    System.gc();
    threadRunning = true;
    gameThread = new Thread(new RepaintTask(this, shopCanvas));
    gameThread.start();
  }
  
  /**
   * Unlike the other show methods, this leaves the other canvas fields and the music untouched.
   */
  public void showLogo()
  {
    if (gameThread != null)
    {
      threadRunning = false;
      try
      {
        gameThread.join();
      }
      catch (InterruptedException e) {}
    }
    logoCanvas = new SplashCanvas();
    Display.getDisplay(this).setCurrent(logoCanvas);
    System.gc();
    threadRunning = true;
    gameThread = new Thread(new RepaintTask(this, logoCanvas));
    gameThread.start();
  }
  
  public void pauseApp() {}
  
  public void startApp()
  {
    // Each start, including a resume after a pause, builds a new splash screen.
    showLogo();
  }
  
  public void destroyApp(boolean unconditional) {}
  
  /**
   * destroyApp does nothing, so notifyDestroyed simply ends the MIDlet.
   */
  public static void quitApp()
  {
    instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;
  }
  
  /**
   * An index past the end of menuText throws ArrayIndexOutOfBoundsException; SplashCanvas reads
   * entry 0 for its menu.
   */
  static String[] getMenuItems(int index)
  {
    char separator = '|';
    String line = menuText[index];
    return MenuCanvas.splitText(line, separator);
  }
}
