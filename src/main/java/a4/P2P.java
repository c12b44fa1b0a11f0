/*
 * Starts the program from its arguments: "server X Y" starts a server and "client PORT X Y"
 * connects a client; anything else, including missing or non-numeric arguments, prints usage and
 * exits with status 0.
 */
package a4;

public class P2P {
    public static void main(String args[]) {
        try {
            if (args[0].equals("server"))
                new Server(Integer.parseInt(args[1]), Integer.parseInt(args[2])).start();
            else if (args[0].equals("client"))
                new Client(Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3])).connect();
            else
                throw new Exception();
        } catch(Exception e) {
            System.err.println("Illegal usage, see A4 writeup for instructions");
            System.exit(0);
        }
    }
}
