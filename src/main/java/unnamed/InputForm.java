/*
 * Turns community-service callbacks into game stages and keeps the player nickname and pending
 * request state. Callbacks reach this object as Listener methods: they store the nickname, message
 * buffer or result code, then call setStage. Events collected in the MessageQueue held in events
 * are drained by dispatchEvents, which invokes the matching method on this. Score requests go
 * through a RequestQueue that initQueue must create before resetQueue, requestCursorLogin or
 * sendChatLine run; cursor and pendingCursor let one position wait while another request is out.
 */
package unnamed;

import java.util.Vector;

public abstract class InputForm extends SequencePlayer implements Listener {
  /**
   * Shared list from the latest non-empty player-list callback; an empty list leaves the old one
   * in place.
   */
  public static Vector options;
  private RequestQueue queue;
  private Listener events;
  /**
   * Message text shown by stages 37, 39 and 63; it may be null after sendChatLine.
   */
  private char[] buffer;
  /**
   * Becomes an empty array on the first getText call and is never null after that.
   */
  private char[] nickname;
  private int resultCode;
  private int cursor;
  /**
   * sendChatLine treats any value other than -1 as a queued position; the int default is 0.
   */
  private int pendingCursor;
  private Packet item;
  private boolean inputActive;

  public InputForm() {
    this.events = new MessageQueue();
  }

  /**
   * Repeated calls keep the existing queue.
   */
  protected final void initQueue() {
    if (this.queue == null) {
      this.queue = new RequestQueue();
    }
  }

  /**
   * The old queue is stopped before it is replaced; this throws if initQueue has not run.
   */
  protected final void resetQueue() {
    this.queue.stop();
    this.queue = new RequestQueue();
  }

  public final char[] getText() {
    if (this.nickname == null) {
      this.nickname = "".toCharArray();
    }
    return this.nickname;
  }

  public final void broadcastText(String text) {
    // A null or unchanged text is ignored, so the game is saved only when the nickname really
    // changes.
    if (text != null && !new String(getText()).equals(text)) {
      this.nickname = text.toCharArray();
      ((BowlingCanvas)this).saveGame(-1);
    }
  }

  public final boolean isCommunityEnabled() {
    // Community features need the OPERATORCOMMUNITY application property and are off whenever
    // UNITYDEMOMODE is set.
    return GameMidlet.instance.getAppProperty("OPERATORCOMMUNITY") != null
        && GameMidlet.instance.getAppProperty("UNITYDEMOMODE") == null;
  }

  public static String getCommunityProperty() {
    return GameMidlet.instance.getAppProperty("OPERATORCOMMUNITY");
  }

  public final void showDialog(int actorId, String title, String body) {
    // The inherited text becomes the nickname and display name and is saved before stage 39 shows
    // the body.
    this.nickname = this.text;
    ((BowlingCanvas)this).setDisplayName(new String(getText()));
    ((BowlingCanvas)this).saveGame(-1);
    this.buffer = body.toCharArray();
    setStage(39);
    this.inputActive = false;
  }

  public final void showDialogCode(int actorId, String message, int code) {
    this.resultCode = code;
    // A null message shows as empty text on stage 37.
    if (message == null) {
      this.buffer = "".toCharArray();
    } else {
      this.buffer = message.toCharArray();
    }
    setStage(37);
  }

  protected final void setText(char[] text) {
    this.nickname = text;
  }

  protected final RequestQueue getQueue() {
    return this.queue;
  }

  protected final Listener getEvents() {
    return this.events;
  }

  public final boolean isInputActive() {
    return this.inputActive;
  }

  protected final void setInputActive(boolean inputActive) {
    this.inputActive = inputActive;
  }

  protected final int getResultCode() {
    return this.resultCode;
  }

  protected final char[] getBuffer() {
    return this.buffer;
  }

  protected final Packet getItem() {
    return this.item;
  }

  protected abstract int getPendingStage();

  protected final int getCursor() {
    return this.cursor;
  }

  protected final void setCursor(int cursor) {
    this.cursor = cursor;
  }

  protected final void setPendingCursor(int pendingCursor) {
    this.pendingCursor = pendingCursor;
  }

  public final void setPlayerPosition(int position, int z) {
    // A z of -40 goes to stage 34 without enabling input.
    if (z == -40) {
      setStage(34);
      return;
    }
    setStage(38);
  
    // An empty nickname is filled from the saved player name.
    if (getText().length == 0) {
      ((BowlingCanvas)this).loadPlayerName();
    }

    this.inputActive = true;
  }

  public final void setPlayerLevel(int position, int rank) {
    setStage(41);
  }

  public final void setPlayerName(int slot, String name) {
    // Names longer than 8 characters keep 8 and gain "...": "Bowlmaster9" becomes "Bowlmast...".
    if (name.length() > 8) {
      char[] buf = name.substring(0, 8).concat("...").toCharArray();
      this.nickname = buf;
    } else {
      char[] buf = name.toCharArray();
      this.nickname = buf;
    }
    
    ((BowlingCanvas)this).saveGame(-1);
    setStage(33);
  }

  public final void resetPlayer(int position) {
    setStage(48);
  }

  public final void addPlayer(int slot, Packet player, String name, int position) {
    Packet packet = player;
    this.item = packet;
    // The subclass chooses which stage shows the received packet.
    setStage(getPendingStage());
  }

  public final void kickPlayer(int position) {
    setStage(43);
  }

  public final void removePlayer(int position) {
    setStage(62);
  }

  public final void clearPlayer(int slot) {
    setStage(42);
  }

  public final void sendChatLine(int arg0, int arg1, String arg2) {
    // A reply while a position is waiting promotes that position and requests it at once, with no
    // stage change.
    if (this.pendingCursor != -1) {
      this.cursor = this.pendingCursor;
      this.pendingCursor = -1;
  
      this.queue.queueScore(this.cursor, "", null, this.events);
      return;
    }
  
    // With nothing waiting, the request is finished: the cursor is cleared and stage 63 shows the
    // message, or a null buffer when none came.
    this.cursor = -1;
    this.buffer = null;
  
    if (arg2 != null) {
      char[] buf = arg2.toCharArray();
      this.buffer = buf;
    } else {
      this.buffer = null;
    }
  
    setStage(63);
  }

  public final void sendNamedChat(int actorId, int targetId, String message) {
    this.cursor = -1;
  }
  
  public final void updatePlayerList(int ack, Vector entries) {
    if (entries.isEmpty()) {
      setStage(46);
    } else {
      options = entries;
      setStage(47);
    }
  }

  public final void requestCursorLogin(int position) {
    // While a request is out, the new position replaces any waiting one and the current cursor is
    // queued again.
    if (this.cursor != -1) {
      this.pendingCursor = position;
      this.queue.queueScore(this.cursor, "", null, this.events);
      return;
    }
    this.cursor = position;
    this.queue.queueScore(this.cursor, "", null, this.events);
  }

  public final void dispatchEvents() {
    // Draining needs community mode and a MessageQueue as the event sink.
    if (!isCommunityEnabled() || !(this.events instanceof MessageQueue)) {
      return;
    }

    MessageQueue messageQueue = (MessageQueue) this.events;
    Listener listener = this;
    MessageQueue mq = messageQueue;
    Object[] msg = null;
    int msgType = -1;

    // Each message is an Object[] with its Integer type at [0] and arguments after it. The first
    // pass, with type -1, matches no case, so each turn dispatches the message fetched on the
    // previous turn, then fetches the next; unknown types are skipped.
    while (true) {
      switch (msgType) {
        case 0:
          listener.sendChatLine(((Integer) msg[1]).intValue(),
              ((Integer) msg[2]).intValue(), (String) msg[3]);
          break;
        case 1:
          listener.sendNamedChat(((Integer) msg[1]).intValue(),
              ((Integer) msg[2]).intValue(), (String) msg[3]);
          break;
        case 2:
          listener.removePlayer(((Integer) msg[1]).intValue());
          break;
        case 3:
          listener.addPlayer(((Integer) msg[1]).intValue(),
              (Packet) msg[2], (String) msg[3], ((Integer) msg[4]).intValue());
          break;
        case 4:
          listener.kickPlayer(((Integer) msg[1]).intValue());
          break;
        case 5:
          listener.setPlayerName(((Integer) msg[1]).intValue(), (String) msg[2]);
          break;
        case 6:
          listener.setPlayerPosition(((Integer) msg[1]).intValue(),
              ((Integer) msg[2]).intValue());
          break;
        case 7:
          listener.setPlayerLevel(((Integer) msg[1]).intValue(), ((Integer) msg[2]).intValue());
          break;
        case 8:
          listener.clearPlayer(((Integer) msg[1]).intValue());
          break;
        case 9:
          listener.updatePlayerList(((Integer) msg[1]).intValue(), (Vector) msg[2]);
          break;
        case 10:
          listener.resetPlayer(((Integer) msg[1]).intValue());
          break;
        case 11:
          listener.showDialog(((Integer) msg[1]).intValue(),
              (String) msg[2], (String) msg[3]);
          break;
        case 12:
          listener.showDialogCode(((Integer) msg[1]).intValue(),
              (String) msg[2], ((Integer) msg[3]).intValue());
          break;
        case 13:
          listener.broadcastText((String) msg[1]);
          break;
      }

      // Only the head removal holds the lock, so handlers run unlocked and producers may add
      // meanwhile. A queue of types 5 and 9 gives: fetch 5; call setPlayerName and fetch 9; call
      // updatePlayerList, find the queue empty, return.
      synchronized (mq.messages) {
        if (mq.messages.size() > 0) {
          msg = (Object[]) mq.messages.elementAt(0);
          mq.messages.removeElementAt(0);
          msgType = ((Integer) msg[0]).intValue();
        } else {
          msgType = -1;
        }
      }

      if (msgType == -1) {
        return;
      }
    }
  }
}
