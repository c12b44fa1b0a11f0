/*
 * One test checks every getter on an IPv4 entry with a host name and a spaced file name, and on an
 * IPv6 entry with an empty host name and a colon in the file name. The other requires an
 * IllegalArgumentException for each malformed entry.
 */
package a4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.InetAddress;

import org.junit.Test;

public class RemoteFileTest {
    @Test
    public void parsesAClientsEntry() throws Exception {
        RemoteFile file = new RemoteFile("vm/127.0.0.1:6001 my notes.txt");
        assertEquals("vm", file.getHostName());
        assertEquals("127.0.0.1", file.getIP());
        assertEquals(6001, file.getPort());
        assertEquals("my notes.txt", file.getFileName());
        assertEquals(InetAddress.getByName("127.0.0.1"), file.getAddress());
        assertEquals("vm/127.0.0.1:6001", file.getSocketAddress());
        assertEquals("vm/127.0.0.1:6001 my notes.txt", file.toString());

        // The colon search runs backwards from the first space, so it finds the colon before 6002;
        // the IPv6 colons stay in the IP, and the one in "a:b.txt" lies past the space.
        RemoteFile unnamed = new RemoteFile("/0:0:0:0:0:0:0:1:6002 a:b.txt");
        assertEquals("", unnamed.getHostName());
        assertEquals("0:0:0:0:0:0:0:1", unnamed.getIP());
        assertEquals(6002, unnamed.getPort());
        assertEquals("a:b.txt", unnamed.getFileName());
    }

    @Test
    public void rejectsMalformedEntries() {
        String[] entries = {
            "vm/127.0.0.1:6001",            // no space
            "vm/127.0.0.1 notes.txt",       // no port
            "vm/127.0.0.1:x notes.txt",     // bad port
            "vm/127.0.0.1:70000 notes.txt", // port out of range
            "127.0.0.1:6001 notes.txt",     // no host part
            "vm/:6001 notes.txt",           // no address
            "vm/1::2::3:6001 notes.txt"     // bad address
        };
        for(String entry : entries) {
            try {
                new RemoteFile(entry);
                // fail throws AssertionError, which the IllegalArgumentException catch does not
                // swallow, so an accepted entry fails the test.
                fail(entry + " was accepted");
            } catch(IllegalArgumentException expected) {}
        }
    }
}
