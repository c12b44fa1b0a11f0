/*
 * Parses an entry once, in the constructor, and keeps the raw text. The host name, IP, port and
 * resolved address come from three positions: the first space, the last colon before it and the
 * last slash before that colon. Any entry that fails a check throws IllegalArgumentException.
 */
package a4;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * One file-list entry, "<host name>/<ip address>:<port> <file name>", as a client sends it. The
 * host name may be empty and the file name may hold spaces.
 */
public class RemoteFile {
    private final String entry;
    private final String hostName;
    private final String ip;
    private final int port;
    private final InetAddress address;
    private final int space;

    public RemoteFile(String entry) {
        this.entry = entry;
        // The first space splits the socket address from the file name, so spaces are allowed in
        // the file name but not in the address part.
        space = entry.indexOf(' ');
        int colon = entry.lastIndexOf(':', space);
        int slash = entry.lastIndexOf('/', colon);
        // colon == slash + 1 means an empty IP, as in "vm/:6001 x".
        if(space < 0 || colon < 0 || slash < 0 || colon == slash + 1) {
            throw new IllegalArgumentException("Not a file-list entry: " + entry);
        }
        hostName = entry.substring(0, slash);
        ip = entry.substring(slash + 1, colon);
        try {
            port = Integer.parseInt(entry.substring(colon + 1, space));
            address = InetAddress.getByName(ip);
        } catch(NumberFormatException | UnknownHostException e) {
            throw new IllegalArgumentException("Not a file-list entry: " + entry, e);
        }
        if(port <= 0 || port > 65535) {
            throw new IllegalArgumentException("Not a file-list entry: " + entry);
        }
    }

    public String getHostName() {
        return hostName;
    }

    public String getIP() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getFileName() {
        return entry.substring(space + 1);
    }

    public InetAddress getAddress() {
        return address;
    }

    /**
     * The sending client's ID, "<host name>/<ip address>:<port>".
     */
    public String getSocketAddress() {
        return entry.substring(0, space);
    }

    @Override
    public String toString() {
        return entry;
    }
}
