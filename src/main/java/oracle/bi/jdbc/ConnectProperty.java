/*
 * Names the connection property keys the driver accepts and turns a filled Properties object into
 * the NQSDSN that describes how to reach the server. getNQSDSN casts several entries to Integer or
 * Boolean, so those values must already be stored as such objects, not as strings.
 * isSupportedProperty matches names without regard to case, and toString renders a property set
 * for logs with password values masked.
 */
package oracle.bi.jdbc;

import java.util.Enumeration;
import java.util.Properties;

import oracle.bi.utilityclient.NQSDSN;

/**
 * Connection properties and conversion to NQSDSN
 */
class ConnectProperty {

    /**
     * isSupportedProperty matches these names in any case, but getNQSDSN looks them up by this
     * exact uppercase spelling, so the callers that fill the Properties must store them in
     * uppercase.
     */
    public static final String HOST = "HOST";
    public static final String PORT = "PORT";
    public static final String CATALOG = "CATALOG";
    public static final String USER = "USER";
    public static final String PASSWORD = "PASSWORD";
    public static final String SSL = "SSL";
    public static final String SSL_KEY_STORE_FILE_NAME = "SSLKEYSTOREFILENAME";
    public static final String SSL_KEY_STORE_PASSWORD = "SSLKEYSTOREPASSWORD";
    public static final String TRUST_ANY_SERVER = "TRUSTANYSERVER";
    public static final String TRUST_STORE_FILE_NAME = "TRUSTSTOREFILENAME";
    public static final String TRUST_STORE_PASSWORD = "TRUSTSTOREPASSWORD";
    public static final String LOG_LEVEL = "LOGLEVEL";
    public static final String LOG_FILE_PATH = "LOGFILEPATH";
    public static final String PRIMARY_CCS_SERVER = "PRIMARYCCS";
    public static final String PRIMARY_CCS_PORT = "PRIMARYCCSPORT";
    public static final String SECONDARY_CCS_SERVER = "SECONDARYCCS";
    public static final String SECONDARY_CCS_PORT = "SECONDARYCCSPORT";
    public static final String REPOSITORY = "REPOSITORY";
    
    // RPC Client prefs
    public static final String MAX_RECONNECT_ATTEMPTS 		  = "MAXRECONNECTATTEMPTS";
    public static final String RPCCLIENT_EXPIRATION_TIME    = "RPCCLIENTEXPIRATIONTIME";
    public static final String MAX_RPCCLIENT_COUNT            = "MAXRPCCLIENTCOUNT";
    public static final String MAX_RPCCLIENT_CREATE_ATTEMPTS  = "MAXRPCCLIENTCREATEATTEMPTS";
    public static final String HEARTBEAT_INTERVAL			  = "HEARTBEATINTERVAL";
    public static final String MAX_HEARTBEAT_ATTEMPTS		  = "MAXHEARTBEATATTEMPTS";    
    
    public static final String OBIRDSWS = "OBIRDSWS";

    public static final String APPLICATION_NAME = "APPLICATION_NAME";
    
    /**
     * Only static members are used, so no instance is ever needed.
     */
    private ConnectProperty() {
    }

    /**
     * get network properties from java.util.Properties collection 
     * @param props collection of properties
     * @return network properties
     */
    static final NQSDSN getNQSDSN(Properties props) {

        // HOST, the key store, trust store and CCS server names come through getProperty and may
        // be null. PORT and both CCS ports become strings of their Integer values. SSL and
        // TRUST_ANY_SERVER become "true" or "false". The reconnect, RPC client and heartbeat
        // settings pass as plain ints. A missing Integer or Boolean entry throws
        // NullPointerException, and a String value stored there throws ClassCastException.
        return new NQSDSN(props.getProperty(HOST), ((Integer)props.get(PORT)).toString(),
		                       ((Boolean)props.get(SSL)).toString(),
		                       props.getProperty(SSL_KEY_STORE_FILE_NAME),
		                       props.getProperty(SSL_KEY_STORE_PASSWORD),
		                       ((Boolean)props.get(TRUST_ANY_SERVER)).toString(),
		                       props.getProperty(TRUST_STORE_FILE_NAME),
		                       props.getProperty(TRUST_STORE_PASSWORD),		                      
		                       props.getProperty(PRIMARY_CCS_SERVER),
		                       ((Integer)props.get(PRIMARY_CCS_PORT)).toString(),
		                       props.getProperty(SECONDARY_CCS_SERVER),
		                       ((Integer)props.get(SECONDARY_CCS_PORT)).toString(),
		                       ((Integer)props.get(MAX_RECONNECT_ATTEMPTS)).intValue(),
							   ((Integer)props.get(RPCCLIENT_EXPIRATION_TIME)).intValue(),
							   ((Integer)props.get(MAX_RPCCLIENT_COUNT)).intValue(),
							   ((Integer)props.get(MAX_RPCCLIENT_CREATE_ATTEMPTS)).intValue(),
							   ((Integer)props.get(HEARTBEAT_INTERVAL)).intValue(),
							   ((Integer)props.get(MAX_HEARTBEAT_ATTEMPTS)).intValue());
    }
    
    /**
     * Are these properties understood by the driver
     * @param prop property name
     * @return true if prop is a known property name
     */
    static final boolean isSupportedProperty(String prop) {

        // Beyond the named keys, IMPERSONATE and any name containing NQ_SESSION. in any case are
        // accepted; "nq_session.x" and "a.NQ_SESSION.b" both pass.
        return (prop.equalsIgnoreCase(HOST)
                || prop.equalsIgnoreCase(PORT)
                || prop.equalsIgnoreCase(CATALOG)
                || prop.equalsIgnoreCase(USER)
                || prop.equalsIgnoreCase(PASSWORD)
                || prop.equalsIgnoreCase(SSL)
                || prop.equalsIgnoreCase(SSL_KEY_STORE_FILE_NAME) 
                || prop.equalsIgnoreCase(SSL_KEY_STORE_PASSWORD)
                || prop.equalsIgnoreCase(TRUST_ANY_SERVER)
                || prop.equalsIgnoreCase(TRUST_STORE_FILE_NAME)
                || prop.equalsIgnoreCase(TRUST_STORE_PASSWORD)
                || prop.equalsIgnoreCase(LOG_LEVEL)
          		|| prop.equalsIgnoreCase(LOG_FILE_PATH)
                || prop.equalsIgnoreCase(PRIMARY_CCS_SERVER)
                || prop.equalsIgnoreCase(PRIMARY_CCS_PORT)
                || prop.equalsIgnoreCase(SECONDARY_CCS_SERVER)
                || prop.equalsIgnoreCase(SECONDARY_CCS_PORT)    
                || prop.equalsIgnoreCase(MAX_RECONNECT_ATTEMPTS)
                || prop.equalsIgnoreCase(RPCCLIENT_EXPIRATION_TIME)
                || prop.equalsIgnoreCase(MAX_RPCCLIENT_COUNT)
                || prop.equalsIgnoreCase(MAX_RPCCLIENT_CREATE_ATTEMPTS)
                || prop.equalsIgnoreCase(HEARTBEAT_INTERVAL)
                || prop.equalsIgnoreCase(MAX_HEARTBEAT_ATTEMPTS)                
                || prop.equalsIgnoreCase(OBIRDSWS)			
                || prop.equalsIgnoreCase(APPLICATION_NAME)
                || prop.equalsIgnoreCase("IMPERSONATE")
                || prop.equalsIgnoreCase(REPOSITORY)
                || prop.toUpperCase().indexOf("NQ_SESSION.") >= 0);
    }    
    
    /**
     * get string representation of properties, with
     * the password values masked.
     * @return a string representation of the properties.
     */
    public static final String toString(Properties prop) {
        // Keys come in the Properties table's own order, so entry order in the output is not
        // fixed; each entry ends with a semicolon, giving "HOST=a;PASSWORD=***;".
        Enumeration<Object> e = prop.keys();
        String retVal = "";
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            // Every key is cast to String, so a non-String key throws ClassCastException.
            String strKey = (String) key;
            retVal += strKey;
            retVal += "=";
            String value = "";
            // The three password keys are masked in any letter case; every other value is written
            // out as its toString.
            if (strKey.equalsIgnoreCase(PASSWORD) 
            	|| strKey.equalsIgnoreCase(TRUST_STORE_PASSWORD) 
            	|| strKey.equalsIgnoreCase(SSL_KEY_STORE_PASSWORD)) {
                value = "***"; // Don't write out the 
                // password in logs...
            } else {
                value = prop.get(strKey).toString();
                if (value == null) {
                    value = "";
                }
            }
            retVal += value;
            retVal += ";";
        }
        return retVal;
    }   
    
}
