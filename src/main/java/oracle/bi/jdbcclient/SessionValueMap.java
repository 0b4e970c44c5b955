/*
 * Holds an app version and string session settings, both written by DataBlobUtil; clear empties
 * only the settings.
 */
package oracle.bi.jdbcclient;

public class SessionValueMap {

    private JdbcAppVersion appVersion;
    private java.util.Properties map;

    public void setAppVersion(JdbcAppVersion version) {
	appVersion = version;
    }

    public JdbcAppVersion getAppVersion() {
	return appVersion;
    }

    public void setSessionValue(String key, String value) {
	map.setProperty(key, value);
    }

    /**
     * Package-private; returns the live Properties, not a copy.
     */
    java.util.Properties getEntries() {
	return map;
    }

    public SessionValueMap() {
	appVersion = new JdbcAppVersion();
	map = new java.util.Properties();
    }

    public void clear() {
	map.clear();
    }
}
