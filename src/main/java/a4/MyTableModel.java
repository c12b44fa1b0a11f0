/*
 * Table model that shows RemoteFile rows, parsed from strings, in four columns: host, address,
 * port and file name. setData replaces the rows and appendData adds to them; both notify the table
 * through fireTableDataChanged.
 */
package a4;

import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class MyTableModel extends AbstractTableModel
{
    private Vector<RemoteFile> data;
    private final String[] columnNames = new String[]{"Host", "Net Address", "Port", "File name"};
    public MyTableModel()
    {
        data = new Vector<RemoteFile>();
    }

    public String getColumnName(int col)
    {
        return columnNames[col];
    }

    public int getRowCount()
    {
        return data.size();
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public Object getValueAt(int row, int col)
    {
        // Rows outside 0 to getRowCount()-1 throw NoSuchElementException rather than returning
        // null.
        if(row < 0 || row >= getRowCount())
        {
            throw new NoSuchElementException();
        }

        switch(col) {
            case 0:
                return data.elementAt(row).getHostName();
            case 1:
                return data.elementAt(row).getIP();
            case 2:
                return data.elementAt(row).getPort();
            case 3:
                return data.elementAt(row).getFileName();
            default:
                throw new NoSuchElementException();
        }
    }

    public Class<?> getColumnClass(int col)
    {
        // Declaring the port column as Integer lets the table render and sort it as a number.
        if(col == 2) {
            return Integer.class;
        }
        return String.class;
    }

    public void clearData() {
        data.clear();
        fireTableDataChanged();
    }

    public void setData(String[] v)
    {
        data.clear();
        appendData(v);
    }

    public void appendData(String[] v)
    {
        for(String s : v) {
            // A string that RemoteFile rejects throws out of the loop, so the strings before it
            // stay added and no change event is fired.
            data.add(new RemoteFile(s));
        }
        fireTableDataChanged();
    }

    public RemoteFile getRow(int i)
    {
        return data.elementAt(i);
    }

    public Vector<RemoteFile> getData()
    {
        // Returns the live vector, so changes made through it fire no table event.
        return data;
    }
}
