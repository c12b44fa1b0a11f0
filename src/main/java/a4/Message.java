/*
 * Pairs a Command with string arguments and converts it to and from one text line: the command
 * name followed by each argument URL-encoded in UTF-8, separated by tabs. Encoding turns tabs and
 * line breaks inside arguments into %09 and %0A, so an argument can't split the line or the
 * fields. The static helpers each build one message and send it on a connection.
 */
package a4;

import java.net.URLDecoder;
import java.net.URLEncoder;

public final class Message {
    private final Command command;
    private final String[] args;

    private Message(Command command, String... args) {
        // Rejects a null command, array or element, so toString and the senders never meet null.
        if(command == null || args == null) { throw new NullPointerException(); }
        for(int i = 0; i < args.length; i++) {
            if (args[i] == null) { throw new NullPointerException(); }
        }
        this.command = command;
        this.args = args;
    }

    public Command getCommand() {
        return command;
    }

    public String[] getArgs() {
        // Returns the stored array itself, not a copy.
        return args;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(command.toString());
        for(String arg : args) {
            sb.append("\t");
            sb.append(encode(arg));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch(Exception e) {
            return s;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch(Exception e) {
            return s;
        }
    }


    public static Message parse(final String s) {
        // Runs of tabs count as one separator and trailing empty fields are dropped, so empty
        // arguments vanish: "TEXT\tHello+World" gives TEXT with [Hello World], while "TEXT\t"
        // gives TEXT with no arguments.
        final String[] data = s.split("[\\t]+");
        if(data.length < 1) {
            throw new IllegalArgumentException();
        }
        // Command names match regardless of case; an unknown name makes valueOf throw
        // IllegalArgumentException, which Connection.recv turns into an IOException.
        final Command type = Command.valueOf(data[0].toUpperCase());
        final String[] args = new String[data.length - 1];
        for(int i = 1; i < data.length; i++) {
            args[i - 1] = decode(data[i]);
        }
        return new Message(type, args);
    }

    public static void refresh(final Connection remoteConnection) {
        remoteConnection.send(new Message(Command.REFRESH));
    }

    public static void refresh(final Iterable<Connection> remoteConnections) {
        for(final Connection remoteConnection : remoteConnections) {
            refresh(remoteConnection);
        }
    }

    public static void requestDownload(final Connection remoteConnection, final String file) {
        remoteConnection.send(new Message(Command.DOWNLOAD, file));
    }

    public static void sendFileList(final Connection remoteConnection, final String[] list) {
        remoteConnection.send(new Message(Command.FILELIST, list));
    }

    public static void sendText(final Connection remoteConnection, final String text) {
        remoteConnection.send(new Message(Command.TEXT, text));
    }

    public static void sendError(final Connection remoteConnection, final String message) {
        remoteConnection.send(new Message(Command.ERROR, message));
    }

    public static void sendDownloadReady(Connection remoteConnection, String file) {
        remoteConnection.send(new Message(Command.READY, file));
    }
    public static void sendDone(Connection remoteConnection) {
        remoteConnection.send(new Message(Command.DONE));
    }

    public static void ping(final Connection remoteConnection) {
        remoteConnection.send(new Message(Command.PING));
    }

    public static void ping(final Iterable<Connection> remoteConnections) {
        for(final Connection remoteConnection : remoteConnections) {
            ping(remoteConnection);
        }
    }
}
