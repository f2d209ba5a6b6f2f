import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/*
 * The bridge from a test to the game. run() starts MicroEmulator headless with the game's JAD
 * (once a JVM; surefire forks one a test class) and calls a static method of the test's own class
 * inside the MIDlet's class loader, where it sees the game's classes, statics and resources.
 * The other methods serve those scenarios: keys go in through the emulator's display, as a
 * phone's would, and the game moves on in its own frames (RepaintTask, 50 ms).
 */
public final class Phone
{
  /**
   * Negative codes are the device's game keys; digit keys are passed as their characters.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -7;
  
  /**
   * The name of the wait in progress; tick() keeps one deadline for as long as this name stays the
   * same.
   */
  private static String waiting;
  private static PrintStream out;
  private static ByteArrayOutputStream printed;
  private static long deadline;
  
  static void run(Class test, String scenario)
    throws Throwable
  {
    // The emulator starts once per JVM; later scenarios in the same JVM find the game already
    // running, in whatever state the last one left it.
    if (MIDletBridge.getCurrentMIDlet() == null) {
      Headless.main(new String[] { "--propertiesjad", "Bomberman.jad", "Bomberman" });
    }
    MIDlet midlet = MIDletBridge.getCurrentMIDlet();
    MIDletClassLoader loader = (MIDletClassLoader)midlet.getClass().getClassLoader();
    // The test class is loaded by the MIDlet's loader, so its references resolve to the game's
    // classes and statics.
    loader.addClassURL(test.getName());
    Method method = Class.forName(test.getName(), true, loader).getDeclaredMethod(scenario);
    // Scenario methods are package-private statics.
    method.setAccessible(true);
    try
    {
      method.invoke(null);
    }
    catch (InvocationTargetException e)
    {
      // The cause is rethrown, so JUnit reports the scenario's own assertion, not the reflection
      // wrapper.
      throw e.getCause();
    }
  }
  
  static Displayable current()
  {
    return Display.getDisplay(Bomberman.instance).getCurrent();
  }
  
  static void press(int key)
  {
    key("keyPressed", key);
    key("keyReleased", key);
    // Two frames (100 ms) let the game act on the key before the next step.
    frames(2);
  }
  
  // the emulator's own MIDletBridge and DisplayAccess: the MIDlet's loader holds copies of them
  static void key(String event, int key)
  {
    try
    {
      ClassLoader emulator = Display.class.getClassLoader();
      Object midletAccess = Class.forName("org.microemu.MIDletBridge", true, emulator).getMethod("getMIDletAccess", MIDlet.class).invoke(null, Bomberman.instance);
      Object display = midletAccess.getClass().getMethod("getDisplayAccess").invoke(midletAccess);
      Class.forName("org.microemu.DisplayAccess", true, emulator).getMethod(event, int.class).invoke(display, key);
    }
    catch (Exception e)
    {
      // Any reflection failure becomes a test failure.
      throw new AssertionError(e);
    }
  }
  
  static void press(int key, int times)
  {
    for (int i = 0; i < times; i++) {
      press(key);
    }
  }
  
  static void frames(int count)
  {
    // After a fixed wait the next tick starts a fresh 30 s, even for a wait of the same name.
    waiting = null;
    try
    {
      Thread.sleep(50L * count);
    }
    catch (InterruptedException e) {}
  }
  
  // from the game's start: the language (0 Russian ... 5 Czech), music off, on to the main menu
  static MenuCanvas toMainMenu(int language)
  {
    while (!(current() instanceof SplashCanvas)) tick("the language menu");
    press(UP, 5);
    // Down by the language's index from the top, so 1 picks the second entry.
    press(DOWN, language);
    press(FIRE);
    press(DOWN);
    press(FIRE);
    while (!(current() instanceof MenuCanvas)) tick("the main menu");
    return (MenuCanvas)current();
  }
  
  // the game's state exists once a language is chosen
  static void ready()
  {
    // config stays null until a language is chosen; a scenario after another in the same JVM skips
    // the menus.
    if (Bomberman.config == null) {
      toMainMenu(1);
    }
  }
  
  // a private method of the game, called as the game calls it
  static Object call(Object target, String name, Class[] types, Object[] arguments)
  {
    try
    {
      // A Class target means a static method, invoked with null.
      Class type = target instanceof Class ? (Class)target : target.getClass();
      java.lang.reflect.Method method = type.getDeclaredMethod(name, types);
      method.setAccessible(true);
      return method.invoke(target instanceof Class ? null : target, arguments);
    }
    catch (java.lang.reflect.InvocationTargetException e)
    {
      // Reports the game's own exception, not the reflection wrapper.
      throw new AssertionError(e.getCause());
    }
    catch (Exception e)
    {
      throw new AssertionError(e);
    }
  }
  
  // a new game, its first level done: the shop
  static ShopCanvas toShop()
  {
    newGame();
    // levelDone is set directly, so the first level need not be played.
    Bomberman.config.stats.levelDone = true;
    frames(2);
    press(FIRE);
    while (!(current() instanceof ShopCanvas)) tick("the shop");
    return (ShopCanvas)current();
  }
  
  // main menu, play, new game, the story screens, the level menu, start: the first level runs
  static GameScreen newGame()
  {
    toMainMenu(1);
    // Six presses of FIRE cover the five screens NewGameTest checks plus the start.
    press(FIRE, 6);
    while (!(current() instanceof GameScreen)) tick("the level");
    frames(2);
    return (GameScreen)current();
  }
  
  // a private field of the game (of a class, for a static one), read as the game holds it
  static Object field(Object target, String name)
  {
    try
    {
      Class type = target instanceof Class ? (Class)target : target.getClass();
      java.lang.reflect.Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      // For a static field, get() ignores its argument.
      return field.get(target);
    }
    catch (Exception e)
    {
      throw new AssertionError(e);
    }
  }
  
  // what the phone prints from now on is kept (System.out is read by reflection: the
  // MIDlet's loader points the MIDlet's own reads of it at its redirector)
  static void capture()
  {
    try
    {
      out = (PrintStream)System.class.getField("out").get(null);
    }
    catch (Exception e)
    {
      throw new AssertionError(e);
    }
    printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
  }
  
  static String printed()
  {
    return printed.toString();
  }
  
  static void release()
  {
    System.setOut(out);
  }
  
  // one turn of a wait: "while (!done) Phone.tick("what");" fails after 30 s of the same wait
  static void tick(String what)
  {
    // A new name restarts the 30 s clock; the same name keeps it, so the whole loop is bounded,
    // not each turn.
    if (!what.equals(waiting))
    {
      waiting = what;
      deadline = System.currentTimeMillis() + 30000L;
    }
    if (System.currentTimeMillis() > deadline) {
      throw new AssertionError("timed out waiting for " + what);
    }
    try
    {
      // 5 ms between checks, finer than the 50 ms frame, so a change is seen soon after it
      // happens.
      Thread.sleep(5L);
    }
    catch (InterruptedException e) {}
  }
}
