/*
 * Callback that Connection.run schedules on the Swing event thread per message.
 */
package a4;

public interface MessageListener {
    void messageReceived(Connection connection, Message message);
}
