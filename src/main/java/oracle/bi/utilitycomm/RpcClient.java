/*
 * Client end of an RPC connection over one socket. open stores the host, the port string, the
 * socket factory and the key, then connects. It limits SSL sockets to TLS protocols, runs the TLS
 * and RPC handshakes, and only then marks the client open. callRPC sends the bytes written so far
 * into the output buffer as a request of the given type and reads the reply, closing the socket on
 * any I/O failure. The socket, request, response, input and output fields are inherited from
 * RpcEndPoint.
 */
package oracle.bi.utilitycomm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Logger;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocket;

import oracle.bi.rpc.MessageResponse;
import oracle.bi.rpc.RpcEndPoint;

public class RpcClient extends RpcEndPoint
{
  private static final Logger logger = Logger.getLogger(RpcClient.class.getName());

  protected javax.net.SocketFactory socketFactory = javax.net.SocketFactory.getDefault();

  private String machineName_;
  private String serviceName_;
  private int key_;
  private boolean bOpen_ = false;
  private long   idleTime_ = 0;
  private int connectTimeout = 0;
  private int readTimeOut =0;

  public RpcClient( )
  {
    
  }

  /**
   * One value, in milliseconds, serves as both the connect timeout and the read timeout; 0 means
   * an unbounded connect wait and no read timeout.
   */
  public RpcClient( int soTimeout )
  {
    this.connectTimeout = soTimeout;
    this.readTimeOut = soTimeout;
  }

  public void setSocketFactory(javax.net.SocketFactory f)
  {
     // A null factory is ignored, which keeps the previous or default factory.
     if(f!=null)
          socketFactory = f;
  }

  public void resetOutput() throws IOException
  {
    output.reset();
  }

  public ByteArrayInputStream getInputStream()
  {
    return input;
  }
  public void SetOutputStream(ByteArrayOutputStream o)
  {
    output = o;
  }
  public boolean isOpen()
  {
    return bOpen_;
  }

  public void setIdle(boolean idleState)
  {
    // Idle time is wall-clock milliseconds; 0 is reserved to mean not idle.
    if(idleState)
      idleTime_ = Calendar.getInstance().getTimeInMillis();
    else
      idleTime_ = 0;
  }
  public boolean isIdle()
  { return idleTime_!=0; }

  public long getIdleTime()
  { return idleTime_; }

  public MessageResponse callRPC(int messageType) throws IOException
  {
    logger.finest("callRPC " + messageType);
    // The output buffer is not cleared here, so callers reset or replace it before writing a new
    // request.
    byte [] data = output.toByteArray();

    request.messageType = messageType;
    request.setData(data);

    try
    {
        writeRequest();
        readResponse();
    }
    catch(IOException ex)
    {
        logger.warning("callRPC " + messageType + ex.toString());
        // Closing clears the open flag, so callers that check isOpen reopen before the next call.
        close();
        throw ex;
    }
    // The shared response field is returned and is overwritten by the next call.
    return response;
  }

  public int getKey()
  {
    return key_;
  }
  public String getMachineName()
  {
    return machineName_;
  }
  public String getServiceName()
  {
    return serviceName_;
  }
  private void internal_open() throws IOException
  {
    // serviceName_ must hold a decimal port number; otherwise NumberFormatException is thrown,
    // which is not an IOException.
    int port = Integer.parseInt(serviceName_);
    socket = socketFactory.createSocket();

    InetSocketAddress socketAddr = new InetSocketAddress(machineName_, port);
    socket.connect(socketAddr, connectTimeout);
    if (readTimeOut>0)
    {
        socket.setSoTimeout(readTimeOut);
    }
    try
    {
     // A failure to set TCP_NODELAY is ignored, and the connection is still used.
     socket.setTcpNoDelay(true);
    }
    catch (IOException ex)
    {
    }

    if(socket instanceof javax.net.ssl.SSLSocket)
    {
        javax.net.ssl.SSLSocket sslSocket = (javax.net.ssl.SSLSocket)socket;
        // Only names starting with TLS are kept, so {"SSLv3", "TLSv1.2"} becomes {"TLSv1.2"}.
        sslSocket.setEnabledProtocols(tlsProtocols(sslSocket.getEnabledProtocols()));

        sslSocket.startHandshake();
    }
    // The RPC handshake runs after the TLS handshake, so on SSL sockets it travels over the
    // encrypted channel.
    doRpcHandshake();
    // The open flag is set only after both handshakes succeed; an earlier failure leaves it false
    // while the socket field may already be set.
    bOpen_ = true;
  }

  private static String[] tlsProtocols(String[] protocols)
  {
    List tls = new ArrayList();
    for (int i = 0; i < protocols.length; i++)
    {
      if (protocols[i].startsWith("TLS"))
        tls.add(protocols[i]);
    }
    return (String[])tls.toArray(new String[tls.size()]);
  }

  /**
   * Reconnects to the host, port, factory and key stored by the last open, so open must have been
   * called first.
   */
  public void reopen() throws IOException
  {
    close();
    internal_open();
  }

  public void open(String machineName, String serviceName,
                    javax.net.SocketFactory f, int key) throws IOException
  {
    machineName_ = machineName;
    serviceName_ = serviceName;
    setSocketFactory(f);
    key_ = key;
   
    internal_open();
  }

  public void close()
  {
    // Also closes a socket left behind by a failed open, which never set the open flag; errors on
    // close are ignored.
    if(bOpen_||(socket!=null))
    {
        try
        {
         socket.close();
        }
        catch (IOException ex)
        {
        }
        bOpen_ = false;
    }

  }

}
