package a4;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens on the fixed port 5000, collects file lists from clients and pings them every 30
 * seconds.
 */
public class Server extends Host {
    Server() throws IOException {
        this(100, 200);
    }

    private Set<Connection> droppedClients = new HashSet<>();

    Server(int x, int y) throws IOException {
        super(5000, x, y);
    }

    public void start() {
        super.start();
        gui.setConnectedState();

        // Start pinging clients periodically
        new Ping().start();
    }

    void refresh() {
        gui.message("Requesting file list refresh from clients");
        // First clear all obsolete entries from GUI
        gui.clearFiles();
        // Ask each client to send their file list
        synchronized (clients) {
            // Holding the clients lock stops connections being added or removed during iteration.
            Message.refresh(clients);
        }
    }

    /**
     * Each tick closes clients that never answered the previous ping, then marks every current
     * client as a suspect and pings it. A PING reply clears the mark, so a client has one
     * 30-second interval to answer.
     */
    class Ping extends Timer {
        static final long PING_INTERVAL = 30000;
        /**
         * A daemon timer does not keep the JVM running.
         */
        Ping() { super(true); }
        void start() {
            super.schedule(new TimerTask() {
                public void run() {
                    // Disconnect clients that didn't respond to a ping
                    boolean droppedOne = false;
                    synchronized (droppedClients) {
                        for(Connection c : droppedClients) {
                            c.close();
                            droppedOne = true;
                        }
                    }

                    // Refresh the file list if the client list changed
                    if(droppedOne) {
                        refresh();
                    }

                    // The set is copied so that PING replies remove suspects without touching
                    // clients.
                    synchronized (clients) {
                        droppedClients = (HashSet)((HashSet)clients).clone();
                        Message.ping(clients);
                    }
                }
            }, PING_INTERVAL, PING_INTERVAL);
        }
    }

    public void messageReceived(Connection connection, Message message) {
        switch(message.getCommand()) {
            case PING:
                synchronized (droppedClients) {
                    // Remove this client from the droppedClients
                    droppedClients.remove(connection);
                }
                break;

            case REFRESH:
                // Ask all clients to send their file lists
                refresh();
                // Send the full list of files back to this client after a brief delay,
                // giving the other clients time to send fresh lists to the server
                new DelayedFileListMessage(connection).schedule();
            break;

            case FILELIST:
                gui.appendFiles(message.getArgs());
                gui.message("File list refreshed");
            break;

            default:
                Message.sendError(connection, "Unrecognized message");
            break;
        }
    }

    class DelayedFileListMessage extends Timer {
        static final long REFRESH_DELAY = 3000;
        final Connection connection;
        DelayedFileListMessage(Connection connection) {
            super(true);
            this.connection = connection;
        }
        void schedule() {
            super.schedule(new TimerTask() {
                public void run() {
                    // Sends only the lists that arrived during the delay; lists arriving later are
                    // left out of this reply.
                    Message.sendFileList(connection, gui.getListData());
                    DelayedFileListMessage.this.cancel();
                }
            }, REFRESH_DELAY);
        }
    }
}
