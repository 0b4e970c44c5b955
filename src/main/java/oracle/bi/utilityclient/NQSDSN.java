/*
 * Holds the settings for connecting to one server: the machine, the service, the SSL key store and
 * trust store values, primary and secondary cluster entries with their ports, and limits for
 * reconnects, RPC clients and heartbeats. The main constructor stores each value as given and
 * derives the clustered flag once. The copy constructor goes through the main constructor, so that
 * flag is derived again from the copied primary entry. getKey hashes the server and SSL settings
 * into one int. Only the machine name and the service can change after construction, and both are
 * part of that key.
 */
package oracle.bi.utilityclient;

public class NQSDSN
{
    private String machineName_;
    private String serverService_;
    private String ssl_;
    private String sslKeyStoreFileName_;
    private String sslKeyPassword_;
    private String trustAnyServer_;
    private String trustStoreFileName_;
    private String trustStorePassword_;

    private String primaryCCS_;
    private String secondaryCCS_;
    private String primaryCCSPort_;
    private String secondaryCCSPort_;

    private int maxReconnectAttempts_;
    private int rpcClientExpirationTime_;
    private int maxRpcClientCount_;
    private int maxRpcClientCreateAttempts_;
    private int secondsPerHeartBeat_;
    private int maxHeartBeatCount_;

    private boolean isClustered_;

    public NQSDSN(String machineName,        String serverService,         String ssl,                  String sslKeyStoreFileName,  String sslKeyPassword,
                  String trustAnyServer,     String trustStoreFileName,    String trustStorePassword,   String primaryCCS,
                  String primaryCCSPort,     String secondaryCCS,          String secondaryCCSPort,     int maxReconnectAttempts,
                  int rpcClientExpirationTime, int maxRpcClientCount,      int maxRpcClientCreateAttempts,
                  int    secondsPerHeartBeat, int maxHeartBeatCount)
    {
      machineName_                  = machineName;
      serverService_              = serverService;
      ssl_                        = ssl;
      sslKeyStoreFileName_        = sslKeyStoreFileName;
      sslKeyPassword_             = sslKeyPassword;
      trustAnyServer_             = trustAnyServer;
      trustStoreFileName_         = trustStoreFileName;
      trustStorePassword_         = trustStorePassword;
      primaryCCS_                 = primaryCCS;
      primaryCCSPort_             = primaryCCSPort;
      secondaryCCS_               = secondaryCCS;
      secondaryCCSPort_           = secondaryCCSPort;
      maxReconnectAttempts_       = maxReconnectAttempts;
      rpcClientExpirationTime_    = rpcClientExpirationTime;
      maxRpcClientCount_          = maxRpcClientCount;
      maxRpcClientCreateAttempts_ = maxRpcClientCreateAttempts;
      secondsPerHeartBeat_        = secondsPerHeartBeat;
      maxHeartBeatCount_          = maxHeartBeatCount;
      // primaryCCS must not be null, or equals throws NullPointerException. An empty string means
      // not clustered and any other text means clustered, so "" gives false and "host1" gives
      // true. The flag is set only here and does not follow later changes.
      isClustered_                = !primaryCCS_.equals("");
    }

    public NQSDSN(NQSDSN nqsDSN)
    {
      // Copies each field reference through the main constructor, so the copy has the same
      // settings, and its primaryCCS_ must again be non-null.
      this(       nqsDSN.machineName_,        nqsDSN.serverService_,
                  nqsDSN.ssl_,                nqsDSN.sslKeyStoreFileName_,
                  nqsDSN.sslKeyPassword_,     nqsDSN.trustAnyServer_,
                  nqsDSN.trustStoreFileName_, nqsDSN.trustStorePassword_,
                  nqsDSN.primaryCCS_,
                  nqsDSN.primaryCCSPort_,     nqsDSN.secondaryCCS_,
                  nqsDSN.secondaryCCSPort_,   nqsDSN.maxReconnectAttempts_,
                  nqsDSN.rpcClientExpirationTime_, nqsDSN.maxRpcClientCount_,
                  nqsDSN.maxRpcClientCreateAttempts_,
                  nqsDSN.secondsPerHeartBeat_, nqsDSN.maxHeartBeatCount_);
    }

    //
    // Get a key built from the server and SSL settings
    //
    public int getKey()
    {
      // Joins nine server and SSL values with ":" and returns String.hashCode of the result. The
      // cluster entries, ports and numeric limits are left out, so two objects that differ only in
      // those get the same key. A null field becomes the text "null" in the joined string. Being
      // an int hash, the key can also match for different settings.
      return (machineName_       + ":" + serverService_ + ":" + ssl_ + ":" +
              sslKeyStoreFileName_ + ":" + sslKeyPassword_ + ":" +
              trustAnyServer_ + ":" +
              trustStoreFileName_ + ":" + trustStorePassword_).hashCode();
    }

    public String  getMachineName() { return machineName_; }

    public String  getServerService() { return serverService_; }

    public String  getSsl() { return ssl_; }

    public String  getSslKeyStoreFileName() { return sslKeyStoreFileName_; }

    public String  getSslKeyPassword() { return sslKeyPassword_; }

    public String  getTrustAnyServer() { return trustAnyServer_; }

    public String  getTrustStoreFileName() { return trustStoreFileName_; }

    public String  getTrustStorePassword() { return trustStorePassword_; }

    public String  getPrimaryCCS() { return primaryCCS_; }

    public String  getSecondaryCCS() { return secondaryCCS_; }

    public String  getPrimaryCCSPort() { return primaryCCSPort_; }

    public String  getSecondaryCCSPort() { return secondaryCCSPort_; }

    public int     getMaxReconnectAttempts() { return maxReconnectAttempts_; }

    public int     getRpcClientExpirationTime()
                     { return rpcClientExpirationTime_; }

    public int     getMaxRpcClientCount() { return maxRpcClientCount_; }

    public int     getMaxRpcClientCreateAttempts()
                     { return maxRpcClientCreateAttempts_; }

    public int     getSecondsPerHeartBeat() { return secondsPerHeartBeat_; }

    public int     getMaxHeartBeatCount() { return maxHeartBeatCount_; }

    /**
     * Reflects primaryCCS_ as it was at construction.
     */
    public boolean isClustered() { return isClustered_; }

    /**
     * Changes the result of getKey but leaves isClustered and the cluster settings as they were.
     */
    public void  setMachineName(String machineName) {
      machineName_ = machineName;
    }

    public void  setServerService(String serverService) {
      serverService_ = serverService;
    }
}
