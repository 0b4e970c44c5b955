package oracle.bi.ccs.client;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.SocketFactory;

import oracle.bi.ccs.data.Assignment;
import oracle.bi.ccs.data.NodeId;

/**
 * This class provides a function for finding the node to connect to
 * in a cluster. It uses the CCS client API to obtain the node
 * assignment from the first cluster control server that answers.
 */

public class NodeFinder {
    
    private static final Logger LOG = Logger.getLogger(NodeFinder.class.getName());
    
    /**
     * Thread to ask a CCS node about its NQS node assignment
     */
    private class CCSClientThread extends TimerTask {
        private final String ccsHost;
        private final int ccsPort;
        private final SocketFactory factory;
        private final int socketTimeout;
        
        public CCSClientThread(String ccsServer, int ccsPortNumber, SocketFactory asocketFactory, int atimeout) {
            this.ccsHost = ccsServer;
            this.ccsPort = ccsPortNumber;
            this.factory = asocketFactory;
            this.socketTimeout = atimeout;
        }
        
        /**
         * Each task makes its own client with its own socket factory, and closes it when done.
         */
        public void run() {
            CCSClient client = new CCSClientImplementation();
            if (factory != null) {
                client.setSocketFactory(factory);
            }
            try {
                // Skips the connect once another task has stored an assignment.
                if (NodeFinder.this.dataReady) {
                    return;
                }
                // connect to the CCS node
                client.connect(ccsHost, ccsPort, socketTimeout);
                // call the function
                Assignment assignment = client.getNQSAssignment(NodeFinder.this.doNotAssignList);
                // The lock lets only the first successful task store its assignment and release
                // the semaphore.
                synchronized (NodeFinder.this) {
                    if (!NodeFinder.this.dataReady){
                        NodeFinder.this.dataReady = true;
                        NodeFinder.this.nodeAssignment = assignment;
                        NodeFinder.this.dataReadySemaphore.release();
                    }
                }
            }
            catch (IOException e) {
                LOG.log(Level.WARNING, "Could not connect to cluster server (" 
                        + ccsHost + ":" + ccsPort + "): " + e.getMessage());
            }
            finally {
                try {
                    client.close();
                } catch (IOException e) {
                }
                // the last thread to finish wakes the waiting constructor
                synchronized (NodeFinder.this) {
                    // Runs for every task, including the early return and runtime exceptions, so
                    // the count always reaches zero. The last task releases a permit even after a
                    // success; the constructor takes only one.
                    if (--NodeFinder.this.threadsRemaining == 0) {
                        NodeFinder.this.dataReadySemaphore.release();
                    }
                }
            }
        }
    }
    
    private final Semaphore dataReadySemaphore = new Semaphore(0);
    private boolean dataReady = false;
    private int threadsRemaining;
    private final NodeId[] doNotAssignList;
    
    private final SocketFactory factory;
    
    // data which come from some CCS server
    private Assignment nodeAssignment;
    
    public NodeFinder(NodeId[] serverList, 
            NodeId[] adoNotAssignList, 
            SocketFactory aSocketFactory, 
            int socketTimeout) 
        throws NodeFinderException {

        this.doNotAssignList = adoNotAssignList;
        // With an empty serverList no task runs, so nothing is awaited.
        this.threadsRemaining = serverList.length;
        this.factory = aSocketFactory;
        
        // create new query threads to fetch the data
        Timer[] timers = new Timer[serverList.length];
        for (int i=0; i<serverList.length; ++i) {
            // One timer per server with zero delay, so all servers are queried at once.
            Timer timer = timers[i] = new Timer();
            // The port is stored as a string; a non-numeric value throws NumberFormatException
            // from this constructor.
            timer.schedule(new CCSClientThread(serverList[i].hostname, Integer.parseInt(serverList[i].port), aSocketFactory, socketTimeout), 0);
        }

        // wait until the data is fetched
        try {
            // Returns on the first stored assignment or after every task has finished.
            if (serverList.length > 0)
                this.dataReadySemaphore.acquire();
        }
        catch (InterruptedException e) {
            LOG.warning("JDBC Driver cluster connection attempt interrupted.");
        }
        // Each timer's thread ends once its task has run, or at once if the task has not started.
        for (int i=0; i<timers.length; ++i) {
            timers[i].cancel();
        }

        if (!this.dataReady) {
            throw new NodeFinderException("Could not connect to any cluster control node.");
        }
        // A server answered but reported failure; an empty host or port means no active node was
        // found.
        if (!this.nodeAssignment.isSuccess()) {
            
            NodeId nodeId = this.nodeAssignment.getNodeId();
            if (!nodeId.hostname.equals("") &&
                !nodeId.port.equals("")) {
                throw new NodeFinderException("Cluster Error: " + this.nodeAssignment.errorMessage);
            }
            else {
                throw new NodeFinderException("Cluster Error: No active server node found.");
            }
        }
    }
    
    /**
     * Only meaningful after the constructor has returned without throwing.
     */
    public NodeId getNQSNode() {
        return this.nodeAssignment.getNodeId();
    }
    
}
