/*
 * Part of the stand-ins for the servers the driver talks to (not those servers): accepts sockets
 * and answers each frame of the wire protocol (shared/PROTOCOL.md) with a response frame.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import oracle.bi.rpc.Message;
import oracle.bi.rpc.RpcEndPoint;

abstract class FrameServer {

  protected final ServerSocket listener;
  private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();

  FrameServer(int port, ServerSocketFactory factory) throws IOException {
    listener = factory.createServerSocket(port);
  }

  /** The response payload for one request frame. */
  abstract byte[] handle(int type, InputStream in) throws IOException;

  /** Whether the server stops once it has answered this frame. */
  boolean stopsAfter(int type) {
    return false;
  }

  public int getPort() {
    return listener.getLocalPort();
  }

  /** Accepts connections on a background thread and serves each socket's calls in turn. */
  void startAccepting() {
    Thread acceptor = new Thread(() -> {
      while (!listener.isClosed()) {
        try {
          Socket socket = listener.accept();
          sockets.add(socket);
          if (listener.isClosed()) { // accepted while stop() ran
            socket.close();
            continue;
          }
          socket.setTcpNoDelay(true); // responses go out in small writes
          Thread handler = new Thread(new Handler(socket), getClass().getSimpleName() + "-" + getPort());
          handler.setDaemon(true);
          handler.start();
        } catch (IOException e) {
          // the listener was closed
        }
      }
    }, getClass().getSimpleName() + "-accept-" + getPort());
    acceptor.setDaemon(true);
    acceptor.start();
  }

  /** Closes the listener and every open socket. */
  public void stop() {
    try {
      listener.close();
    } catch (IOException e) {
      // already closed
    }
    for (Socket socket : sockets) {
      try {
        socket.close();
      } catch (IOException e) {
        // already closed
      }
    }
  }

  /** Waits until the server has been stopped. */
  void awaitStop() throws InterruptedException {
    while (!listener.isClosed()) {
      Thread.sleep(200);
    }
  }

  private class Handler extends RpcEndPoint implements Runnable {
    Handler(Socket socket) {
      this.socket = socket;
    }

    public void run() {
      try {
        while (readRequest()) {
          response.messageType = Message.kResponse;
          response.setData(handle(request.messageType, new ByteArrayInputStream(request.getData())));
          writeResponse();
          if (stopsAfter(request.messageType)) {
            stop();
          }
        }
      } catch (IOException e) {
        // the client went away
      } finally {
        sockets.remove(socket);
        try {
          socket.close();
        } catch (IOException e) {
          // already closed
        }
      }
    }
  }

  /** A TLS server socket factory over the key store's key. */
  public static ServerSocketFactory tls(String keyStore, String password) throws IOException, GeneralSecurityException {
    KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
    try (InputStream in = new FileInputStream(keyStore)) {
      store.load(in, password.toCharArray());
    }
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(store, password.toCharArray());
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(keys.getKeyManagers(), null, null);
    return context.getServerSocketFactory();
  }
}
