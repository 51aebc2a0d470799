// Stand-in for the IDE client's SAIL debugger protocol library (stubs/): only what the debugger calls.
package com.appian.intellij.sail.debugger.io.transport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * Writes messages of type W to a connected socket and reads messages of type R from it, as Java
 * objects. The server writes responses and reads commands; a client uses it the other way round.
 */
public class DebuggerMessageTransporter<W, R> {
    private final Socket socket;
    private final ObjectOutputStream out;
    private ObjectInputStream in;

    public DebuggerMessageTransporter(Socket socket) throws IOException {
        this.socket = socket;
        this.out = new ObjectOutputStream(socket.getOutputStream());
        out.flush();
    }

    /**
     * Blocks until a message arrives; a closed peer gives EOFException, bytes that are not an
     * object stream give StreamCorruptedException.
     */
    @SuppressWarnings("unchecked")
    public R read() throws IOException {
        if (in == null) {
            // Opened on the first read, since its constructor waits for the peer's stream header.
            in = new ObjectInputStream(socket.getInputStream());
        }
        try {
            return (R) in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException("Unknown message class", e);
        }
    }

    public synchronized void write(W message) throws IOException {
        out.writeObject(message);
        out.reset();
        out.flush();
    }
}
