/*
 * Builds a host's Swing window and connects it both ways: its buttons and its window-closing
 * listener call into the host, and the host pushes state back through message, error,
 * setConnectedState and the file-table methods. Selections and listed entries are read back as
 * strings from the same table model the host fills, so what getListData and getSelectedFile return
 * is whatever displayFiles or appendFiles last supplied.
 */
package a4;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.text.DefaultCaret;

/**
 * A host's window: the file table, a message log and the buttons that call the host. The buttons
 * stay disabled until the host is connected, and closing the window closes the host and ends the
 * program.
 */
public class GUI {
    final JFrame frame;
    private final MyTableModel files = new MyTableModel();
    private final JTable table = new JTable(files);
    private final JTextArea log = new JTextArea(8, 50);
    private final JPanel buttons = new JPanel();

    GUI(final Host host, int x, int y) {
        frame = new JFrame(host.getClass().getSimpleName());
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        log.setEditable(false);
        ((DefaultCaret)log.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

        JButton refresh = new JButton("Refresh");
        refresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                host.refresh();
            }
        });
        buttons.add(refresh);
        // Only a Client window gets Download, so a server's button panel holds Refresh alone.
        if(host instanceof Client) {
            JButton download = new JButton("Download");
            download.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ((Client)host).download();
                }
            });
            buttons.add(download);
        }
        // Runs after every button is added, so each one starts disabled until setConnectedState.
        enableButtons(false);

        frame.add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table),
                new JScrollPane(log)));
        frame.add(buttons, BorderLayout.SOUTH);
        // The listener calls host.close() before EXIT_ON_CLOSE ends the JVM, so sockets are
        // released on exit; dispose() does not fire windowClosing and so exits nothing.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                host.close();
            }
        });
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setLocation(x, y);
        frame.setVisible(true);
    }

    void message(String message) {
        // Each call adds exactly one line, so tests can match the log's last line with endsWith.
        log.append(message + "\n");
    }

    void error(String title, String message) {
        JOptionPane.showMessageDialog(frame, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns null when the user cancels.
     */
    String getServerIP() {
        return JOptionPane.showInputDialog(frame, "Server IP address");
    }

    void setConnectedState() {
        enableButtons(true);
    }

    private void enableButtons(boolean enabled) {
        // Walks every component of the panel, so a button added later is switched along with the
        // rest.
        for(int i = 0; i < buttons.getComponentCount(); i++) {
            buttons.getComponent(i).setEnabled(enabled);
        }
    }

    void clearFiles() {
        files.clearData();
    }

    void appendFiles(String[] list) {
        files.appendData(list);
    }

    void displayFiles(String[] list) {
        files.setData(list);
    }

    /**
     * Every row as the file-list entry it came from.
     */
    String[] getListData() {
        String[] list = new String[files.getRowCount()];
        for(int i = 0; i < list.length; i++) {
            list[i] = files.getRow(i).toString();
        }
        return list;
    }

    /**
     * Returns null when no row is selected.
     */
    String getSelectedFile() {
        int row = table.getSelectedRow();
        // getSelectedRow gives -1 when nothing is selected, which becomes the null the caller
        // checks for.
        return row < 0 ? null : files.getRow(row).toString();
    }
}
