/*
 * Checks the connect sequence against an unreachable and then a reachable server. connect runs on
 * its own thread because it blocks on modal dialogs that the test answers from this thread.
 */
package a4;

import static a4.Hosts.answer;
import static a4.Hosts.await;
import static org.junit.Assert.assertEquals;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConnectTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Server server;
    private Client client;

    @Test(timeout = 30000)
    public void asksAgainAfterAnUnreachableServerThenConnectsAndLeavesOnClose() throws Exception {
        client = Hosts.client(folder.getRoot());
        Thread connecting = new Thread(client::connect);
        connecting.start();
        answer("localhost");
        JOptionPane error = Hosts.dialog();
        // The server is created only after the error dialog shows, so the first attempt is sure to
        // find no listener.
        server = new Server(0, 0);
        server.start();
        // A null answer presses OK without typing and returns the error's text.
        assertEquals("Error Connecting: Connection refused", answer(error, null));
        answer("localhost");
        connecting.join();

        assertEquals("Client " + client.clientID, client.gui.frame.getTitle());
        await(() -> server.clients.size() == 1);
        client.close();
        await(() -> server.clients.isEmpty());
    }

    /**
     * dispose() closes the windows without firing windowClosing, so EXIT_ON_CLOSE never ends the
     * test JVM; server stays null if the test failed before creating it.
     */
    @After
    public void close() {
        client.close();
        client.gui.frame.dispose();
        if(server != null) {
            server.close();
            server.gui.frame.dispose();
        }
    }
}
