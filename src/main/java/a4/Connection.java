/*
 * Wraps a socket as a line-based channel in which every line is one Message in UTF-8. Messages go
 * out with send, which flushes each line, and come in either through recv, which can wait with a
 * timeout, or through run, the thread loop that hands each message to every listener on the Swing
 * event thread. send and recv each lock their own stream.
 */
package a4;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class Connection extends Thread {
    private final Socket socket;
    private final PrintWriter out;
    private final BufferedReader in;
    /**
     * Guarded by its own lock in addMessageListener and run.
     */
    private final List<MessageListener> listeners = new ArrayList<MessageListener>();

    private class MessageNotifier implements Runnable {
        private final MessageListener listener;
        private final Message message;

        public MessageNotifier(MessageListener listener, Message message) {
            this.listener = listener;
            this.message = message;
        }

        public void run() {
            listener.messageReceived(Connection.this, message);
        }
    }

    public Connection(Socket socket) throws IOException {
        this.socket = socket;
        // Auto-flush makes each println reach the socket at once.
        out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
    }

    public Connection(InetAddress address, int port) throws IOException {
        this(new Socket(address, port));
    }

    public void send(Message m) {
        if(m == null) {
            throw new NullPointerException();
        }
        synchronized(out) {
            out.println(m);
        }
    }

    public Message recv() throws IOException {
        return recv(0);
    }
    /**
     * timeout is in milliseconds and 0 waits without limit; returns null on timeout, and throws
     * IOException at end of stream or for a line Message.parse rejects.
     */
    public Message recv(int timeout) throws IOException {
        String s = null;
        synchronized (in) {
            int oldTimeout = setTimeout(timeout);
            // Mark the beginning of an input block in the readers' buffers
            in.mark(1024);
            try {
                s = in.readLine();
            } catch (SocketTimeoutException e) {
                // Return null in case of timeout
                in.reset();
                return null;
            } finally {
                // Restores the previous socket timeout so later blocking reads aren't cut short.
                setTimeout(oldTimeout);
            }
        }

        if(s == null) {
            throw new IOException();
        }
        try {
            return Message.parse(s);
        } catch(Exception e) {
            throw new IOException();
        }
    }

    public void close() {
        try {
            socket.close();
        } catch(IOException e) {}
    }

    public void addMessageListener(MessageListener l) {
        synchronized(listeners) {
            listeners.add(l);
        }
    }

    /**
     * Loops until the socket closes or recv throws; a closed stream or an unparsable line ends the
     * thread without notice.
     */
    public void run() {
        try {
            while(!socket.isClosed()) {
                Message m = recv();
                synchronized(listeners) {
                    for(MessageListener l : listeners) {
                        // Listeners run later on the Swing event thread, so handlers may touch the
                        // GUI and run one at a time.
                        SwingUtilities.invokeLater(new MessageNotifier(l, m));
                    }
                }
            }
        } catch(IOException e) {}
    }

    /**
     * Returns the previous timeout, or 0 if reading or setting it failed.
     */
    private int setTimeout(int timeout) {
        int oldTimeout = 0;
        try {
            oldTimeout = socket.getSoTimeout();
            socket.setSoTimeout(timeout);
        } catch (IOException e) {}
        return oldTimeout;
    }

    String getIP()  {
        // InetAddress text, of the form hostname/ip or /ip.
        return socket.getInetAddress().toString();
    }
    int getPort()   {
        return socket.getPort();
    }

    String getAddress()  {
        return socket.getRemoteSocketAddress().toString();
    }
    String getLocalAddress()  {
        try {
            // Prefers the local host's name and address, falling back to the socket's local
            // address when the host name can't be resolved.
            return InetAddress.getLocalHost().toString();
        } catch(UnknownHostException uhe) {
            return socket.getLocalAddress().toString();
        }
    }
}
