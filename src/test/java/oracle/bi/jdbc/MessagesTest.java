/*
 * Checks that the message keys the main sources use resolve in the oracle.bi.jdbc.messages bundle.
 * The first test scans each .java file under src/main/java for Messages.getString calls with a
 * literal key and looks up each key it finds. The second test formats two parameterised messages
 * and checks the text returned for an unknown key. The scan path is relative, so these tests
 * expect to run from the project root.
 */
package oracle.bi.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

public class MessagesTest {

  @Test
  public void everyKeyTheCodeAsksForIsInTheBundle() throws IOException {
    // Only keys written as quoted literals match; a key built from a variable or constant is not
    // collected.
    Pattern call = Pattern.compile("Messages\\s*\\.\\s*getString\\(\\s*\"([^\"]+)\"");
    Set<String> keys = new TreeSet<>();
    try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
      for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
        Matcher matcher = call.matcher(new String(Files.readAllBytes(file), "UTF-8"));
        while (matcher.find()) {
          keys.add(matcher.group(1));
        }
      }
    }
    // A key the code is known to use must turn up, so an empty scan fails here instead of passing
    // the loop below with nothing checked.
    assertTrue(keys.contains("AnaJdbcPreparedStatement.UnspportedFunction"));
    ResourceBundle bundle = ResourceBundle.getBundle("oracle.bi.jdbc.messages");
    for (String key : keys) {
      assertTrue(key, bundle.containsKey(key));
      // A missing key comes back wrapped in exclamation marks, as the last assertion of the next
      // test shows, so a leading "!" means the lookup failed.
      assertFalse(key, Messages.getString(key).startsWith("!"));
    }
  }

  @Test
  public void requiredAndEmptyListMessagesNameTheirSubject() {
    assertTrue(new MessageFormat(Messages.getString("AnaJdbc.Required"))
        .format(new Object[] { "APPLICATION_NAME" }).contains("APPLICATION_NAME"));
    assertTrue(new MessageFormat(Messages.getString("AnaJdbc.ReturnedEmptyList"))
        .format(new Object[] { "getAllCCSNodesElement" }).contains("getAllCCSNodesElement"));
    assertEquals("!no.such.key!", Messages.getString("no.such.key"));
  }
}
