/*
 * Each test gets a fresh loopback socket pair from a listener on an ephemeral port, with sender
 * wrapping the connecting end and receiver the accepted end. The tests cover encoding of awkward
 * arguments, rejection of an unknown command, and recv with a timeout; @After closes both
 * Connections.
 */
package a4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The protocol over a loopback socket: raw lines written on one end, a Connection reading the
 * other.
 */
public class ConnectionTest {
    private Socket out, in;
    private Connection sender, receiver;

    @Before
    public void open() throws IOException {
        // try-with-resources closes only the listener, and the accepted socket outlives it.
        try(ServerSocket listener = new ServerSocket(0)) {
            out = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
            in = listener.accept();
            sender = new Connection(out);
            receiver = new Connection(in);
        }
    }

    @Test(timeout = 10000)
    public void argumentsSurviveTheRoundTrip() throws IOException {
        // Spaces, a tab, LF, CRLF, non-ASCII letters and % and + all have to come back unchanged
        // through a line-based exchange.
        String[] files = {"a b.txt", "tab\there", "new\nline\r\n", "\u00e9\u00df\u4e2d %+"};
        Message.sendFileList(sender, files);
        Message received = receiver.recv();
        assertEquals(Command.FILELIST, received.getCommand());
        assertArrayEquals(files, received.getArgs());
    }

    @Test(timeout = 10000)
    public void unknownCommandIsAnIOException() throws IOException {
        // Written raw, bypassing Message, so the command field can be one Command does not know.
        new PrintWriter(out.getOutputStream(), true).println("BOGUS\tx");
        try {
            receiver.recv();
            fail("BOGUS was accepted");
        } catch(IOException expected) {}
    }

    @Test(timeout = 10000)
    public void recvTimesOutWithNullKeepingThePartLineAndRestoresTheTimeout() throws IOException {
        PrintWriter raw = new PrintWriter(out.getOutputStream(), true);
        // A non-default timeout lets the test tell whether recv(100) put back the previous value.
        in.setSoTimeout(5000);
        // "PI" has no line end, so recv(100) can only time out; "NG" then completes "PING", which
        // shows the partial bytes were kept rather than dropped.
        raw.print("PI");
        raw.flush();
        assertNull(receiver.recv(100));
        assertEquals(5000, in.getSoTimeout());
        raw.println("NG");
        assertEquals(Command.PING, receiver.recv(1000).getCommand());
    }

    @After
    public void close() {
        sender.close();
        receiver.close();
    }
}
