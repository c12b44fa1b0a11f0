/*
 * Runs a file-sharing client: it asks the user for a server address, connects to port 5000, and
 * answers the server's PING and REFRESH with a ping and a list of its working-directory files.
 * Downloads go straight to a peer: download() opens its own Connection, sends DOWNLOAD, waits for
 * READY, then writes TEXT blocks to a file until DONE. In the other direction, messageReceived
 * answers a DOWNLOAD by streaming the requested file as READY, 128-character TEXT blocks and DONE.
 * The working directory set at construction is both the shared folder and the download folder, and
 * the clientID set in connect tags every file this client advertises.
 */
package a4;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;

public class Client extends Host {
    Client(int port) throws IOException {
        this(port, 700, 200);
    }

    Connection serverConnection;
    String clientID;
    /**
     * Folder whose regular files are advertised and served and where downloads are saved; taken
     * from user.dir at construction.
     */
    File workingDirectory;

    Client(int port, int x, int y) throws IOException {
        super(port, x, y);
        workingDirectory = new File(System.getProperty("user.dir"));
    }

    void connect() {
        // Loops until a connection succeeds or the user cancels; a null address ends connect
        // without starting the host, and each failure shows an error and asks again.
        while(true) {
            String serverIP = gui.getServerIP();

            if(serverIP == null) {
                return;
            } else {
                gui.message("Connecting to " + serverIP);
                try {
                    serverConnection = new Connection(InetAddress.getByName(serverIP), 5000);
                    serverConnection.addMessageListener(this);
                    // Starting the thread makes the server's messages arrive through
                    // messageReceived on the Swing event thread.
                    serverConnection.start();
                } catch (Exception e) {
                    gui.error("Connection Error", "Error Connecting: " + e.getMessage());
                    continue;
                }

                break;
            }
        }

        gui.setConnectedState();
        clientID = serverConnection.getLocalAddress() + ":" + listenerPort;
        gui.message("Connected to " + serverConnection.getAddress());
        gui.frame.setTitle("Client " + clientID);
        super.start();
    }

    /**
     * Returns an unstarted Connection to the peer, or null after showing the error; the caller
     * reads the peer's replies itself with recv.
     */
    Connection connectToPeer(InetAddress peerIP, int port) {
        gui.message("Connecting to " + peerIP);
        Connection peer = null;

        try {
            peer = new Connection(peerIP, port);
        } catch (IOException e) {
            gui.error("Connection Error", "Error Connecting: " + e.getMessage());
            if(peer != null) { peer.close(); }
            return null;
        }

        gui.message("Connected to " + peer.getAddress());
        return peer;
    }

    void refresh() {
        gui.message("Requesting file list refresh from server");
        // The answer arrives later as a FILELIST message handled in messageReceived.
        Message.refresh(serverConnection);
    }

    void download() {
        String file = gui.getSelectedFile();
        if(file == null) {
            gui.message("Select a file to download");
            return;
        }

        gui.message("Requesting download");

        // Create peer connection
        RemoteFile rf = null;
        try {
            // The selected row text must parse as a RemoteFile; one that doesn't is reported and
            // nothing is sent.
            rf = new RemoteFile(file);
        } catch(IllegalArgumentException iae) {
            gui.error("Error", "Unrecognized filename or IP address");
            return;
        }
        Connection p2p = connectToPeer(rf.getAddress(), rf.getPort());
        if(p2p == null) {
            return;
        }

        String fileName = rf.getFileName();

        // Only files directly inside the working directory may be written
        if(!new File(workingDirectory, fileName).getParentFile().equals(workingDirectory)) {
            gui.error("Error", "Unrecognized filename or IP address");
            p2p.close();
            return;
        }

        // Request file from peer
        Message.requestDownload(p2p, fileName);

        // Wait for response
        Message m = null;
        try {
            // Waits up to 10000 ms for the first reply; null from recv means timeout, and any
            // reply other than READY, such as the peer's ERROR, aborts and closes the connection.
            m = p2p.recv(10000);
            if (m == null) {
                throw new IOException("Transmission timeout");
            } else if (m != null && !m.getCommand().equals(Command.READY)) {
                throw new IOException("Transmission error, download aborted");
            }
        } catch(IOException ioe) {
            gui.error("Error", ioe.getMessage());
            p2p.close();
            return;
        }

        gui.message("Receiving " + fileName + " from " + p2p.getIP());

        // Find a filename available in the working directory
        File outFile = new File(workingDirectory, fileName);
        // Picks the first unused name by inserting (j) before the last dot: if notes.txt exists
        // the file becomes notes(1).txt, then notes(2).txt; a.tar.gz becomes a.tar(1).gz and
        // README becomes README(1).
        if(outFile.exists()) {
            int dot = fileName.lastIndexOf('.');
            String name = dot < 0 ? fileName : fileName.substring(0, dot);
            String tag = dot < 0 ? "" : fileName.substring(dot);
            int j = 1;
            while (outFile.exists()) {
                outFile = new File(workingDirectory, name + "(" + j + ")" + tag);
                j++;
            }
        }

        FileWriter dataOut = null;
        try {
            dataOut = new FileWriter(outFile);

            // Each message gets its own 10000 ms wait, so a long file keeps going as long as
            // blocks keep coming; TEXT appends its one argument, DONE flushes and closes, anything
            // else aborts.
            while (true) {
                m = p2p.recv(10000);

                if (m == null) {
                    throw new IOException("Transmission timeout");
                } else if (m.getCommand().equals(Command.DONE)) {
                    dataOut.flush();
                    dataOut.close();

                    gui.message("Download successful");
                    break;
                } else if (!m.getCommand().equals(Command.TEXT)) {
                    throw new IOException("Transmission error, download aborted");
                }

                String text = m.getArgs()[0];
                dataOut.write(text);
            }
        } catch(IOException ioe) {
            // The text written so far stays in outFile; the file is closed here but not deleted.
            gui.error("Error", ioe.getMessage());
            try {
                dataOut.close();
            } catch(Exception e) {}
        }
        // Closed after both success and failure, ending this side of the peer exchange.
        p2p.close();
    }

    public void close() {
        super.close();
        // serverConnection is still null if connect never succeeded; the resulting exception is
        // swallowed here.
        try {
            serverConnection.close();
        } catch(Exception e) {}
    }

    /**
     * Runs once per message from any connection this client listens on; a REFRESH reply always
     * goes to serverConnection, whichever connection asked.
     */
    public void messageReceived(Connection connection, Message message) {
        switch(message.getCommand()) {
            case PING:
                // Echoing the ping tells the server this client is still alive; the server closes
                // clients that miss a round.
                Message.ping(connection);
            break;

            case REFRESH:
                // Build an array of all files in the working directory
                String[] fileList = workingDirectory.list(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        File file = new File(dir, name);
                        return file.isFile();
                    }
                });
                for(int i = 0; i < fileList.length; i++) {
                    fileList[i] = clientID + " " + fileList[i];
                }

                Message.sendFileList(serverConnection, fileList);
            break;

            case FILELIST:
                Vector<String> v = new Vector<>();
                // Entries that RemoteFile rejects are dropped one by one rather than failing the
                // whole list.
                for(String s : message.getArgs()) {
                    RemoteFile rf = null;
                    try {
                        rf = new RemoteFile(s);
                    } catch(IllegalArgumentException iae) {
                        continue;
                    }

                    // Exclude entries for this client's files
                    if(!rf.getSocketAddress().equals(clientID))
                        v.add(s);
                }
                // Replaces the displayed list with the entries that remain.
                gui.displayFiles(v.toArray(new String[0]));
                gui.message("File list refreshed");
            break;

            case DOWNLOAD:
                String fileName = message.getArgs()[0];
                gui.message("Sending " + fileName + " to " + connection.getIP());

                File file = new File(workingDirectory, fileName);
                // Only files directly inside the working directory may be served
                if(!file.getParentFile().equals(workingDirectory)) {
                    Message.sendError(connection, "File does not exist");
                    break;
                } else if(!file.exists()) {
                    Message.sendError(connection, "File does not exist");
                    break;
                } else if(file.isDirectory()) {
                    Message.sendError(connection, "File is a directory");
                    break;
                } else {
                    FileReader dataIn;
                    try {
                        dataIn = new FileReader(file);
                    } catch (FileNotFoundException fnfe) {
                        Message.sendError(connection, "File does not exist");
                        break;
                    }

                    // READY must precede the TEXT blocks, because the downloader aborts on any
                    // first reply that isn't READY.
                    Message.sendDownloadReady(connection, fileName);

                    // Send file in blocks of up to 128 characters
                    // Read a bunch of characters into a buffer
                    int charsRead;
                    char[] buf = new char[128];
                    try {
                        // read returns -1 at end of file; each block becomes one TEXT message,
                        // which Message URL-encodes so newlines in the text don't split the line.
                        while ((charsRead = dataIn.read(buf)) != -1) {
                            if (charsRead == 0) break;
                            // Create a string of charsRead characters
                            String msg = new String(buf, 0, charsRead);
                            Message.sendText(connection, msg);
                        }

                        // DONE after the last block tells the downloader to close its file.
                        Message.sendDone(connection);
                        dataIn.close();
                        gui.message("File successfully sent");
                    } catch(IOException e) {
                        Message.sendError(connection, "Transmission error, download aborted");
                    }
                }
                // Reached only after the transfer loop, whether it finished or hit a read error;
                // the earlier error replies break out of the switch first and leave the connection
                // open.
                connection.close();
            break;

            case ERROR:
                gui.error("Error", message.getArgs()[0]);
            break;

            default:
                // READY, TEXT and DONE also land here if they arrive through a listener, since
                // download() reads those replies itself.
                gui.error("Error", "Unrecognized message");
            break;
        }
    }
}
