package a4;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives hosts through their windows as a user would: presses their buttons and answers their
 * dialogs.
 */
final class Hosts {
    private Hosts() {}

    /**
     * A client listening on a free port and sharing dir, which it takes as its working directory.
     */
    static Client client(File dir) throws IOException {
        String home = System.getProperty("user.dir");
        System.setProperty("user.dir", dir.getPath());
        try(ServerSocket free = new ServerSocket(0)) {
            free.close();
            return new Client(free.getLocalPort(), 0, 0);
        } finally {
            System.setProperty("user.dir", home);
        }
    }

    /**
     * Connects as P2P does, answering the address dialog with this machine's name.
     */
    static void connect(Client client) throws Exception {
        Thread connecting = new Thread(client::connect);
        connecting.start();
        answer("localhost");
        connecting.join();
    }

    static String answer(String input) throws Exception {
        return answer(dialog(), input);
    }

    static JOptionPane dialog() throws InterruptedException {
        JOptionPane[] pane = new JOptionPane[1];
        await(() -> {
            for(Window w : Window.getWindows()) {
                if(w instanceof JDialog && w.isShowing()) {
                    pane[0] = find(w, JOptionPane.class, null);
                }
            }
            return pane[0] != null;
        });
        return pane[0];
    }

    /**
     * Types input into the dialog unless that is null, presses OK and returns the dialog's message.
     */
    static String answer(JOptionPane pane, String input) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            if(input != null) {
                find(pane, JTextField.class, null).setText(input);
            }
            find(pane, JButton.class, "OK").doClick();
        });
        return pane.getMessage().toString();
    }

    /**
     * The action runs on the calling thread, so a download started here does not hold up the event
     * thread on which its peer in this JVM serves it.
     */
    static void press(Host host, String button) {
        find(host.gui.frame, JButton.class, button).doClick();
    }

    static String log(Host host) {
        return find(host.gui.frame, JTextArea.class, null).getText();
    }

    /**
     * Presses Refresh and waits until the client's table has been filled again.
     */
    static void refresh(Client client) throws InterruptedException {
        int before = log(client).length();
        press(client, "Refresh");
        await(() -> log(client).substring(before).contains("File list refreshed"));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for(int i = 0; !condition.getAsBoolean(); i++) {
            if(i == 200) {
                throw new AssertionError("Timed out");
            }
            Thread.sleep(50);
        }
    }

    static <T extends Component> T find(Container root, Class<T> type, String text) {
        for(Component c : root.getComponents()) {
            if(type.isInstance(c) && (text == null || text.equals(((AbstractButton)c).getText()))) {
                return type.cast(c);
            }
            if(c instanceof Container) {
                T found = find((Container)c, type, text);
                if(found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
