/*
 * Plays sound Players one at a time. play starts a player at once when none is active; otherwise
 * it appends the player to pending, unless that player is already last in the queue. playerUpdate
 * clears currentPlayer at the end of the media, and a thread started in the constructor polls
 * every 50 ms to hand the next pending player to play.
 */
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundQueue
  implements Runnable, PlayerListener
{
  private Player currentPlayer = null;
  private Vector pending = new Vector();
  private Thread thread = new Thread(this);
  
  SoundQueue()
  {
    thread.start();
  }
  
  /**
   * Synchronized because both callers and the polling thread reach this method and share
   * currentPlayer and pending. A null player is ignored, and a player whose start throws is
   * dropped so the queue does not stall.
   */
  public final synchronized void play(Player player)
  {
    if (player == null) {
      return;
    }
    if (currentPlayer == null)
    {
      currentPlayer = player;
      currentPlayer.addPlayerListener(this);
      try
      {
        currentPlayer.setMediaTime(0L);
        currentPlayer.start();
      }
      catch (Exception e)
      {
        currentPlayer = null;
      }
      return;
    }
    // skip a sound that is already queued last
    if ((pending.size() > 0) && (pending.elementAt(pending.size() - 1).equals(player))) {
      return;
    }
    pending.addElement(player);
  }
  
  public final void playerUpdate(Player player, String event, Object eventData)
  {
    // Only the end-of-media event frees the slot; other events leave currentPlayer set.
    if (event.equals("endOfMedia"))
    {
      if (currentPlayer == null) {
        return;
      }
      currentPlayer = null;
    }
  }
  
  public final void run()
  {
    for (;;)
    {
      // The slot is checked here as well as in play, so a queued sound waits until playerUpdate
      // has cleared currentPlayer.
      if ((!pending.isEmpty()) && (currentPlayer == null))
      {
        Player next = (Player)pending.firstElement();
        pending.removeElement(next);
        play(next);
      }
      try
      {
        Thread.sleep(50L);
      }
      catch (InterruptedException e) {}
    }
  }
}
