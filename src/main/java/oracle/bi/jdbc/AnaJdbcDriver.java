package oracle.bi.jdbc;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.SocketFactory;

import oracle.bi.jdbcclient.SessionValueMap;
import oracle.bi.security.SSL;
import oracle.bi.utilityclient.NQSDSN;
import oracle.bi.utilityclient.Security;
import oracle.bi.ws.RDSWebService;

/**
 * The Oracle BI Server JDBC driver implementation. This class must not reference Swing classes.
 */
public class AnaJdbcDriver implements Driver {
  /**
   * Must increment the minor version for minor functional updates.
   */
  private static final int MINOR_VERSION = 0;

  /**
   * Must increment the major version for major functional updates.
   */
  private static final int MAJOR_VERSION = 1;

  /**
   * The format for the URL for this driver as a regular expresion pattern. (?://(.*):(\\d*)/)? .
   * 1 host to connect to. 2 port to use. 3 rest of parm, semicolon separated name=value pairs.
   * This is intended to be compiled once when the Driver class is initialized, and then used
   * in parseURL().
   */
  private static final Pattern URL_PATTERN =
      Pattern.compile(
          "jdbc:oraclebi"
              + ":(?://(.*):(\\d*)/)?"
              + "(.*=.*;)*",
          Pattern.CASE_INSENSITIVE);

  /**
   * The format of the above Pattern for documentation purposes.
   */
  private static final String URL_SAMPLE_PATTERN =
    "jdbc:oraclebi" 
    + ":"
    + "[//host:port/]"
    + "[name=value;]"
  ;

  /**
   * URL_PATTERN is a complicated pattern, so a subpattern match on the
   * name/value pairs (PROPS_PATTERN) must be performed.
   */
  private static final Pattern PROPS_PATTERN =
      Pattern.compile(
          "(.*?)=(.*?);");

  /**
   * The central location for the logger of for this class.
   */
  private static final Logger LOG = Logger.getLogger(AnaJdbcDriver.class.getName());

  /**
   * Get the major driver version.
   *
   * @return the major version number of the driver.
   */
  public int getMajorVersion() {
    return MAJOR_VERSION;
  }

  /**
   * Get the minor driver version.
   *
   * @return the minor version number of the driver.
   */
  public int getMinorVersion() {
    return MINOR_VERSION;
  }

  /**
   * Determines if the driver is JDBC 2.0 or 3.0 compliant.
   */
  public boolean jdbcCompliant() {
    return false;
  }

  /**
   * Determine if the url is eligible for this driver.
   *
   * @param url - the JDBC URL that specifies how to find this database.
   */
  public boolean acceptsURL(String url) throws SQLException
  {
		return url.toLowerCase().startsWith("jdbc:oraclebi");
  }

  /**
   * The default properties for the driver.
   *
   * @return the default Properties object used for a connection.
   */
  public static Properties getDefaultProperties() {
    Properties props = new Properties();

    //mandatory properties
    props.put("HOST", "defaulthost");
    props.put("PORT", new Integer(9703));
    props.put("CATALOG","");

    //Optional properties
    props.put("SSL", Boolean.FALSE);
    props.put("SSLKEYSTOREPASSWORD", "");    
    props.put("TRUSTANYSERVER", Boolean.FALSE);
    props.put("TRUSTSTOREPASSWORD", "");    
    props.put("LOGLEVEL", Level.WARNING);
    props.put("LOGFILEPATH", System.getProperty("java.io.tmpdir"));
    props.put("PRIMARYCCS", "");
    props.put("PRIMARYCCSPORT", new Integer(9706));
    props.put("SECONDARYCCS", "");
    props.put("SECONDARYCCSPORT", new Integer(9706));
    props.put("MAXRECONNECTATTEMPTS", new Integer(3));
    props.put("RPCCLIENTEXPIRATIONTIME", new Integer(60));
    props.put("MAXRPCCLIENTCOUNT", new Integer(100));
    props.put("MAXRPCCLIENTCREATEATTEMPTS", new Integer(3));
    props.put("HEARTBEATINTERVAL", new Integer(60));
    props.put("MAXHEARTBEATATTEMPTS", new Integer(3));
  
    return props;
  }

  /**
   * Examine the provided URL, and return a Properties
   * object that encapsulates the connect time properties,
   * such as host, port number etc.
   *
   * @param url - as accepted by the connect() method.
   * @param info connection properties that override the values from the URL
   * @return Properties - null if the url does not match this driver.
   */
  Properties parseURL(String url, Map info) throws SQLException {
 
    Properties props = getDefaultProperties();

    Matcher m = URL_PATTERN.matcher(url);
 
    if (m.matches()) {
 
      if (m.group(1) != null) {
        props.put("HOST", m.group(1));
      }

      if (m.group(2) != null) {
        props.put("PORT", Integer.valueOf(m.group(2)));
      }

      if (m.group(3) != null) {
        Matcher propsMatcher = PROPS_PATTERN.matcher(m.group(3));
        while (propsMatcher.find()) {
          String property = propsMatcher.group(1).trim().toUpperCase();
          String value = propsMatcher.group(2).trim();
          if ("LOGLEVEL".equals(property)) {
            try {
              props.put(property, Level.parse(value));
            } catch (IllegalArgumentException e) {
              LOG.warning("LogLevel must be one of SEVERE, WARNING, INFO, CONFIG, FINE, FINER, or FINEST. Using default.");
            }
          } else if ("TRUSTANYSERVER".equals(property)) {
   
            //add the boolean check

            if ( !"True".equalsIgnoreCase(value) && !"False".equalsIgnoreCase(value) )
            {
              LOG.warning("TrustAnyServer must be either TRUE or FALSE." +
                          " Using default value false.");
              continue;              
            }

            props.put(property, Boolean.valueOf(value));
          } else if ("SSL".equals(property))   {

            //add the boolean check

            if ( !"True".equalsIgnoreCase(value) && !"False".equalsIgnoreCase(value) )
            {
              LOG.warning("SSL must be either TRUE or FALSE." +
                          " Using default false.");
              continue;              
            }

            props.put(property, Boolean.valueOf(value));
          } else if ("PRIMARYCCSPORT".equals(property)
                     || "SECONDARYCCSPORT".equals(property)) {
            if ("".equals(value))
            {
              LOG.warning("The value of " + property + " is empty. " +
                          "Using default value " + (props.get(property)) + ".");
              continue;
            }
            
            //add the integer check
            try {
              props.put(property, Integer.valueOf(value));
            }
            catch (NumberFormatException e ){
              throw new SQLException("The value of "+ property + " must be an integer.");
            }
          } else if ("MAXRECONNECTATTEMPTS".equals(property)
                     || "MAXRPCCLIENTCOUNT".equals(property) 
                     || "MAXRPCCLIENTCREATEATTEMPTS".equals(property) 
                     || "HEARTBEATINTERVAL".equals(property)
                     || "MAXHEARTBEATATTEMPTS".equals(property))   {

            //add the positive integer check
            try {
              if(Integer.parseInt(value)<=0)
              {
               LOG.warning("The value of "+ property + " must be more than zero. "+
               "Using default value "+(props.get(property)) + ".");
               continue;
              }
              props.put(property, Integer.valueOf(value));
            }
            catch (NumberFormatException e ){
              throw new SQLException("The value of "+ property + " must be an integer.");
            }
          } else if ("RPCCLIENTEXPIRATIONTIME".equals(property) ){
            //add the integer check
             try {
              props.put(property, Integer.valueOf(value));
            }
            catch (NumberFormatException e ){
              throw new SQLException("The value of "+ property + " must be an integer.");
            }
          } else if (ConnectProperty.isSupportedProperty(property.toUpperCase())) {
 
            props.put(property.toUpperCase(), value);
          } else if (property == null || property.length() == 0) {
            continue; // if there no name value pairs then property could be null or zero length.
          } else {
            LOG.warning("Unsupported property " + property.toUpperCase());
            throw new SQLException("Unsupported property " + property.toUpperCase());
          }
        }

      }

      // Connect properties will override any parsed URL parameters

      Iterator infoIter = info.keySet().iterator();

      while (infoIter.hasNext()) {
        String key = (String) infoIter.next();
        Object keyValue = info.get(key);
        String upperKey = key.toUpperCase();
        // A text value takes the type of the property's default, as it does in the URL.
        try {
          if (keyValue instanceof String && props.get(upperKey) instanceof Boolean)
            keyValue = Boolean.valueOf(((String) keyValue).trim());
          else if (keyValue instanceof String && props.get(upperKey) instanceof Integer)
            keyValue = Integer.valueOf(((String) keyValue).trim());
        } catch (NumberFormatException e) {
          throw new SQLException("The value of "+ upperKey + " must be an integer.");
        }
        props.put(upperKey, keyValue);
      }

      return props;
    } else {
      LOG.warning("url mismatch" + url);
      return null;
    }
  }


/**
 * Static function to add new exception to chain of exceptions to be thrown later.
 *
 * @param root the exeception chain
 * @param next the new exception to be chained
 */
static SQLException ChainException(SQLException root, SQLException next )
{
  if (root == null) 
    root = new SQLException (next.toString());
  else
    root.setNextException(next);
  return root;
}


	/**
	 * Validates SSL Options provides in the connection object.
	 * 
	 * @param p the connection properties 
	 * @return SSL Socket factory
	 * @throws SQLException throws SQLException upon any error
	 */
	SocketFactory validateSSLOption(Properties p)  throws SQLException {
		try	{
			String keyFileName = (p.containsKey("SSLKEYSTOREFILENAME")?
					                   (String) p.get("SSLKEYSTOREFILENAME"):
					                     null);
			String keyPassword = (p.containsKey("SSLKEYSTOREPASSWORD")? 
					                   (String)p.get("SSLKEYSTOREPASSWORD"):
					                     null);
			boolean trustAnyServer = false;
			if (p.containsKey("TRUSTANYSERVER")) {
			    trustAnyServer=(Boolean.TRUE == ((Boolean)p.get("TRUSTANYSERVER")));
			}
			String trustFileName = (p.containsKey("TRUSTSTOREFILENAME")?
		                            (String) p.get("TRUSTSTOREFILENAME"):
		                              null);
			String trustPassword = (p.containsKey("TRUSTSTOREPASSWORD")? 
		                              (String)p.get("TRUSTSTOREPASSWORD"):
		                                null);
			
			SQLException accumulatedException = null;
			
			if ( keyFileName != null  && keyFileName.length() > 0){
        File keyFile = new File(keyFileName);
        if (!keyFile.canRead()) {
          accumulatedException = ChainException(accumulatedException,new SQLException("key file name" + keyFileName + " cannot be read"));
        }
			}
	
			if (!trustAnyServer) {
			 if (trustFileName == null  || trustFileName.length() == 0)
			   accumulatedException = ChainException(accumulatedException,new SQLException(" trust any server is not set " +
			   		                                              "but trustFileName is not specified"));
			 else {
				File trustFile = new File(trustFileName);		
				if (!trustFile.canRead()) {
					accumulatedException = ChainException(accumulatedException,new SQLException("trust store filename" + trustFileName + " cannot be read"));
				}
			 }
			}
			
			if (accumulatedException != null) {
				throw accumulatedException;
			}
			
			return SSL.getSocketFactory(keyFileName,
					                      keyPassword,
					                      trustAnyServer,
					                      trustFileName,
					                      trustPassword);
					
		}
		catch (Exception ex){
			LOG.warning(ex.toString());
			throw new SQLException(ex.toString());
		}
	}

  
  /**
   * Builds the session values sent to the server from the connection properties.
   *
   * @param props the properties from the connection
   * @return a SesionValueMap containing the properties passed in
   */
  private SessionValueMap getSessionValueMap(Properties props) {
    SessionValueMap sessionValueMap = new SessionValueMap();
    String userName = (String) props.get("USER");
    String password = (String) props.get("PASSWORD");
    String catalog = (String) props.get("CATALOG");

    sessionValueMap.setSessionValue("UID", userName);
    if (catalog != null && catalog.length() > 0)
      sessionValueMap.setSessionValue("CATALOG", catalog);

    String encryptedPassword = "NQS_ENCRYPT:" + Security.NQSEncryption(password);
    sessionValueMap.setSessionValue("PWD", encryptedPassword);

    for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
      String propName = (String) e.nextElement();
      if ((propName != null) && (ConnectProperty.isSupportedProperty(propName))) {
        String propValue = (props.get(propName) != null? props.get(propName).toString(): "");
        sessionValueMap.setSessionValue(propName, propValue);
      }
    }

    return sessionValueMap;
  }

  /**
	 * Looks into the parsed URL from connect() and
	 * gets the connection to the NQS/Client Server node.
	 * 
	 * @param  url This is the connection URL passed to the connect() API
	 * @return    This is a java.sql.Connection object corresponding to the
	                     parsed URL and the connection properties
   */
  private Connection connectToNQSNode(String url, Properties props)  throws SQLException {
     // Get SSL options details from the connection.
  	  
	  //Set SSL Socketfactory
    boolean bIsSsl = Boolean.TRUE == ((Boolean)props.get("SSL"));
    SocketFactory f = null;
    if (bIsSsl) {
      f = validateSSLOption(props);
    }
    else{
  	  //Use default java SocketFactory API and get the default SocketFactory
  	  f = SocketFactory.getDefault();
    }

    boolean bIsOBIRDSWS = null != props.get("OBIRDSWS");

    if (bIsOBIRDSWS) {
      setCCSPropertiesFromOBIRDSWS(props);
    }

    NQSDSN nqsDSN = ConnectProperty.getNQSDSN(props);

    String userName   = (String) props.get("USER");

  	SessionValueMap sessionValueMap = getSessionValueMap(props);

    try {
     	Connection conn = new AnaJdbcConnection(nqsDSN, url, userName,f,sessionValueMap, DriverManager.getLoginTimeout());
      return conn;
    }  catch (IOException e) {
         LOG.warning(e.toString());
         throw new SQLException(e.toString());
    }
  }

  /**
   * Auto register with the java.sql.DriverManager
   */
  static {
    try {
        java.sql.DriverManager.registerDriver(new AnaJdbcDriver());
    } catch (Exception e) {
        e.printStackTrace();
    }
  }

  RDSWebService rdsWebService = new RDSWebService("getAllCCSNodesElement");

  /**
   * Looks up the primary and secondary CCS from OBIRDSWS and stores them
   * in the connection properties.
   * @param props  Property for connection.
   */
  private void setCCSPropertiesFromOBIRDSWS(Properties props) throws SQLException {
    // Get mendatory property
    String applicationName = (String)props.get("APPLICATION_NAME");
    if (applicationName == null) {
      MessageFormat mf = new MessageFormat(Messages.getString("AnaJdbc.Required"));
      String error = mf.format(new Object[] {"APPLICATION_NAME"});
      LOG.info(error);
      throw new SQLException(error);
    }

    // Query OBIRDSWS
    String obirdswsUrl = (String)props.get("OBIRDSWS");
    try {
      List addresses = rdsWebService.lookupOBIRDSWS(obirdswsUrl, applicationName);

      if (addresses.size() == 0) {
                MessageFormat mf = new MessageFormat(Messages.getString("AnaJdbc.ReturnedEmptyList"));
                String error = mf.format(new Object[] {"getAllCCSNodesElement"});
                throw new IOException(error);
      }

      // Set CCS
      Iterator iterator = addresses.iterator();
      RDSWebService.Address address = (RDSWebService.Address)iterator.next();
      props.put("PRIMARYCCS", address.getServer());
      props.put("PRIMARYCCSPORT", new Integer(address.getPort()));
      if (iterator.hasNext()) {
        address = (RDSWebService.Address)iterator.next();
        props.put("SECONDARYCCS", address.getServer());
        props.put("SECONDARYCCSPORT", new Integer(address.getPort()));
      }

      return;
    }
    catch (IOException e) {
      throw new SQLException(obirdswsUrl + "\n" + applicationName + "\n" + e.getMessage());
    }
  }
        
  /**
   * Parses the URL to get the NQSDSN and the Socket Factory and
   * gets the connection.
   *
   * @param url:  The JDBC URL of the server to connect to.
   * @param info: Connection properties that override the values from the URL.
   * @return The connection for the URL.
   */
  public Connection connect(String url, Properties info)   throws SQLException  {
    // the connect() method should return null if the driver determines
    // that it is not the right driver to connect to the given URL. Therefore
    // for appropriate URLs, connect can return null if the driver does not understand
    // the given subscheme.
		// A URL of this driver with a bad property reports its own error.
		Properties props = parseURL(url, info);
		if (props == null) {
			return null;
		}

		if (props.get("LOGLEVEL") != null) {
      Level newLevel = Level.parse(props.get("LOGLEVEL").toString());

      // Only change the level of this driver's logger.
			LOG.setLevel(newLevel);
		}
	
		/**
		 * At a minimum, you must have 
		 * 
		 * (1) USER
		 * (2) PASSWORD
		 * (3) HOST
		 * (4) PORT 
		 */
		if (props.containsKey("USER") &&
		    props.containsKey("PASSWORD") &&
		    props.containsKey("HOST") &&
		    props.containsKey("PORT")) {
			LOG.log(Level.INFO, "connect to "+ConnectProperty.toString(props));
      return connectToNQSNode(url, props);
    } else {
        LOG.warning("Either USER or PASSWORD or HOST or PORT is not specified in the url or connection property");
        throw new SQLException("Either USER or PASSWORD "+
                                    "or HOST or PORT is not specified in "+
                                    "the url or connection property");
    }
  }

  /**
   * Gets information about the possible properties for this
   * driver.
   *
   * @param url A Data Source Name (DSN).
   * @param info A proposed list of vendor connection properties.
   * @return An array of DriverPropertyInfo objects describing
   *          possible properties.
   * @see java.sql.Driver
   */
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)  throws SQLException  {
    return new DriverPropertyInfo[0];
  }

  /**
   * The driver logs through the logger of this class.
   */
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    return LOG;
  }
}
