package a4;

/**
 * Each message line starts with the constant's name, so renaming a constant changes the wire
 * format.
 */
public enum Command {
    // Server-client commands
    PING, 								// Check if listener is still alive
    REFRESH,							// Request a file list refresh
    FILELIST,							// Send a list of files

    // Peer-to-peer commands
    DOWNLOAD,							// Request the file contents
    READY,								// Confirmation of file contents being sent
    TEXT,								// Next section of file contents
    DONE,								// Entire file has been sent

    // General commands
    ERROR								// Indicate an unrecoverable error
}
