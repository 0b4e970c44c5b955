package oracle.bi.jdbc;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The driver's message texts, read from the messages resource bundle beside this class.
 */
class Messages {
  private static final String BUNDLE_NAME = "oracle.bi.jdbc.messages";

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages() {
  }

  /**
   * A key that the bundle lacks comes back as !key!.
   */
  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }
}
