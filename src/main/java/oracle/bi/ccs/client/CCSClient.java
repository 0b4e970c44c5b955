package oracle.bi.ccs.client;

import java.io.IOException;

import javax.net.SocketFactory;

import oracle.bi.ccs.data.Assignment;
import oracle.bi.ccs.data.NodeId;

/**
 * This interface defines the set of callable functions from a client
 * to the BI Cluster Controller Server.
 * Routines specified by this interface are not thread-safe unless
 * specifically noted. Multiple threads must synchronize on a
 * single lock to prevent multiple access. The implementation
 * is not required to be thread-safe.
 */
public interface CCSClient {
    /**
     * Connects to a server host. The socket timeout is specified indicating
     * how long the client will block for a server response before giving
     * up with an exception.
     * @param hostname specifies the host to connect to
     * @param port specifies the port number
     * @param socketTimeout specifies the socket timeout in ms. <= 0 for infinity.
     * @throws IOException if a connection could not be opened
     */
    public void connect(String hostname, int port, int socketTimeout) 
        throws IOException;

    /**
     * Connects to a server host with infinite socket timeout.
     * @param hostname specifies the host to connect to
     * @param port specifies the port number
     * @throws IOException if a connection could not be opened
     */
    public void connect(String hostname, int port) 
        throws IOException;

    /**
     * Closes the connection.
     * @throws IOException if the socket could not be closed
     */
    public void close() 
        throws IOException;

    /**
     * Sets the factory used to create the sockets for subsequent connections.
     */
    public void setSocketFactory(SocketFactory factory);

    /**
     * Asks the server for a node assignment that avoids every node in doNotAssignList; an empty
     * array excludes none. The result carries saRetCode and errorMessage besides the node, so
     * callers check isSuccess() before using the node. A server return code of 2 is raised as an
     * IOException carrying the server's message instead.
     */
    public Assignment getNQSAssignment(NodeId[] doNotAssignList) 
        throws IOException;
    
    /**
     * Returns the scheduler assignment; unlike getNQSAssignment it takes
     * no doNotAssignList.
     * @throws IOException if there is a connectivity or functionality error
     */
    public Assignment getSASchAssignment() 
        throws IOException;    
   
}
