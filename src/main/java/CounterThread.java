/**
 * Counts GameScreen.countdown down from 13 once a second, subtracting countdownStep each time
 * until it reaches zero or below; the screen argument is ignored.
 */
final class CounterThread
  extends Thread
{
  CounterThread(GameScreen screen) {}
  
  public final void run()
  {
    GameScreen.countdown = 13;
    while (GameScreen.countdown > 0)
    {
      try
      {
        Thread.sleep(1000L);
      }
      catch (InterruptedException e) {}
      GameScreen.countdown -= GameScreen.countdownStep;
    }
  }
}
