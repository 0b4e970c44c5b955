/*
 * Keeps one pool of RPC clients per integer key behind a single process-wide instance. The first
 * getFreeRpcClient for a key builds a SocketPoolClient with the given limits, opens it and stores
 * it in remoteMap_; opening starts a heartbeat timer and an idle-expiry timer. Later calls for
 * that key reuse the stored pool and ignore the host, port and limit arguments. A client goes back
 * through returnSocketToPool, which finds its pool by the client's own key. The heartbeat task
 * uses its own RpcClient, and after maxHeartBeatCount consecutive misses it notifies observers of
 * the server failure and shuts the pool down.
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

public class SocketPool
{
  /* SingletonPool */
  private HashMap remoteMap_ = new HashMap();
  /**
   * Created on first use in get and shared from then on.
   */
  private static SocketPool singleton_ = null;

  
  /**
   * Each run opens the dedicated heartbeat client, sends one empty heartbeat request and closes
   * the client again, counting consecutive misses.
   */
  class HeartBeatTask extends TimerTask
  {


    /**
     * Count of misses in a row; it drives the failure decision.
     */
    private int      missBeatCount_;
    private int      maxBeatCount_;
    private RpcClient     rpcClient_;
    private boolean  bServerAlive_;
    private SocketPoolClient pool_;
    private Logger logger = Logger.getLogger(getClass().getName());
 
    public HeartBeatTask(int maxBeatCount,RpcClient rpcClient, SocketPoolClient pool)
    {
      super();
      maxBeatCount_ = maxBeatCount;
      rpcClient_  = rpcClient;
      bServerAlive_ = false;
      pool_ = pool;
    }

    private void sendHeartBeat()
    {
      try
      {
        // run has already tried to open; if that failed, reopen tries again with the same stored
        // target, and a second failure counts as a miss.
        if(!rpcClient_.isOpen())
          rpcClient_.reopen();
        // Clears the buffer, so the heartbeat carries no payload.
        rpcClient_.resetOutput();      
        MessageResponse mesResp = rpcClient_.callRPC(Message.kHeartbeat);
        // Any reply type other than kResponse is turned into an IOException and counted as a miss
        // below.
        if(mesResp.messageType != Message.kResponse)
        {
          rpcClient_.close();
          throw new IOException("server does not response to the heartbeat");
        }
        else
        {
            // The connection is closed after every beat, and the next run opens a fresh one.
            rpcClient_.close();
            // only misses in a row count
            missBeatCount_ = 0;
            logger.log(Level.FINEST, "server respond to heartbeat");
            setServerAlive(true);
        }
      }
      catch(IOException ex)
      {
        ++missBeatCount_;
        // With maxBeatCount_ 3, misses 1 and 2 only log; the third declares the server down. With
        // 0 or 1, the first miss does.
        if( missBeatCount_ <  maxBeatCount_)
        {
          logger.log(Level.WARNING, "miss heart beat from server count " + missBeatCount_);
          rpcClient_.close();
        }
        else
        {
          setServerAlive(false);
          // Observers are notified before shutdown, because shutdown deletes all failure
          // observers.
          pool_.broadcastServerFailure();
          // Shutting down cancels the timer running this task, expires idle clients and stops the
          // idle enforcer.
          pool_.shutdown();
          logger.log(Level.SEVERE, "server is shutdown");
        }
      }
    }

    public void run()
    {        
        Thread.currentThread().setName("HeartBeatTask");
        try
        {
            // Open errors are ignored here; sendHeartBeat retries through reopen and counts a miss
            // if that also fails.
            rpcClient_.open(pool_.machineName_, pool_.serviceName_, pool_.factory, pool_.key);
       }
       catch(IOException ex)
       {
       }
               
       sendHeartBeat();
    }

    synchronized public void setServerAlive(boolean alive)
    {
      bServerAlive_ = alive;
    }

    synchronized public boolean isServerAlive()
    {
      return bServerAlive_;
    }
  }

  /**
   * On each timer tick, expires idle clients that have sat longer than the pool's expiration time.
   */
  class IdleTimeOutEnforcer extends TimerTask
  {


    SocketPoolClient client_;

    public IdleTimeOutEnforcer(SocketPoolClient client)
    {
      client_ = client;
    }

    public void run()
    {




        Thread.currentThread().setName("IdleTimeoutEnforcer");

        client_.cleanUp();



    }


  }


  /**
   * Pool for one key. It stores the target host, port, socket factory and key used by both create
   * and the heartbeat, and owns the two timers and the failure observers.
   */
  class SocketPoolClient extends ObjectPoolFactory
  {
    private String  machineName_;
    private String  serviceName_;
    private boolean isOpen_ = false;
    private Timer   heartBeat_;
    private Timer idleTimeOutEnforcer_;
    private int     secondsPerHeartBeat_;
    private int     maxHeartBeatCount_;
    private RpcClient heartbeatRpc_;
    private javax.net.SocketFactory factory;
    private int key;
    private ServerFailure failure_;
  
    public SocketPoolClient(int rpcClientExpirationTime, int maxRetry, int maxFreeClientLimit,
                            int maxHeartBeatCount,int secondsPerHeartBeat, int rpcClientLoginTimeout)
    {
      // Seconds become milliseconds: an expiration of 300 becomes 300000 ms, and a login timeout
      // of 30 with maxRetry 3 gives each new client a 10000 ms timeout.
      super(rpcClientExpirationTime*1000, maxRetry, maxFreeClientLimit,rpcClientLoginTimeout*1000, RpcClient.class);
      maxHeartBeatCount_ = maxHeartBeatCount;
      secondsPerHeartBeat_ = secondsPerHeartBeat*1000;
      // The heartbeat client gets the full login timeout, not the per-try share.
      heartbeatRpc_ = new RpcClient(rpcClientLoginTimeout*1000);  //per connection
      failure_ = new ServerFailure();
    }
  
    synchronized private  void openAdminWorkers()
    {
      if(!isOpen_)
      {
        // A new Timer is made on each open, because a cancelled Timer cannot schedule tasks again.
        heartBeat_ = new Timer();
        // The first beat runs at once, then every secondsPerHeartBeat_ ms; the period must be
        // positive or Timer throws IllegalArgumentException.
        heartBeat_.scheduleAtFixedRate(new HeartBeatTask(maxHeartBeatCount_, heartbeatRpc_, this),0,secondsPerHeartBeat_);
        idleTimeOutEnforcer_ = new Timer();
        // The expiry check runs at the same interval as the expiration time, which must also be
        // positive.
        idleTimeOutEnforcer_.scheduleAtFixedRate(new IdleTimeOutEnforcer(this),0,expirationTime);    
        isOpen_ = true;
      }
    }

    synchronized private  void closeAdminWorkers()
    {
      if(isOpen_)
      {

        if(heartBeat_!= null)
          heartBeat_.cancel();
        if (idleTimeOutEnforcer_ != null)
          idleTimeOutEnforcer_.cancel();
        // Closes the heartbeat connection; the next open of the workers reopens it through the
        // heartbeat task.
        heartbeatRpc_.close();
        isOpen_ = false;
      }
    }

    synchronized private void reopenPool()
    {
      if(!isOpen_)
      {
        openAdminWorkers();
        isOpen_ = true;
      }
    }

    /**
     * Must run before any client is requested, since create and the heartbeat read these fields.
     */
    synchronized public void open(String machineName, String serviceName, javax.net.SocketFactory f,  int k)
    {
      machineName_ = machineName;
      serviceName_ = serviceName;
      factory = f;
      key = k;
      reopenPool();
    }

    /**
     * Handed-out clients stay locked; because isOpen_ is now false, they are expired when returned
     * instead of pooled.
     */
    synchronized public void shutdown()
    {
      super.shutdown();
      closeAdminWorkers();
      deleteServerFailureObservers();
      isOpen_ = false;
    }

    public void finalize()
    {
      shutdown();
    }

    synchronized public void close()
    {
       // Does nothing while any client is handed out.
       if (!isBusy())
           shutdown();
    }

    public final Object create() throws ObjectPoolCreateException
    {
      // Each new client uses the per-try timeout for both connect and read.
      RpcClient s = new RpcClient(internalLoginTimeout);
      try
      {
          s.open(machineName_,  serviceName_, factory, key);
          // Restarts the timers after a shutdown, for example after a heartbeat failure, while the
          // pool stays in remoteMap_.
          reopenPool();  // necessary in case the pool is emptied before later used
          return s;
      }
      catch(IOException ex)
      {
          // closes a socket that was made before the failure
          s.close();
          throw new ObjectPoolCreateException(ex.toString());
      }
    }

    public final void expire(Object c)
    {
      ((RpcClient)c).close();
    }

    /**
     * A closed client is rejected. An open one gets up to maxHeartBeatCount_ heartbeats, reopening
     * after a failure, and only the last failure throws. The reply type is not checked. With
     * maxHeartBeatCount_ at 0 the client is accepted without a call.
     */
    public final boolean validate(Object c) throws ObjectPoolValidateException
    {
      RpcClient rpcClient = (RpcClient)c;
      if(!rpcClient.isOpen())
        return false;

      for(int i=0;i<maxHeartBeatCount_;i++)
      {
        try
        {
          if(!rpcClient.isOpen())
              rpcClient.reopen();
          // an empty heartbeat; the stream of the client's last caller is left as it is
          rpcClient.SetOutputStream(new java.io.ByteArrayOutputStream());
          rpcClient.callRPC(Message.kHeartbeat);
        }
        catch(IOException ex)
        {
          if(!((i+1)== maxHeartBeatCount_))
          {
            continue;
          }
          else
          {
            throw new ObjectPoolValidateException(ex.toString());
          }
        }
        // The first successful heartbeat ends the loop.
        break;
      }
      return true;
    }

    /**
     * Create and validate failures close the pool if nothing is handed out and are reported as
     * ConnectException; a full pool becomes a plain IOException.
     */
    synchronized public RpcClient getFreeRpcClient() throws IOException
    {
        try
        {
            return (RpcClient)getObject();
        }
        catch(ObjectPoolCreateException ex)
        {
            close();
            throw new ConnectException("Unable to connect to port "+
                                            serviceName_+
                                            " on machine "+
                                            machineName_+
                                            ".");
        }
        catch(ObjectPoolValidateException ex)
        {
            close();
            throw new ConnectException("Unable to connect to port "+
            serviceName_+
            " on machine "+
            machineName_+
            ".");
       
        }
        catch(ObjectPoolFullException ex)
        {
            throw new IOException(ex.toString());
        }
        
    }


    /**
     * After a shutdown the client is expired rather than kept for reuse.
     */
    synchronized public void returnSocketToPool(RpcClient s) throws IOException
    {
      if(!isOpen_)
          removeObject(s);
      else
          returnObject(s);
    }

    class ServerFailure extends Observable
    {
      public ServerFailure()
      {
        super();
      }

      public void broadcastServerFailure()
      {
        // Observable notifies only after setChanged, so each broadcast reaches every registered
        // observer once.
        setChanged();
        notifyObservers();
      }

    }

    synchronized public void addServerFailureObserver(Observer o)
    {
        failure_.addObserver(o);
    }

    synchronized public void broadcastServerFailure()
    {
      failure_.broadcastServerFailure();
    }

    synchronized public void deleteServerFailureObservers()
    {
      failure_.deleteObservers();
    }

    synchronized public void deleteServerFailureObserver(Observer o)
    {
      failure_.deleteObserver(o);
    }
  }

  /**
   * Lazily builds the single instance; synchronized on the class, so concurrent first calls create
   * only one.
   */
  synchronized public static SocketPool get()
  {
    if(singleton_==null)
    {
       singleton_ = new SocketPool();
    }
    return singleton_;
  }

  private SocketPool(){};

  synchronized public RpcClient getFreeRpcClient(String  machineName,
                                                 String  serverService,
                                                 javax.net.SocketFactory f,
                                                 int key,
                                                 int rpcClientExpirationTime,
                                                 int maxRetry,
                                                 int maxRpcClientCount,
                                                 int maxHeartBeatsBeforeReConnect,
                                                 int secondsPerHeartBeat,
                                                 int rpcClientLoginTimeout) throws IOException
  {
    Integer keyObj = new Integer(key);
    // Only the key selects the pool; the other arguments matter only when the pool is first built.
    if(remoteMap_.containsKey(keyObj))
    {
      SocketPoolClient cl = (SocketPoolClient)remoteMap_.get(keyObj);
      return cl.getFreeRpcClient();
    }
    else
    {
      SocketPoolClient cl = new SocketPoolClient(rpcClientExpirationTime,
                                                 maxRetry,
                                                 maxRpcClientCount,
                                                 maxHeartBeatsBeforeReConnect,
                                                 secondsPerHeartBeat, 
                                                 rpcClientLoginTimeout);
      // open does not throw, and the pool is stored before the first client is requested, so a
      // failed first request still leaves the pool in the map.
      cl.open(machineName, serverService, f, key);
      remoteMap_.put(keyObj, cl);
      return cl.getFreeRpcClient();
    }
  }

  synchronized  public void returnSocketToPool( RpcClient s) throws IOException
  {

    // The key given to the client's open decides which pool takes it back.
    int key = s.getKey();
    Integer keyObj = new Integer(key);

    if(remoteMap_.containsKey(keyObj))
    {
        SocketPoolClient cl = (SocketPoolClient) remoteMap_.get(keyObj);
        cl.returnSocketToPool(s);
        return;
    }
    else
    {
        // A client whose key has no pool is refused.
        throw new IOException("illegal socket pool");
    }
  }

  /**
   * Only the key selects the pool; the machine and service names are not consulted.
   */
  synchronized  public void close(String machineName, String serviceName,  int key) throws IOException
  {
   Integer keyObj = new Integer(key);
   if(remoteMap_.containsKey(keyObj))
   {
      SocketPoolClient cl = (SocketPoolClient)remoteMap_.get(keyObj);
      cl.close();
      return;
   }
   else
      throw new IOException("illegal socket pool");
  }

  /**
   * Registers an observer for server failures of the pool under this key; an unknown key throws.
   */
  synchronized  public void addServerFailureObserver(int key, Observer o) throws IOException
  {
    Integer keyObj = new Integer(key);
    if(remoteMap_.containsKey(keyObj))
    {
      SocketPoolClient cl = (SocketPoolClient)remoteMap_.get(keyObj);
      cl.addServerFailureObserver(o);
      return;
    }
    else
      throw new IOException("illegal socket pool");
  }

  synchronized public void deleteServerFailureObserver(int key, Observer o) throws IOException
  {
    Integer keyObj = new Integer(key);
    if(remoteMap_.containsKey(keyObj))
    {
      SocketPoolClient cl = (SocketPoolClient)remoteMap_.get(keyObj);
      cl.deleteServerFailureObserver(o);
      return;
    }
    else
      throw new IOException("illegal socket pool");

  }
}
