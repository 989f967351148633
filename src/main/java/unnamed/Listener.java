/*
 * Callbacks that report player changes, chat, dialogs and broadcasts. Every call except
 * broadcastText names its player by an int id.
 */
package unnamed;

import java.util.Vector;

public interface Listener {
    void sendChatLine(int playerId, int level, String text);

    void sendNamedChat(int playerId, int level, String text);

    void removePlayer(int playerId);

    /**
     * Gets the player's Packet together with a text and a level.
     */
    void addPlayer(int playerId, Packet player, String text, int level);

    void kickPlayer(int playerId);

    void setPlayerName(int playerId, String name);

    void setPlayerPosition(int playerId, int position);

    void setPlayerLevel(int playerId, int level);

    void clearPlayer(int playerId);

    /**
     * The players Vector is a raw, untyped collection.
     */
    void updatePlayerList(int playerId, Vector players);

    void resetPlayer(int playerId);

    void showDialog(int playerId, String playerName, String text);

    void showDialogCode(int playerId, String playerName, int dialogCode);

    void broadcastText(String text);
}
