/*
 * Builds one fixture for the whole class. secret.txt sits beside the two shared folders; a holds
 * data.txt, gone.txt and an empty sub directory, and b holds bravo.txt. A server is started, then
 * clients a and b connect through their windows. The tests share this state, so files a download
 * writes into b and the deletion of gone.txt persist for any test run afterwards. @AfterClass
 * closes each host and disposes its window.
 */
package a4;

import static a4.Hosts.answer;
import static a4.Hosts.await;
import static a4.Hosts.log;
import static a4.Hosts.press;
import static a4.Hosts.refresh;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A server with two clients, a and b, each sharing a folder of its own.
 */
public class ShareTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Tabs, LF and CRLF repeated eight times make any change to line endings or whitespace during
     * a download show up in a byte comparison.
     */
    private static final String TEXT = "first line\n\tsecond line, after a tab\r\n".repeat(8);
    private static File a, b;
    private static Server server;
    private static Client clientA, clientB;

    @BeforeClass
    public static void start() throws Exception {
        // Placed in the parent of a, so "../secret.txt" requested from client a points at a real
        // file outside its folder.
        Files.writeString(folder.newFile("secret.txt").toPath(), "outside");
        a = folder.newFolder("a");
        b = folder.newFolder("b");
        Files.writeString(new File(a, "data.txt").toPath(), TEXT);
        Files.writeString(new File(a, "gone.txt").toPath(), "gone");
        new File(a, "sub").mkdir();
        Files.writeString(new File(b, "bravo.txt").toPath(), "bravo");

        server = new Server(0, 0);
        server.start();
        clientA = Hosts.client(a);
        Hosts.connect(clientA);
        clientB = Hosts.client(b);
        Hosts.connect(clientB);
    }

    @Test(timeout = 30000)
    public void refreshListsTheOtherClientsFiles() throws Exception {
        refresh(clientB);
        List<String> all = Arrays.asList(server.gui.getListData());
        assertTrue(all.toString(), all.contains(clientA.clientID + " data.txt"));
        assertTrue(all.toString(), all.contains(clientB.clientID + " bravo.txt"));
        // sub is a directory, so it must not appear as a shareable file.
        assertFalse(all.toString(), all.contains(clientA.clientID + " sub"));
        List<String> shown = Arrays.asList(clientB.gui.getListData());
        assertTrue(shown.toString(), shown.contains(clientA.clientID + " data.txt"));
        // Every entry in b's own table belongs to a, so a client is never shown its own files.
        for(String entry : shown) {
            assertEquals(clientA.clientID, new RemoteFile(entry).getSocketAddress());
        }
    }

    @Test(timeout = 60000)
    public void downloadCopiesTheSelectedFile() throws Exception {
        refresh(clientB);
        JTable table = Hosts.find(clientB.gui.frame, JTable.class, null);

        // With no row selected, Download only logs a prompt and copies nothing.
        table.clearSelection();
        press(clientB, "Download");
        assertTrue(log(clientB).endsWith("Select a file to download\n"));

        select(table, "data.txt");
        press(clientB, "Download");
        // A second download of the same name is saved as data(1).txt, and the first copy keeps its
        // bytes.
        press(clientB, "Download");
        assertArrayEquals(TEXT.getBytes(), Files.readAllBytes(new File(b, "data.txt").toPath()));
        assertArrayEquals(TEXT.getBytes(), Files.readAllBytes(new File(b, "data(1).txt").toPath()));
        assertTrue(log(clientB).endsWith("Download successful\n"));

        select(table, "gone.txt");
        // Deleted after the listing, so the row is still shown but peer a can no longer serve the
        // file.
        new File(a, "gone.txt").delete();
        // Hosts.press runs the action on the calling thread, and the modal error dialog blocks it
        // until answer(null) presses OK here.
        Thread downloading = new Thread(() -> press(clientB, "Download"));
        downloading.start();
        assertEquals("Transmission error, download aborted", answer(null));
        downloading.join();
        // A failed download leaves no partial file behind.
        assertFalse(new File(b, "gone.txt").exists());
    }

    private static void select(JTable table, String fileName) {
        for(int row = 0; row < table.getRowCount(); row++) {
            // Column 3 holds the file name.
            if(table.getValueAt(row, 3).equals(fileName)) {
                table.setRowSelectionInterval(row, row);
                return;
            }
        }
        throw new AssertionError(fileName + " is not listed");
    }

    @Test(timeout = 30000)
    public void peerServesOnlyFilesOfItsFolderAndAnswersPing() throws Exception {
        // Talks to client a's listening port directly, as another peer would, with no server
        // involved.
        Connection peer = new Connection(InetAddress.getLoopbackAddress(), clientA.listenerPort);
        try {
            // A path outside the folder, a missing file and a directory each have to be answered
            // with ERROR.
            for(String file : new String[] {"../secret.txt", "missing.txt", "sub"}) {
                Message.requestDownload(peer, file);
                assertEquals(file, Command.ERROR, peer.recv(10000).getCommand());
            }
            Message.ping(peer);
            assertEquals(Command.PING, peer.recv(10000).getCommand());
        } finally {
            peer.close();
        }
    }

    @AfterClass
    public static void close() {
        for(Host host : new Host[] {clientA, clientB, server}) {
            // A host stays null if start() failed before creating it.
            if(host != null) {
                host.close();
                host.gui.frame.dispose();
            }
        }
    }
}
