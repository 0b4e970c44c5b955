package oracle.bi.ccs.client;

/**
 * Exception thrown by the cluster NodeFinder class. It's only purpose is
 * to signal some sort of problem with using the remote CCS server.
 */

public class NodeFinderException extends Exception {
    /**
     * The message states why no cluster node could be found.
     */
    public NodeFinderException(String message) {
        super(message);
    }

}
