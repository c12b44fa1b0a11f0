/*
 * Runs a4.P2P in a child JVM with the same java binary and class path, merging stderr into stdout
 * so the usage error can be read from a single stream. The tests check bad argument lists and that
 * a started server answers a refresh.
 */
package a4;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class P2PTest {
    private static Process p2p(String args) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "a4.P2P"));
        command.addAll(Arrays.asList(args.split(" ")));
        // "".split(" ") yields one empty string, and removing it lets the first case pass no
        // arguments at all.
        command.remove("");
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    @Test
    public void badUsagePrintsTheUsageError() throws Exception {
        for(String args : new String[] {"", "client 6001 0", "server x 0"}) {
            // readAllBytes returns only once the child closes its output, which is when it exits.
            assertEquals(args, "Illegal usage, see A4 writeup for instructions",
                    new String(p2p(args).getInputStream().readAllBytes()).trim());
        }
    }

    @Test
    public void serverStartsServingItsClients() throws Exception {
        Process server = p2p("server 0 0");
        try {
            Connection client = null;
            // Polls port 5000 every 100 ms, up to 100 tries, about ten seconds, while the child
            // JVM starts listening.
            for(int tries = 0; client == null && tries < 100; tries++) {
                try {
                    client = new Connection(InetAddress.getLoopbackAddress(), 5000);
                } catch(IOException notYet) {
                    Thread.sleep(100);
                }
            }
            Message.refresh(client);
            assertEquals(Command.REFRESH, client.recv(10000).getCommand());
            client.close();
        } finally {
            // waitFor after destroy makes sure the child is gone before the next test.
            server.destroy();
            server.waitFor();
        }
    }
}
