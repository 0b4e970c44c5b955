package oracle.bi.utilityclient;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes a password so that it does not travel to the server as plain text.
 */
public class Security {

  /**
   * The Base64 form of the password's UTF-8 bytes; a null password gives an empty string.
   */
  public static String NQSEncryption(String password) {
    if (password == null) {
      return "";
    }
    return Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
  }
}
