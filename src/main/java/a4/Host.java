package a4;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

/**
 * Listens on its port and shows its window. Once started, run() accepts each connection, hands its
 * messages to this host and keeps it in clients until it ends.
 */
public abstract class Host extends Thread implements MessageListener {
    protected final GUI gui;
    protected final Set<Connection> clients = new HashSet<>();
    protected final int listenerPort;
    private final ServerSocket listener;

    Host(int port, int x, int y) throws IOException {
        listener = new ServerSocket(port);
        listenerPort = port;
        gui = new GUI(this, x, y);
    }

    abstract void refresh();

    public void run() {
        try {
            while(true) {
                Connection connection = new Connection(listener.accept()) {
                    public void run() {
                        super.run();
                        close();
                        synchronized(clients) {
                            clients.remove(this);
                        }
                    }
                };
                connection.addMessageListener(this);
                synchronized(clients) {
                    clients.add(connection);
                }
                connection.start();
            }
        } catch(IOException e) {}
    }

    /**
     * Stops listening and closes every accepted connection.
     */
    public void close() {
        try {
            listener.close();
        } catch(IOException e) {}
        synchronized(clients) {
            for(Connection c : clients) {
                c.close();
            }
        }
    }
}
