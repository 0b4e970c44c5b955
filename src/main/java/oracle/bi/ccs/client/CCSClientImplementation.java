/*
 * Sends numbered remote procedure calls to a cluster controller server over one socket and turns
 * the replies into Assignment and CCSInfo objects. connect opens the socket through the instance's
 * factory, prepares SSL sockets and performs the handshake, so it must come before any call. Each
 * call clears the shared output buffer, writes its parameters, and passes a message code to
 * callRPC. callRPC sends the request, reads the reply and checks its return code, and the caller
 * then reads its fields from input in the server's order. Because output, input, request and
 * response are shared fields inherited from RpcEndPoint, calls on one instance must not overlap.
 */
package oracle.bi.ccs.client;

import java.io.IOException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocket;

import oracle.bi.ccs.data.AssignStateEntry;
import oracle.bi.ccs.data.Assignment;
import oracle.bi.ccs.data.CCSInfo;
import oracle.bi.ccs.data.NodeId;
import oracle.bi.rpc.BlobUtil;
import oracle.bi.rpc.MessageResponse;
import oracle.bi.rpc.RpcEndPoint;
import oracle.bi.security.SSL;

/**
 * Implements the CCS client interface.
 */
public class CCSClientImplementation 
    extends RpcEndPoint
    implements CCSClient {

    // this client's own factory
    private SocketFactory socketFactory = 
        SocketFactory.getDefault();

    // the communication functions
    public static final int kGetNQSAssignment = 10000;
    /**
     * Codes in the 10000 range belong to methods that read a result; codes in the 11000 range are
     * sent by the void methods near the end of the class.
     */
    public static final int kGetMasterNQSAssignment = 10001;
    public static final int kGetNQSNodeList = 10002;
    public static final int kGetConnectedCCSControllingStatus = 10003;
    public static final int kGetCCSInfo = 10004;
    public static final int kGetSASchAssignment = 10005;
    public static final int kNQSStatusGatherAll = 11000;
    public static final int kCCSStatusGatherAll = 11001;
    public static final int kNQSStatusGatherOne = 11002;
    public static final int kCCSStatusGatherOne = 11003;
    public static final int kNQSChangeState = 11004;
    public static final int kCCSChangeState = 11005;
    public static final int kNQSRestart = 11006;
    public static final int kCCSInTestMode = 11007;
    public static final int kSASchStatusGaterAll = 11008;
    public static final int kSASchStatusGatherOne = 11009;
    public static final int kSASchChangeState = 11010;
    /**
     * Has the same value as kSASchChangeState, the highest code listed here.
     */
    public static final int kEndOfUserFunctions = 11010;
    
    /**
     * The socket is stored before the handshake runs, so that every later call uses this
     * connection.
     */
    @Override
    public void connect(String hostname, int port, int socketTimeout) 
        throws IOException {
        socket = socketFactory.createSocket(hostname, port);
        // A timeout of 0 or below, such as the 0 that main passes, leaves the socket's default
        // timeout unchanged; 3000 makes a blocked read fail after three seconds.
        if (socketTimeout > 0) {
            socket.setSoTimeout(socketTimeout);
        }
        // SSL setup happens before the handshake so that the handshake bytes already use the
        // prepared SSL socket.
        if (socket instanceof SSLSocket) {
            SSLSocket sslsock = (SSLSocket) socket;
            SSL.initSSLSocket(sslsock);
        }
        super.doRpcHandshake();
    }

    /**
     * Unlike the three-argument form, this never calls setSoTimeout, so reads keep the factory
     * socket's default timeout.
     */
    @Override
    public void connect(String hostname, int port) 
        throws IOException {
        socket = socketFactory.createSocket(hostname, port);
        if (socket instanceof SSLSocket) {
            SSLSocket sslsock = (SSLSocket) socket;
            SSL.initSSLSocket(sslsock);
        }
        super.doRpcHandshake();
    }

    @Override
    public void close() 
        throws IOException {
        // Setting socket to null makes a second close, or a close without a connect, do nothing.
        if (null != socket) {
            socket.close();
            socket = null;
        }
    }
    
    @Override
    public void setSocketFactory(SocketFactory factory){
        // Replaces the factory of this instance only, for its later connects.
        socketFactory = factory;
    }
    
    /**
     * Called first by every RPC method, so that output.toByteArray in callRPC holds only the
     * current call's parameters and no bytes from an earlier call.
     */
    private void resetOutput() throws IOException {
        output.reset();
    }
    
    /**
     * Asks the server for a node assignment, excluding the nodes in doNotAssignList.
     */
    public Assignment getNQSAssignment(NodeId[] doNotAssignList) throws IOException {
        resetOutput();
        // marshall parameters
        DataBlobUtil.toByteVector(output, doNotAssignList);

        // call the function
        callRPC(kGetNQSAssignment);

        // demarshall return value
        Assignment assignment = new Assignment();
        // The fields are read in the fixed order nodeId, controllingState, saRetCode,
        // errorMessage; reading them in another order would misread the rest of the reply.
        assignment.nodeId = new NodeId();
        DataBlobUtil.readObject(input, assignment.nodeId);
        assignment.controllingState = DataBlobUtil.readInt(input);
        assignment.saRetCode = DataBlobUtil.readInt(input);
        assignment.errorMessage = DataBlobUtil.readString(input);
        
        return assignment;
    }

    /**
     * Works like getNQSAssignment with its own message code, but the reply carries an extra
     * boolean between controllingState and saRetCode.
     */
    public Assignment getMasterNQSAssignment(NodeId[] doNotAssignList) throws IOException {
        resetOutput();
        // marshall parameters
        DataBlobUtil.toByteVector(output, doNotAssignList);
        
        // call the function
        callRPC(kGetMasterNQSAssignment);

        // demarshall return value
        Assignment assignment = new Assignment();
        assignment.nodeId = new NodeId();
        DataBlobUtil.readObject(input, assignment.nodeId);
        assignment.controllingState = DataBlobUtil.readInt(input);
        // The boolean is read before saRetCode because that is its place in the reply.
        assignment.masterAssigned = new Boolean(DataBlobUtil.readBoolean(input));
        assignment.saRetCode = DataBlobUtil.readInt(input);
        assignment.errorMessage = DataBlobUtil.readString(input);
        
        return assignment;
    }


    public Assignment getNQSNodeList() throws IOException {
        // No parameters are written, so after the reset the request carries empty data.
        resetOutput();
        // call the function
        callRPC(kGetNQSNodeList);

        // demarshall return value
        Assignment assignment = new Assignment();
        // readArray is given AssignStateEntry.class so that each element is read into an entry,
        // and its result is cast to the array type.
        assignment.assignStateEntries = (AssignStateEntry[])
            DataBlobUtil.readArray(input, AssignStateEntry.class);
        assignment.saRetCode = DataBlobUtil.readInt(input);
        assignment.errorMessage = DataBlobUtil.readString(input);
        
        return assignment;
    }

    /**
     * Reads only the state fields; nodeId and the other fields of the returned Assignment keep
     * their defaults.
     */
    public Assignment getConnectedCCSControllingStatus() throws IOException {
        resetOutput();
        // call the function
        callRPC(kGetConnectedCCSControllingStatus);

        // demarshall return value
        Assignment assignment = new Assignment();
        assignment.controllingState = DataBlobUtil.readInt(input);
        assignment.saRetCode = DataBlobUtil.readInt(input);
        assignment.errorMessage = DataBlobUtil.readString(input);
        
        return assignment;
    }

    public CCSInfo getCCSInfo() throws IOException {
        resetOutput();
        // call the function
        callRPC(kGetCCSInfo);

        // demarshall return value
        CCSInfo info = new CCSInfo();
        // The whole reply after the return code fills the fields of info in place.
        DataBlobUtil.readObject(input, info);
        
        return info;
    }

    /**
     * Reads the same field sequence as getNQSAssignment but sends no exclusion list.
     */
    public Assignment getSASchAssignment() throws IOException {
        resetOutput();
        // call the function
        callRPC(kGetSASchAssignment);

        // demarshall return value
        Assignment assignment = new Assignment();
        assignment.nodeId = new NodeId();
        DataBlobUtil.readObject(input, assignment.nodeId);
        assignment.controllingState = DataBlobUtil.readInt(input);
        assignment.saRetCode = DataBlobUtil.readInt(input);
        assignment.errorMessage = DataBlobUtil.readString(input);
            
        return assignment;
    }

    // The following functions send a request without parameters and read no result.

    public void kNQSStatusGatherAll() throws IOException {
        // Clearing output here keeps parameters from an earlier call out of this parameterless
        // request.
        resetOutput();
        // call the function
        callRPC(kNQSStatusGatherAll);
    }

    public void kCCSStatusGatherAll() throws IOException {
        resetOutput();
        // call the function
        callRPC(kCCSStatusGatherAll);
    }

    public void kNQSStatusGatherOne() throws IOException {
        resetOutput();
        // call the function
        callRPC(kNQSStatusGatherOne);
    }

    public void kCCSStatusGatherOne() throws IOException {
        resetOutput();
        // call the function
        callRPC(kCCSStatusGatherOne);
    }

    public void kNQSChangeState() throws IOException {
        resetOutput();
        // call the function
        callRPC(kNQSChangeState);
    }

    public void kCCSChangeState() throws IOException {
        resetOutput();
        // call the function
        callRPC(kCCSChangeState);
    }

    public void kNQSRestart() throws IOException {
        resetOutput();
        // call the function
        callRPC(kNQSRestart);
    }

    public void kCCSInTestMode() throws IOException {
        resetOutput();
        // call the function
        callRPC(kCCSInTestMode);
    }

    public void kSASchStatusGaterAll() throws IOException {
        resetOutput();
        // call the function
        callRPC(kSASchStatusGaterAll);
    }

    public void kSASchStatusGatherOne() throws IOException {
        resetOutput();
        // call the function
        callRPC(kSASchStatusGatherOne);
    }

    public void kSASchChangeState() throws IOException {
        resetOutput();
        // call the function
        callRPC(kSASchChangeState);
    }
    
    
    /**
     * A test routine.
     */
    static public void main(String[] args) {
        CCSClientImplementation client = new CCSClientImplementation();
        try {
            // Passes a timeout of 0, so no read timeout is set.
            client.connect("ccs-host.example", 9706, 0);
            Assignment assignment = client.getNQSAssignment(new NodeId[] {});
            System.out.println(assignment);
            // Asks again and excludes the node from the first answer, which checks that the
            // exclusion list is honored.
            assignment = client.getNQSAssignment(new NodeId[] { assignment.nodeId });
            System.out.println(assignment);
            assignment = client.getMasterNQSAssignment(new NodeId[] { });
            System.out.println(assignment);
            assignment = client.getConnectedCCSControllingStatus();
            System.out.println(assignment);
            CCSInfo info = client.getCCSInfo();
            System.out.println("ccsinfo=" + info);
            assignment = client.getSASchAssignment();
            System.out.println("scheduler assignment: " + assignment);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Calls a remote procedure. Only the return code is checked here;
     * the response data is left in the response.
     * @throws IOException if there is a connectivity or functionality error
     */
    private MessageResponse callRPC(int messageType) throws IOException {
        // The parameters are copied out of output before request is filled, so the request data is
        // exactly what the caller wrote after resetOutput.
        byte[] data = output.toByteArray();
        request.messageType = messageType;
        request.setData(data);
        // The response is read straight after the write, so each call blocks until its own reply
        // arrives or the socket timeout expires.
        writeRequest();
        readResponse();
        
        // demarshall ret code from the response data; RPC_ERROR is followed by its message
        int retCode = BlobUtil.readInt(input);
        // Any return code other than RPC_ERROR is returned without further checks; callers read
        // saRetCode themselves.
        if (RPC_ERROR == retCode) {
            String errorMessage = null;
            try {
                // After RPC_ERROR the error text follows the return code in the reply.
                errorMessage = BlobUtil.readString(input);
            }
            catch (IOException e) { 
                e.printStackTrace();
            }
            // An IOException is thrown even when reading the message failed; in that case its
            // message is null.
            throw new IOException(errorMessage);
        }

        // The callers in this class ignore this value and read their result fields from input,
        // which now points just past the return code.
        return response;
    }

}
