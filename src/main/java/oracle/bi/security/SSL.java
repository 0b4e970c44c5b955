package oracle.bi.security;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds the TLS socket factories of the driver and the cluster client.
 */
public class SSL {

  /**
   * A trust manager that accepts every server certificate.
   */
  private static final TrustManager[] TRUST_ANY_SERVER = { new X509TrustManager() {
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[0];
    }
  } };

  private static KeyStore loadKeyStore(String fileName, String password)
      throws IOException, GeneralSecurityException {
    KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
    InputStream in = new FileInputStream(fileName);
    try {
      store.load(in, password == null ? null : password.toCharArray());
    } finally {
      in.close();
    }
    return store;
  }

  /**
   * The client's key managers come from the key store when one is named. The server is trusted
   * without a check when trustAnyServer is set, else through the trust store.
   */
  public static SocketFactory getSocketFactory(String keyFileName, String keyPassword,
      boolean trustAnyServer, String trustFileName, String trustPassword)
      throws IOException, GeneralSecurityException {
    KeyManager[] keyManagers = null;
    if (keyFileName != null && keyFileName.length() > 0) {
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(loadKeyStore(keyFileName, keyPassword),
          keyPassword == null ? null : keyPassword.toCharArray());
      keyManagers = kmf.getKeyManagers();
    }
    TrustManager[] trustManagers = TRUST_ANY_SERVER;
    if (!trustAnyServer) {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(loadKeyStore(trustFileName, trustPassword));
      trustManagers = tmf.getTrustManagers();
    }
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(keyManagers, trustManagers, null);
    return context.getSocketFactory();
  }

  /**
   * Leaves only the TLS protocols enabled; call it before the handshake.
   */
  public static void initSSLSocket(SSLSocket socket) {
    List tls = new ArrayList();
    String[] protocols = socket.getEnabledProtocols();
    for (int i = 0; i < protocols.length; i++) {
      if (protocols[i].startsWith("TLS"))
        tls.add(protocols[i]);
    }
    socket.setEnabledProtocols((String[]) tls.toArray(new String[tls.size()]));
  }
}
