/*
 * Turns each call into an Object array and appends it to the shared messages Vector. Element 0 is
 * a boxed Integer kind from 0 to 13, one per method, and the rest are the call's arguments in
 * order, with ints boxed. Arrays hold two to five elements depending on the kind.
 */
package unnamed;

import java.util.Vector;

public final class MessageQueue implements Listener {
    
    /**
     * Appends happen under this Vector's own lock, so a reader that checks and removes elements
     * under the same lock sees no append in between.
     */
    public Vector messages;
    
    {
        messages = new Vector();
    }
    
    public final void sendChatLine(final int length, final int arg, final String text) {
        // Kinds 0 and 1 share the layout of length, arg and text and differ only in the kind
        // number.
        enqueue(new Object[] { new Integer(0), new Integer(length), new Integer(arg), text });
    }
    
    public final void sendNamedChat(final int length, final int arg, final String text) {
        enqueue(new Object[] { new Integer(1), new Integer(length), new Integer(arg), text });
    }
    
    public final void removePlayer(final int playerId) {        
        enqueue(new Object[] { new Integer(2), new Integer(playerId) });
    }
    
    public final void addPlayer(final int playerId, final Packet station, final String name, final int score) {
        // Kind 3 is the only one carrying a Packet, and the reference itself is stored.
        enqueue(new Object[] { new Integer(3), new Integer(playerId), station, name, new Integer(score) });
    }

    public final void kickPlayer(final int playerId) {
        enqueue(new Object[] { new Integer(4), new Integer(playerId) });
    }
    
    public final void setPlayerName(final int playerId, final String playerName) {
        enqueue(new Object[] { new Integer(5), new Integer(playerId), playerName });
    }
    
    public final void setPlayerPosition(final int playerId, final int position) {
        enqueue(new Object[] { new Integer(6), new Integer(playerId), new Integer(position) });
    }
    
    public final void setPlayerLevel(final int playerId, final int score) {
        enqueue(new Object[] { new Integer(7), new Integer(playerId), new Integer(score) });
    }

    public final void clearPlayer(final int playerId) {
        enqueue(new Object[] { new Integer(8), new Integer(playerId) });
    }
    
    public final void updatePlayerList(final int score, final Vector players) {
    	enqueue(new Object[] { new Integer(9), new Integer(score), players });
    }
    
    public final void resetPlayer(final int playerId) {
    	enqueue(new Object[] { new Integer(10), new Integer(playerId) });
    }
    
    public final void showDialog(final int playerId, final String line1, final String line2) {
    	enqueue(new Object[] { new Integer(11), new Integer(playerId), line1, line2 });
    }
    
    public final void showDialogCode(final int playerId, final String message, final int code) {
    	enqueue(new Object[] { new Integer(12), new Integer(playerId), message, new Integer(code)});
    }
    
    public final void broadcastText(final String str) {
        enqueue(new Object[] { new Integer(13), str });
    }
    
    /**
     * All fourteen public methods end here, so every message is appended under the same lock.
     */
    private void enqueue(final Object msg) {
        synchronized(messages) {
            messages.addElement(msg);
        }
    }
}
