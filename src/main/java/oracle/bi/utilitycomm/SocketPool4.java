/*
 * Keeps one process-wide pool of ServerRpcClient4 connections for each int key, held as a
 * SocketPoolClient that is built and opened on the first getFreeRpcClient call for that key and
 * reused after that. Callers borrow a client, give it back through returnSocketToPool, and may
 * register Observers that are told when a pool judges its server dead. Once opened, a pool runs
 * two Timers. A HeartBeatTask sends kHeartbeat on its own connection and, after too many
 * consecutive misses, notifies observers and shuts the pool down. An IdleTimeOutEnforcer calls
 * cleanUp. Every public method locks the singleton.
 */
package oracle.bi.utilitycomm;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.SocketFactory;

import oracle.bi.rpc.Message;
import oracle.bi.rpc.MessageResponse;

public class SocketPool4
{
  /**
   * Maps each boxed key to its SocketPoolClient. Entries are added on first use and never removed
   * here, so a closed pool stays mapped.
   */
  private HashMap remoteMap_ = new HashMap();

  /** A global static reference to the singleton SocketPool. */
  private static SocketPool4 singleton_;

  /**
   * The static GET method.
   *
   */
  public static synchronized SocketPool4 get()
  {
    // Creating the instance lazily under the class lock means concurrent first callers all get the
    // same instance.
    if (singleton_ == null)
    {
      singleton_ = new SocketPool4();
    }

    return singleton_;
  }

  private SocketPool4()
  {
  }

  public synchronized ServerRpcClient4 getFreeRpcClient (String machineName,
        String serverService, SocketFactory f,
        int key, int rpcClientExpirationTime, int maxRpcClientCreateAttempts,
        int maxRpcClientCount, int maxHeartBeatCount,int secondsPerHeartBeat,
        int loginTimeout) throws IOException
  {
    // Only the key selects the pool. The host, factory and sizing arguments take effect only on
    // the first call for a key and are ignored after that.
    Integer keyObj = new Integer(key);
    SocketPoolClient cl;
    if (remoteMap_.containsKey(keyObj)) {
      cl = (SocketPoolClient) remoteMap_.get(keyObj);
      return cl.getFreeRpcClient();
    }
    else {
      cl = new SocketPoolClient(rpcClientExpirationTime,
          maxRpcClientCreateAttempts,maxRpcClientCount,
          maxHeartBeatCount,secondsPerHeartBeat,loginTimeout);
      cl.open(machineName,serverService,f,key);
      remoteMap_.put(keyObj,cl);
      return cl.getFreeRpcClient();
    }
  }

  public synchronized void returnSocketToPool(ServerRpcClient4 s)
      throws IOException
  {
    int key = s.getKey();
    Integer keyObj = new Integer(key);
    SocketPoolClient cl;
    // This method and the ones below need a pool already created by getFreeRpcClient; an unknown
    // key gives IOException("illegal socket pool").
    if (remoteMap_.containsKey(keyObj)) {
      cl = (SocketPoolClient) remoteMap_.get(keyObj);
      cl.returnSocketToPool(s);
    }
    else
      throw new IOException("illegal socket pool");
  }

  public synchronized void close (String machineName, String serviceName, int key)
      throws IOException
  {
    Integer keyObj = new Integer(key);
    SocketPoolClient cl;
    if (remoteMap_.containsKey(keyObj)) {
      cl = (SocketPoolClient) remoteMap_.get(keyObj);
      // The pool shuts down only if it is not busy, and its map entry stays in either case.
      cl.close();
    }
    else
      throw new IOException("illegal socket pool");
  }

  public synchronized void addServerFailureObserver(int key,Observer o)
      throws IOException {
    Integer keyObj = new Integer(key);
    SocketPoolClient cl;
    if (remoteMap_.containsKey(keyObj)) {
      cl = (SocketPoolClient) remoteMap_.get(keyObj);
      cl.addServerFailureObserver(o);
    }
    else
      throw new IOException("illegal socket pool");
  }

  public synchronized void deleteServerFailureObserver(int key, Observer o)
    throws IOException{
    Integer keyObj = new Integer(key);
    SocketPoolClient cl;
    if (remoteMap_.containsKey(keyObj)) {
      cl = (SocketPoolClient) remoteMap_.get(keyObj);
      cl.deleteServerFailureObserver(o);
    }
    else
      throw new IOException("illegal socket pool");
  }

  /**
   * Extends the generic ObjectPoolFactory, which supplies getObject and the pooling limits, with
   * connection details, timers and failure observers, and overrides its create, validate and
   * expire.
   */
  class SocketPoolClient extends ObjectPoolFactory
  {
    private String machineName_;

    private String serviceName_;

    private boolean isOpen_ = false;

    private Timer heartBeat_;

    private Timer idleTimeOutEnforcer_;

    private int secondsPerHeartBeat_;

    private int maxHeartBeatCount_;

    private ServerRpcClient4 heartbeatRpc_;

    private SocketFactory factory;

    private int key;

    private ServerFailure failure_;

    public SocketPoolClient (int rpcClientExpirationTime,
        int maxRpcClientCreateAttempts, int maxRpcClientCount,
        int maxHeartBeatCount,int secondsPerHeartBeat,int loginTimeout)
    {
      // Seconds become milliseconds here: an expiration of 60 gives 60000 ms. Values above 2147483
      // seconds overflow int.
      super(rpcClientExpirationTime * 1000, maxRpcClientCreateAttempts,
            maxRpcClientCount,loginTimeout*1000,
            ServerRpcClient4.class);
      maxHeartBeatCount_ = maxHeartBeatCount;
      // Holds milliseconds despite its name and is used as the heartbeat timer period.
      secondsPerHeartBeat_ = secondsPerHeartBeat * 1000;
      // The heartbeat uses its own client, which is never added to the pool or handed to callers.
      heartbeatRpc_ = new ServerRpcClient4(loginTimeout*1000);
      failure_ = new ServerFailure();
    }

    private synchronized void openAdminWorkers()
    {
      if (isOpen_ == false)
      {
        heartBeat_ = new Timer();
        // A delay of 0 sends the first heartbeat at once. Timer throws IllegalArgumentException if
        // the period is zero or negative.
        heartBeat_.scheduleAtFixedRate(
            new HeartBeatTask(maxHeartBeatCount_,heartbeatRpc_,this),
            0, secondsPerHeartBeat_);

        idleTimeOutEnforcer_ = new Timer();
        idleTimeOutEnforcer_.scheduleAtFixedRate(new IdleTimeOutEnforcer(this),
            0, expirationTime);

        isOpen_ = true;
      }
    }

    private synchronized void closeAdminWorkers()
    {
      if (isOpen_ == true)
      {
        if (heartBeat_ != null)
          heartBeat_.cancel();

        if (idleTimeOutEnforcer_!= null)
          idleTimeOutEnforcer_.cancel();
          // Despite the indentation, this line and the next run whenever isOpen_ was true, not
          // only when the idle timer exists.
          heartbeatRpc_.close();
          isOpen_ = false;
        }
      }

      private synchronized void reopenPool()
      {
        // Lets create() restart the timers after a shutdown has stopped them, and leaves an open
        // pool as it is.
        if (!isOpen_)
        {
          openAdminWorkers();
          isOpen_ = true;
        }
      }

      public synchronized void open(String machineName,String serviceName,
          SocketFactory f,int k)
      {
        machineName_ = machineName;
        serviceName_ = serviceName;
        factory = f;
        key = k;
        reopenPool();
      }

      public synchronized void shutdown()
      {
        // The base pool is shut first, then the timers and heartbeat client are stopped, then the
        // observers are removed.
        super.shutdown();
        closeAdminWorkers();
        deleteServerFailureObservers();
        isOpen_ = false;
      }

      public void finalize() {
        shutdown();
      }

      public synchronized void close()
      {
        // A busy pool stays open; isBusy comes from the base class.
        if (!isBusy())
        {
          shutdown();
        }
      }

      public final Object create() throws ObjectPoolCreateException
      {
        try
        {
          // Each pooled client uses the inherited internalLoginTimeout and the connection details
          // saved by open(). An IOException becomes an ObjectPoolCreateException carrying its
          // text.
          ServerRpcClient4 s = new ServerRpcClient4(internalLoginTimeout);
          s.open(machineName_,serviceName_,factory,key);
          reopenPool();
          return s;
        }
        catch (IOException ex)
        {
          throw new ObjectPoolCreateException(ex.toString());
        }
      }

      public final void expire(Object c)
      {
        ((ServerRpcClient4) c).close();
      }

      /**
       * A closed client fails at once. An open one gets up to maxHeartBeatCount_ tries of
       * kHeartbeat, reopened when needed, and only the last failure throws. With
       * maxHeartBeatCount_ at 0 or less, no call is made and the client passes.
       */
      public final boolean validate(Object c) throws ObjectPoolValidateException
      {
        ServerRpcClient4 rpcClient = (ServerRpcClient4) c;
        if (!rpcClient.isOpen())
          return false;
        int i = 0;
        while ( i < maxHeartBeatCount_ ) {
          try {
            if (!rpcClient.isOpen()){
              rpcClient.reopen();
            }
            rpcClient.callRPC(Message.kHeartbeat);
            break;
          } catch (IOException ex) {
            // Example with maxHeartBeatCount_ of 3: failures at i = 0 and 1 are retried, and a
            // third failure at i = 2 throws.
            if ( ( i + 1 ) == maxHeartBeatCount_ ) {
              throw new ObjectPoolValidateException(ex.toString());
            }
            i++;
          }
        }
        return true;
      }

      public synchronized ServerRpcClient4 getFreeRpcClient() throws IOException
      {
        try
        {
          return (ServerRpcClient4) getObject();
        }
        catch (ObjectPoolCreateException ex)
        {
          // A create or validate failure closes the pool if it is idle and reports a
          // ConnectException naming the service and machine. A full pool throws a plain
          // IOException and stays open.
          close();
          throw new ConnectException("Unable to connect to port "
            +serviceName_+" on machine " + machineName_+ ".");
        }
        catch (ObjectPoolValidateException ex)
        {
          close();
          throw new ConnectException("Unable to connect to port "
            +serviceName_+" on machine " + machineName_+ ".");
        }
        catch (ObjectPoolFullException ex)
        {
          throw new IOException(ex.toString());
        }
      }

      public synchronized void returnSocketToPool(ServerRpcClient4 s)
          throws IOException
      {
        // Once the pool is closed, a returned client is removed instead of being pooled again.
        if (isOpen_ == false) removeObject(s);
          else returnObject(s);
      }


      class ServerFailure extends Observable{
        public void broadcastServerFailure(){
          // Observable notifies only after setChanged. notifyObservers then calls update(this,
          // null) on each observer and clears the flag.
          setChanged();
          notifyObservers();
        }
      }

      public synchronized void addServerFailureObserver(Observer o) {
        failure_.addObserver(o);
      }

      public synchronized void broadcastServerFailure(){
        failure_.broadcastServerFailure();
      }

      public synchronized void deleteServerFailureObservers(){
        failure_.deleteObservers();
      }

      public synchronized void deleteServerFailureObserver(Observer o){
        failure_.deleteObserver(o);
      }

  } //client

  class IdleTimeOutEnforcer extends TimerTask {

    SocketPoolClient client_;

    public IdleTimeOutEnforcer(SocketPoolClient client)
    {client_ = client; }

    public void run() {
      Thread.currentThread().setName("IdleTimeoutEnforcer");
      client_.cleanUp();
    }
  }


  class HeartBeatTask extends TimerTask {

      /**
       * Counts consecutive missed beats; a kResponse reply resets it to 0.
       */
      private int missBeatCount_;
      private int maxBeatCount_;
      private ServerRpcClient4 rpcClient_;
      private boolean bServerAlive_;
      private SocketPoolClient pool_;

  private Logger logger = Logger.getLogger(getClass().getName());

      public HeartBeatTask(int maxBeatCount,ServerRpcClient4 rpcClient,SocketPoolClient pool)
      { maxBeatCount_ = maxBeatCount;rpcClient_ = rpcClient;bServerAlive_ = false;
        pool_ = pool;
      }

      private void sendHeartBeat() {
        try {
          // run() has just tried open(), and reopen covers a failed open. The client is closed
          // again after every beat, so each tick uses a fresh connection.
          if (!rpcClient_.isOpen()) {
            rpcClient_.reopen();
          }
          rpcClient_.resetOutput();
          MessageResponse response;
          response = rpcClient_.callRPC(Message.kHeartbeat);
          // Any reply type other than kResponse counts as a miss through the catch below.
          if (response.messageType != Message.kResponse) {
            rpcClient_.close();
            throw new IOException("server does not response to the heartbeat");
          } else {
            rpcClient_.close();
            missBeatCount_ = 0;
            logger.log(Level.FINEST,"server respond to heartbeat");
            setServerAlive(true);
          }
        } catch (IOException ex) {
          missBeatCount_ += 1;
          // Example with maxBeatCount_ of 3: the first two consecutive misses only log a warning,
          // and the third declares the server down. With 1 or less, the first miss does.
          if (missBeatCount_ < maxBeatCount_) {
            logger.log(Level.WARNING,"miss heart beat from server count "+
                missBeatCount_);
            rpcClient_.close();
            return;
          }
          else {
            setServerAlive(false);
            // Observers must be told before shutdown, because shutdown deletes them.
            pool_.broadcastServerFailure();
            // Calling Timer.cancel from inside this task lets the current run finish and stops
            // later heartbeats.
            pool_.shutdown();
            logger.log(Level.SEVERE,"server is shutdown");
          }
        }
      }

    public void run() {
      Thread.currentThread().setName("HeartBeatTask");
      try {
        // A failed open is ignored here; sendHeartBeat tries again through reopen.
        rpcClient_.open(pool_.machineName_,
            pool_.serviceName_,pool_.factory,pool_.key);
      } catch (IOException ex) {
      }
      sendHeartBeat();
    }

    /**
     * Records the latest verdict, which isServerAlive reads under the same lock.
     */
    public synchronized void setServerAlive(boolean alive) {bServerAlive_ = alive;}

    public synchronized boolean isServerAlive(){return bServerAlive_;}
    }

}
