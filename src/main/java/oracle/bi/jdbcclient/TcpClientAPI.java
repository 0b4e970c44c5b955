/*
 * Manages one client session against a remote server by sending request messages over pooled RPC
 * sockets. Each public request method follows the same order: clear the shared output buffer,
 * write the session ID and arguments, call callRPC with a message ID, then read the status and any
 * results from the input stream that callRPC leaves in the input field. OpenSession must run
 * first: it opens the server, negotiates the RPC and app versions, opens the session, and fills
 * nqsID_, which every later request sends. CloseSession and KillSession end by calling
 * CloseServer, which closes the pooled sockets for this DSN's machine, service and key. On a
 * nonzero status, most request methods call GetMessages to fetch the server's error text before
 * throwing.
 */
package oracle.bi.jdbcclient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.sql.SQLException;
import java.util.Observer;

import javax.net.SocketFactory;

import oracle.bi.rpc.BlobUtil;
import oracle.bi.rpc.Message;
import oracle.bi.rpc.MessageResponse;
import oracle.bi.utilityclient.NQRecordMetaData;
import oracle.bi.utilityclient.NQSDSN;
import oracle.bi.utilityclient.NQSID;
import oracle.bi.utilitycomm.RpcClient;
import oracle.bi.utilitycomm.SocketPool;

public class TcpClientAPI extends Message
  {
  private NQSDSN nqsDSN_ ; 
  private NQSID  nqsID_ ; 
  private RpcClient rpcClient_;
  private SocketPool pool_ ; 
  /**
   * Shared by all instances and advanced under the class lock in OpenSession, so each opened
   * session in this JVM gets the next number.
   */
  private static int machineID_ ; 
  /**
   * Request bytes for the next RPC; each request method clears it with resetOutput before writing.
   */
  private ByteArrayOutputStream output;
  /**
   * Reply stream from the most recent callRPC; it is replaced on every call, including the one
   * made inside GetMessages.
   */
  private ByteArrayInputStream input;
  private SocketFactory factory;
  /**
   * May be null; when it is set, OpenSession registers it with the pool under the DSN key and
   * CloseSession removes it.
   */
  private Observer serverFailureObserver_;
  /**
   * Passed on to the pool whenever it has to create a new RPC client.
   */
  private int loginTimeout_;
  
  public InputStream getInputStream()
    {
      return input;
    }

  /**
   * Without this reset, the bytes of the previous request would be sent ahead of the new one,
   * because output is reused across calls.
   */
  protected void resetOutput() throws IOException 
    {
    output.reset();
    }

  public void setSocketFactory(SocketFactory f)
    {
      factory = f;
    }
  /*
   * Call RPC through a socket from the pool
   */
  protected MessageResponse callRPC(
          int msgId, boolean closeSocket) throws IOException
    {

    // The DSN supplies the host, service, key and all pool limits, so updateNqsDSN changes the
    // server used by the next call.
    rpcClient_ = pool_.getFreeRpcClient (nqsDSN_.getMachineName(),
                                         nqsDSN_.getServerService(),
                                         factory,
                                         nqsDSN_.getKey(),
                                         nqsDSN_.getRpcClientExpirationTime(),
                                         nqsDSN_.getMaxRpcClientCreateAttempts(),
                                         nqsDSN_.getMaxRpcClientCount(),
                                         nqsDSN_.getMaxHeartBeatCount(),
                                         nqsDSN_.getSecondsPerHeartBeat(),
                                         loginTimeout_);

    // The client sends whatever the caller has already written into output, so arguments must be
    // written before callRPC.
    rpcClient_.SetOutputStream(output);
    MessageResponse response = null;
    
    try
      {
      // On failure the client goes back to the pool before the exception is rethrown, so a failed
      // call does not keep a pooled client checked out.
      response = rpcClient_.callRPC(msgId);
      }
    catch(IOException e) 
      {
      //need to return the socket back to the pool before
      //throwing the exception out
      pool_.returnSocketToPool(rpcClient_);
      throw e;
      }
    
    // The reply stream is taken from the client before it is closed or returned, because the
    // callers read their results from this field rather than from the client.
    input = rpcClient_.getInputStream();
    // Only CloseServer passes true, so the socket it used is closed before it goes back to the
    // pool.
    if (closeSocket)
      rpcClient_.close();
    
    pool_.returnSocketToPool(rpcClient_);
    return response;
    }

  /**
   * Gets a fresh NQSID here; the other constructor builds its NQSID from a given one. Both
   * constructors use the shared pool from SocketPool.get().
   */
  public TcpClientAPI(NQSDSN nqsDSN, Observer o, int loginTimeout)
    {
    nqsDSN_           = new NQSDSN(nqsDSN);
    nqsID_            = new NQSID();
    pool_             = SocketPool.get();
    output            = new ByteArrayOutputStream();
    serverFailureObserver_ = o;
    loginTimeout_ = loginTimeout;
    }
  public TcpClientAPI(NQSDSN nqsDSN, NQSID nqsId, Observer o, int loginTimeout)
    {
    nqsDSN_           = new NQSDSN(nqsDSN);
    nqsID_            = new NQSID(nqsId);
    pool_             = SocketPool.get();
    output            = new ByteArrayOutputStream();
    serverFailureObserver_ = o;
    loginTimeout_ = loginTimeout;
    }

  public int OpenSession(SessionValueMap map) throws IOException
    {
    boolean versionMismatch;
    int returnStatus;
    String errorString;
    // Post-increment means the first session gets 0 and the next gets 1; the lock is on the class
    // because the counter is static.
    synchronized (TcpClientAPI.class) { nqsID_.machineID_ = machineID_++; }
    
    // OpenServer throws on any nonzero status, so once it returns the status is 0 and nqsID_ holds
    // the server's reply.
    returnStatus = OpenServer();

    // now make the call to verify the version
    resetOutput();
    VersionOption version = new VersionOption();
    DataBlobUtil.toByteVector(output, nqsID_);
    DataBlobUtil.toByteVector(output, version);
    
    // The reply is read in a fixed order: status, updated session ID, error text, then the version
    // object filled in by the server.
    callRPC(RpcClientConsts.kNegotiateVersion, false);
    returnStatus = DataBlobUtil.readInt(input);
    DataBlobUtil.readObject(input, nqsID_);
    errorString = DataBlobUtil.readString (input);
    DataBlobUtil.readObject(input, version);
    // Only kNQS_Error stops here; any other status goes on to the next step.
    versionMismatch = 
      returnStatus == RpcClientConsts.kNQS_Error;
    if (versionMismatch)
      throw new IOException ("Error: RPC Version Mismatch, client version=" +
        version.m_clientVersion + ", server version=" + version.m_serverVersion);

    // now make the call to verify the app version
    resetOutput();
    JdbcAppVersion appVersion = new JdbcAppVersion();
    DataBlobUtil.toByteVector(output, nqsID_);
    DataBlobUtil.toByteVector(output, appVersion);
    
    callRPC(RpcClientConsts.kNegotiateAppVersion, false);
    returnStatus = DataBlobUtil.readInt(input);
    DataBlobUtil.readObject(input, nqsID_);
    errorString = DataBlobUtil.readString (input);
    DataBlobUtil.readObject(input, appVersion);
    versionMismatch = 
      returnStatus == RpcClientConsts.kNQS_Error;
    if (versionMismatch)
      throw new IOException ("Error: App Version Mismatch, client version=" +
        version.m_clientVersion + " , server version=" + 
        appVersion.serverVersion_);

    // The app type sent here is the one read back from the server's app-version reply.
    resetOutput();
    DataBlobUtil.toByteVector(output, nqsID_);
    DataBlobUtil.toByteVector(output, appVersion.appType_);
    DataBlobUtil.toByteVector(output, map);
    
    callRPC(RpcClientConsts.kOpenSessionMap, false);
    returnStatus = DataBlobUtil.readInt(input);
    DataBlobUtil.readObject(input, nqsID_);
    errorString = DataBlobUtil.readString (input);
    // Here the error text comes straight from the reply, so no GetMessages call is made.
    if (returnStatus != 0)
      throw new IOException (errorString);

    // register server failure listener
    if (serverFailureObserver_ != null)
      {
      // Registration happens only after the session is open, so a failed open leaves no observer
      // in the pool.
      pool_.addServerFailureObserver(nqsDSN_.getKey(), serverFailureObserver_);
      }
    
    return returnStatus;
    }

  /**
   * The status is checked before nqsID_ is read, so on failure nqsID_ is left unchanged.
   */
  public int OpenServer() throws IOException
    {
      int returnStatus;        
      resetOutput();
      
      BlobUtil.toByteVector(output,nqsID_);
      
      callRPC(RpcClientConsts.kOpenServer, false);
      returnStatus = BlobUtil.readInt(input);
      if (returnStatus != 0)
        {
          throw new IOException("open server failed");
        }
      BlobUtil.readObject(input, nqsID_);
      return returnStatus;
    }

  public int CloseServer() throws IOException
    {
      int retcode;
      resetOutput();
        
      BlobUtil.toByteVector(output, nqsID_); 
        
      // Passing true closes the socket used for this call; pool_.close then closes the pool's
      // sockets for this DSN's machine, service and key.
      callRPC(RpcClientConsts.kCloseServer, true);
      retcode= BlobUtil.readInt(input);
      int key = nqsDSN_.getKey();
      pool_.close(nqsDSN_.getMachineName(), nqsDSN_.getServerService(), key);
      return retcode;
    }
  
  public int CloseSession() throws IOException
    {
      int retcode;

      // The observer is removed before the close request is sent, so it is gone even if the RPC
      // below throws.
      if (serverFailureObserver_ != null)
        {
        pool_.deleteServerFailureObserver(nqsDSN_.getKey(), 
                                          serverFailureObserver_);
        }

      resetOutput();

      DataBlobUtil.toByteVector(output, nqsID_);

      callRPC(RpcClientConsts.kCloseSession, false);
      
      // This status is read to consume the reply, but the value returned is CloseServer's status.
      retcode= BlobUtil.readInt(input);
      retcode= CloseServer();

      return retcode;
    }
  
  public String GetSessionOption(int sessionOption) throws IOException
    {
      String optionValue;
      int returnstatus;
      resetOutput();

      BlobUtil.toByteVector(output, nqsID_);
      BlobUtil.toByteVector(output, sessionOption);
      
      callRPC(RpcClientConsts.kGetSessionOption, false);
      returnstatus= BlobUtil.readInt(input);
        
      if (returnstatus != 0)
      	throw new IOException("get session option failed");

      // The option value comes after the status in the reply and is read only on success.
      optionValue= BlobUtil.readString (input);

      return optionValue;
    }

  public int SetSessionOption(int sessionOption, String optionValue) throws IOException
    {
      resetOutput();

      BlobUtil.toByteVector(output, nqsID_);
      BlobUtil.toByteVector(output, sessionOption);
      BlobUtil.toByteVector(output, optionValue);
      
      callRPC(RpcClientConsts.kSetSessionOption, false);
      // The status is returned as is; no error text is fetched and nothing is thrown on failure.
      return BlobUtil.readInt(input);
    }

  public int KillSession() throws IOException
    {
      int retcode;
      resetOutput();

      DataBlobUtil.toByteVector(output, nqsID_);

      callRPC(RpcClientConsts.kKillSessionOrRequest, false);
      
      retcode= BlobUtil.readInt(input);
      // As in CloseSession, the kill status is overwritten and the returned value is CloseServer's
      // status.
      retcode= CloseServer();

      return retcode;
    }
    
  public int SetServerAdminMode(boolean bSingleUser) throws IOException
    {
      int returnStatus;
      String errString;
      resetOutput();

      DataBlobUtil.toByteVector( output, nqsID_ );
      // The boolean is written directly here, while SetOnlineBackupMode encodes its flag as the
      // int 1 or 0.
      DataBlobUtil.toByteVector( output, bSingleUser );
    
      callRPC(RpcClientConsts.kSetServerAdminMode, false);
      returnStatus = DataBlobUtil.readInt(input);
      if (returnStatus != 0)
        {
        errString= GetMessages();
        throw new IOException("set server admin failed" + errString);
        }
      return returnStatus;
    }

  public int Shutdown() throws IOException
    {
      String errString;
      int returnStatus;
      resetOutput();
        
      DataBlobUtil.toByteVector( output, nqsID_);
      
      callRPC(RpcClientConsts.kShutdown, false);
      returnStatus= DataBlobUtil.readInt(input);
      if (returnStatus != 0)
        {
          errString = GetMessages();
          throw new IOException("shutdown failed" + errString);
        }
      return returnStatus;
    }

  public synchronized  int CloseRequest() throws IOException
    {
      int returnStatus=0;
      String errString;
      resetOutput();
        
      DataBlobUtil.toByteVector(output, nqsID_);
      
      // ConnectException has to be caught first: it is a subclass of IOException, and listing it
      // second would make that catch unreachable.
      try
        {
          callRPC(RpcClientConsts.kCloseRequest, false);
          returnStatus = DataBlobUtil.readInt(input);
        }
      catch (ConnectException ex)
        {
          throw ex;
        }
      catch (IOException ex)
        {
          // errors other than connection failures are ignored
        }
      // If the call failed with a non-connection error, returnStatus stays 0, so the method
      // returns 0 without fetching messages.
      if (returnStatus != 0)
        {
          errString= GetMessages();
          throw new IOException("close request failed" + errString);
        }
      return returnStatus;
    }

  public synchronized  int CloseRequestCursor( boolean cancel ) throws IOException
    {
      int returnStatus=0;
      resetOutput();
      
      DataBlobUtil.toByteVector(output, nqsID_);
      
      try
        {
          callRPC(RpcClientConsts.kCloseRequestCursor, false);
          // The reply status is read but not kept, so the method returns 0 unless a
          // ConnectException is thrown.
          DataBlobUtil.readInt(input);
        }
      catch (ConnectException ex)
        {
          throw ex;
        }
      catch (IOException ex)
        {
          // errors other than connection failures are ignored
        }
      return returnStatus;
    }

  public synchronized int DescribeInputParameters(NQRecordMetaData inputParameterMetadata) throws IOException, SQLException
    {
      String errString;
      int returnStatus;
      resetOutput();
        
      DataBlobUtil.toByteVector(output, nqsID_);
      
      callRPC(RpcClientConsts.kDescribeInputParameters, false);
      returnStatus = DataBlobUtil.readInt(input);
      if (returnStatus != 0)
        {
          errString= GetMessages();
          throw new IOException("describe input parameter failed" + errString);
        } 
      // If no bytes follow the status, the server sent no metadata and the field count is set to 0
      // instead of reading an object.
      if(input.available()>0)
      	DataBlobUtil.readObject(input, inputParameterMetadata );
      else
      {
      	inputParameterMetadata.setFieldCount(0);
      }
      return returnStatus;
    }

  public synchronized int DescribeOutputFields(NQRecordMetaData outputMetadata) throws IOException, SQLException
    {
      String errString;
      int returnStatus;
      resetOutput();
        
      DataBlobUtil.toByteVector(output, nqsID_);
      
      callRPC(RpcClientConsts.kDescribeOutputFields, false);
      returnStatus = DataBlobUtil.readInt(input);
      // The metadata is read before the status is checked, so it is filled from the reply even
      // when the call then fails.
      DataBlobUtil.readObject(input, outputMetadata);
      if (returnStatus != 0)
        {
          errString= GetMessages();
          throw new IOException("prepare query failed" + errString);
        }
      return returnStatus;
    }

  public synchronized int Execute(byte[] pInputParameters, int inputParameterRecordSize) throws IOException
    {
      int returnStatus; 
      String errString;
      resetOutput();
        
      DataBlobUtil.toByteVector(output, nqsID_);
      // The size is always sent; the parameter bytes follow only when it is above 0. With size 0
      // or less, pInputParameters is not used and may be null.
      DataBlobUtil.toByteVector(output, inputParameterRecordSize);
      if( inputParameterRecordSize > 0 )
        {
          DataBlobUtil.toByteVector(output, pInputParameters);
        }
      callRPC(RpcClientConsts.kExecute, false);
      returnStatus= DataBlobUtil.readInt(input);
      if (returnStatus != 0)
        {
        errString= GetMessages();
        throw new IOException("execute query failed" + errString);
        }
      return returnStatus;
    }

  public int Fetch(int bufferSize, int cursorAccess, int location) throws IOException
    {
      int returnStatus, countBytesFetched;
      String errString;
       
      resetOutput();


      DataBlobUtil.toByteVector(output, nqsID_);
      DataBlobUtil.toByteVector(output, bufferSize);
      DataBlobUtil.toByteVector(output, cursorAccess);
      DataBlobUtil.toByteVector(output, location);
      
      callRPC(RpcClientConsts.kFetch, false);
      returnStatus= DataBlobUtil.readInt(input);
      // End of data is not an error. For example, a kNQS_EndOfData status returns 0, while status
      // 0 returns the byte count that follows it in the reply.
      if (returnStatus == RpcClientConsts.kNQS_EndOfData)
        {
          return 0;
        }
      else if (returnStatus != 0)
        {
          errString= GetMessages();
          throw new IOException("fetch failed" + errString);
        }
      countBytesFetched = DataBlobUtil.readInt(input);
      return countBytesFetched;
    }

  private String GetMessages() throws IOException
    {      
      int returnStatus;
      String errorString;        
      resetOutput();

      // Calling this replaces input and output, so callers call it only after they have finished
      // reading the failed reply.
      DataBlobUtil.toByteVector(output, nqsID_);
      
      callRPC(RpcClientConsts.kGetMessages, false);
      returnStatus= DataBlobUtil.readInt(input);
      if (returnStatus != 0)
        throw new IOException("GetMessages failed");
      errorString = DataBlobUtil.readString(input);
      return errorString;
    }

  /**
   * Return the value of the field nqsID_.
   *
   * @return Value of field nqsID_.
   */
  public NQSID getNqsID()
    {
      return nqsID_;
    }

  public synchronized int OpenRequest(NQSID sessionID)  throws IOException
    {
      int returnStatus; 
      String errorString;
      resetOutput();

      // The given session ID is sent in place of nqsID_; the ID in the reply then overwrites
      // nqsID_, so later request calls send the request's ID.
      DataBlobUtil.toByteVector(output, sessionID);
      
      callRPC(RpcClientConsts.kOpenRequest, false);
      returnStatus= DataBlobUtil.readInt(input);
      DataBlobUtil.readObject (input, nqsID_);
      errorString = DataBlobUtil.readString(input);
      if (returnStatus != 0)
        throw new IOException (errorString);
      
      return returnStatus;
    }

  public synchronized int[] PrepareProcedure(int procedureID) throws IOException
    {
      int returnStatus;
      int[] returnValue;
      String errString;
      resetOutput();

      DataBlobUtil.toByteVector(output, nqsID_);
      DataBlobUtil.toByteVector(output, procedureID);
      
      callRPC(RpcClientConsts.kPrepareProcedure, false);
      returnStatus= DataBlobUtil.readInt(input);
      if (returnStatus != 0)
        {
          errString= GetMessages();
          throw new IOException("prepare procedure failed" + errString);
        }
      // The two ints after the status are returned in reply order and are read only on success.
      returnValue = new int[2];
      returnValue[0] = DataBlobUtil.readInt(input);
      returnValue[1] = DataBlobUtil.readInt(input);

      return returnValue;
    }

  public synchronized int[] PrepareQuery( String pQuery ) throws IOException
    {
      int returnStatus; 
      String errString;
      resetOutput();

      DataBlobUtil.toByteVector(output, nqsID_);
      DataBlobUtil.toByteVector(output, pQuery);
      
      callRPC(RpcClientConsts.kPrepareQuery, false);
      int[] returnColumns = new int[2];
      // The status and both counts are read before the status is checked, so the whole reply is
      // consumed; index 0 holds the output field count and index 1 the input field count.
      returnStatus= DataBlobUtil.readInt(input);
      int cntOutField = DataBlobUtil.readInt( input );
      int cntInputField = DataBlobUtil.readInt( input );
      returnColumns[0] = cntOutField;
      returnColumns[1] = cntInputField;

      
      if (returnStatus != 0)
        {
          errString= GetMessages();
          throw new IOException("prepare query failed" + errString);
        }
      return returnColumns;
    }

  /**
   * Set the value of field nqsID_.
   *
   * @param nqsID_ The value to write to nqsID_.
   */
  public void setNqsID(NQSID nqsID_)
    {
      this.nqsID_ = nqsID_;
    }

  public synchronized  int SetRequestOption(int requestOption, int optionValue) throws IOException
    {
      int returnStatus; 
      String errString;
      resetOutput();

      DataBlobUtil.toByteVector(output, nqsID_);
      DataBlobUtil.toByteVector(output, requestOption);
      DataBlobUtil.toByteVector(output, optionValue);
      
      callRPC(RpcClientConsts.kSetRequestOption, false);
      returnStatus=DataBlobUtil.readInt(input);
      if (returnStatus != 0)
        {
        errString= GetMessages();
        throw new IOException("set request option failed" + errString);
        }
      return returnStatus;
    }

  public synchronized int GetRequestOption(int requestOption) throws IOException
    {
      int requestOptionValue, returnStatus;
      String errString;
      resetOutput();

      DataBlobUtil.toByteVector(output, nqsID_);
      DataBlobUtil.toByteVector(output, requestOption);
      
      callRPC(RpcClientConsts.kGetRequestOption, false);
      returnStatus=DataBlobUtil.readInt(input);
      // The option value follows the status and is read even when the status is nonzero, before
      // the error text is fetched.
      requestOptionValue=DataBlobUtil.readInt(input);
      if (returnStatus != 0)
      	{
      	errString= GetMessages();
       	throw new IOException("get request option failed" + errString);
      	}
      return requestOptionValue;
    }

  public SocketFactory getSocketFactory()
    {
    return factory;
    }

  /**
   * Locked like the request methods, so a change of host or service cannot happen in the middle of
   * a synchronized request.
   */
  public synchronized void updateNqsDSN(String machineName, String serverService)
    {
    nqsDSN_.setMachineName(machineName);
    nqsDSN_.setServerService(serverService);
    }
  
public synchronized void SetOnlineBackupMode(boolean onlineBackupMode) throws IOException
    {
      int returnStatus; 
      String errString;
      resetOutput();

      DataBlobUtil.toByteVector(output, nqsID_);
      // The flag goes over the wire as the int 1 or 0, for example true becomes 1.
      DataBlobUtil.toByteVector(output, onlineBackupMode?1:0);
      
      callRPC(RpcClientConsts.kSetOnlineBackupMode, false);
      returnStatus=DataBlobUtil.readInt(input);
      if (returnStatus != 0)
        {
        errString= GetMessages();
        throw new IOException("SetOnlineBackupMode failed" + errString);
        }
    }
}
