package com.torneno.debugger;

import com.appian.intellij.sail.debugger.io.command.SailDebuggerCommand;
import com.appian.intellij.sail.debugger.io.response.SailDebuggerResponse;
import com.appian.intellij.sail.debugger.io.transport.DebuggerMessageTransporter;
import com.appian.intellij.sail.debugger.io.transport.ServerDebuggerMessageTransporterFactory;
import com.appian.intellij.sail.debugger.version.Version;
import com.appian.intellij.sail.debugger.version.VersionProvider;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides methods for debug socket initialization and communication. Should only be called by
 * {@link ServerSailDebugThread}
 * <p>
 * Before any communication can happen, init() must be called to establish a socket connection
 * <p>
 * Currently the server is only set up to handle one connection at a time.
 */
public class ServerSailDebugSocket {

    private final static Logger LOG = LoggerFactory.getLogger(ServerSailDebugSocket.class);

    private final int debugPort;
    private ServerSocket serverSocket;
    private Socket socket;
    private final ServerSailDebugSocketFactory socketFactory;
    private final ServerDebuggerMessageTransporterFactory serverDebuggerMessageTransporterFactory;
    private boolean hasInitializedSocket = false;
    private DebuggerMessageTransporter<SailDebuggerResponse, SailDebuggerCommand> debuggerMessageTransporter;

    /**
     * Uses fixed port 62014; subclasses pass other ports through the protected constructor.
     */
    public ServerSailDebugSocket() {
        this(62014);
    }

    protected ServerSailDebugSocket(int debugPort) {
        // Binds to the loopback address only with a backlog of 50, so only local clients can
        // connect.
        this(debugPort, port -> new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), new ServerDebuggerMessageTransporterFactory());
    }

    protected ServerSailDebugSocket(int debugPort, ServerSailDebugSocketFactory socketFactory,
                                    ServerDebuggerMessageTransporterFactory serverDebuggerMessageTransporterFactory) {
        this.debugPort = debugPort;
        this.socketFactory = socketFactory;
        this.serverDebuggerMessageTransporterFactory = serverDebuggerMessageTransporterFactory;
        // When the system property is "true", construction blocks in init() until a client
        // connects, so creating this object halts the calling thread.
        if (Boolean.parseBoolean(System.getProperty("com.torneno.debugger.debugSailInTest"))){
            tryInitAndHaltExecution();
        }
    }

    /**
     * IOException is logged and swallowed so construction still succeeds; the socket then stays
     * uninitialized and a later init() retries.
     */
    private void tryInitAndHaltExecution() {
        try {
            LOG.warn("Initializing the SAIL debug socket - this will halt execution until a successful connection is made");
            init();
        } catch (IOException e) {
            LOG.error("Could not initialize SAIL debugger server socket for test debugging", e);
        }
    }

    /**
     * Creates a new server socket and persistent connection to the debugging client if not already connected
     *
     * @throws IOException if socket creation failed
     */
    public void init() throws IOException {
        // Guards against creating a second server socket on the same port, which would fail to
        // bind.
        if (!hasInitializedSocket) {
            LOG.info("Creating server socket on port {}", debugPort);
            serverSocket = socketFactory.create(debugPort);
            LOG.info("Listening on port {}", debugPort);

            connect();
            // Set only after connect() returns, and connect() loops until a client is accepted, so
            // this flag means a client was connected at least once.
            hasInitializedSocket = true;
        }
    }

    /**
     * Keeps the existing server socket and blocks until a new client connects.
     */
    public void resetConnection() {
        LOG.info("Reinitializing socket.");
        releaseSocket();
        connect();
    }

    /**
     * Retries forever on IOException with no delay or limit; this returns only once a client is
     * accepted and a transporter is built.
     */
    private void connect() {
        while (true) {
            try {
                // Closes any earlier client socket before accepting, so at most one connection is
                // held at a time.
                releaseSocket();
                LOG.info("Waiting for a connection from the SAIL debugger on port {}", debugPort);
                socket = serverSocket.accept();
                LOG.info("Accepted connection");
                Version version = VersionProvider.getInstance().getVersion();
                debuggerMessageTransporter = serverDebuggerMessageTransporterFactory.get(socket, version);
                return;
            } catch (IOException e) {
                LOG.warn("Exception while initializing debug socket. Retrying...", e);
            }
        }
    }

    /**
     * Closes the socket and sets the members to null.
     */
    void releaseSocket() {
        // The server socket itself is never closed here, only the client connection.
        if (socket != null && (!socket.isClosed())) {
            try {
                socket.close();
            } catch (IOException e) {
                LOG.error("Unable to close debugging socket", e);
            }
            socket = null;
        }
    }

    /**
     * Blocking call that waits for an input from the debugging client
     *
     * @return {@link SailDebuggerCommand} formed based on response from the debugging client
     * @throws IOException if an I/O error occurs reading input from the client
     */
    public SailDebuggerCommand waitForDebuggerCommand() throws IOException {
        // Throws NullPointerException if called before a connection has set the transporter.
        return debuggerMessageTransporter.read();
    }

    /**
     * Sends a response to the debugging client. Should only be SailDebuggerResponses
     *
     * @param response valid {@link SailDebuggerResponse} that is appropriate to the current command
     */
    public void sendDebuggerResponse(SailDebuggerResponse response) {
        // Write failures are logged and dropped, so callers get no signal that the client missed
        // the response.
        try {
            debuggerMessageTransporter.write(response);
        } catch (IOException e) {
            LOG.error("Error sending message: {}", response, e);
        }
    }

    /**
     * @return true if the socket is connected to a debugging client
     */
    public boolean isConnected() {
        // Socket.isConnected stays true after the peer disconnects, so this can report true until
        // releaseSocket clears the field. The field is read once, as the debug thread may clear it.
        Socket connectedSocket = socket;
        return connectedSocket != null && connectedSocket.isConnected();
    }
}
