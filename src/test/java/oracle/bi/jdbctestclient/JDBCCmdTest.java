/*
 * Runs JDBCCmd in a separate JVM against one QueryServer started for the whole class. Each run
 * passes a folder of .sql scripts, the connection URL and an output folder, then reads the file
 * written for each script. run() builds the java command from the test class path, captures
 * standard output and error together, and requires exit code 0, even for the argument mistakes in
 * the last test. scripts() writes named script files into a new temporary folder.
 */
package oracle.bi.jdbctestclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ServerSocketFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.QueryServer;

/**
 * Job 16: JDBCCmd run as users run it, in its own process, against the query-server stand-in.
 */
public class JDBCCmdTest {

  static QueryServer server;
  static String url;

  @BeforeClass
  public static void startServer() throws Exception {
    server = new QueryServer(0, Map.of("admin", "secret"), ServerSocketFactory.getDefault()).start();
    url = "jdbc:oraclebi://localhost:" + server.getPort() + "/USER=admin;PASSWORD=secret;";
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /** Runs JDBCCmd with the arguments and gives what it printed, standard error included. */
  static String run(String... args) throws Exception {
    // Under Maven Surefire the test class path is in surefire.test.class.path; otherwise the JVM's
    // own class path is used.
    String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    List<String> command = new ArrayList<>(Arrays.asList(
        System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-cp", classPath, JDBCCmd.class.getName()));
    command.addAll(Arrays.asList(args));
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    // Output is read to the end before waitFor, so a full pipe cannot stall the child process.
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // Every run must exit with code 0; the captured output becomes the failure message.
    assertEquals(output, 0, process.waitFor());
    return output;
  }

  /**
   * Arguments alternate file name and file text; an odd count makes namesAndTexts[i + 1] run past
   * the end of the array.
   */
  static Path scripts(String... namesAndTexts) throws Exception {
    Path dir = Files.createTempDirectory("scripts");
    for (int i = 0; i < namesAndTexts.length; i += 2) {
      Files.write(dir.resolve(namesAndTexts[i]), namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
    }
    return dir;
  }

  static String read(Path file) throws Exception {
    return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
  }

  @Test
  public void eachScriptGetsItsOwnOutputFile() throws Exception {
    // first.sql starts with a // comment line and splits its statement over two lines with an
    // indent; the output is expected to show the statement with the indent removed.
    Path in = scripts("first.sql", "// customers\nSELECT ID, NAME\n  FROM CUSTOMERS ORDER BY ID;\n",
        "second.sql", "SELECT ITEM FROM ORDERS WHERE ID = 12;\nSELECT CAST(COUNT(*) AS INT) AS N FROM ORDERS;\n");
    // The results folder does not exist before the run; the files are read from it afterwards.
    Path out = Files.createTempDirectory("out").resolve("results");
    run("-s", in.toString(), "-u", url, "-o", out.toString());
    String first = read(out.resolve("first.sql"));
    assertTrue(first, first.contains("SELECT ID, NAME\nFROM CUSTOMERS ORDER BY ID"));
    assertTrue(first, first.contains("Barbara"));
    assertTrue(first, first.contains("Row count: 4"));
    assertTrue(first, first.contains("Encountered 0 errors"));
    String second = read(out.resolve("second.sql"));
    assertTrue(second, second.contains("Compiler"));
    assertTrue(second, second.contains("Row count: 1"));
    // The count is expected as 4 followed by padding spaces, on a line of its own.
    assertTrue(second, second.matches("(?s).*\\n4 +\\n.*"));
    assertTrue(second, second.contains("Processed"));
  }

  @Test
  public void binaryAndAfternoonValuesAreLaidOut() throws Exception {
    Path in = scripts("kinds.sql", "SELECT BARCODE FROM ORDERS WHERE ID = 10;\n"
        + "SELECT OPENS, LAST_VISIT FROM CUSTOMERS WHERE ID = 4;\n");
    Path out = Files.createTempDirectory("out");
    run("-s", in.toString(), "-u", url, "-o", out.toString());
    String kinds = read(out.resolve("kinds.sql"));
    // The bytes 10, 11 and 12 appear as hex 0A0B0C; times use the 24-hour clock, and timestamps
    // write the date with slashes.
    assertTrue(kinds, kinds.contains("0A0B0C"));
    assertTrue(kinds, kinds.contains("17:05:59"));
    assertTrue(kinds, kinds.contains("2023/12/31 23:59:59"));
  }

  @Test
  public void quietRunLeavesRowsOutAndCountsAFailingStatement() throws Exception {
    Path in = scripts("mixed.sql", "SELECT NAME FROM CUSTOMERS;\nSELECT * FROM NO_SUCH_TABLE;\n");
    Path out = Files.createTempDirectory("out");
    // With -q the row values are left out but the row count is still written, and the failing
    // statement's exception is written in the output; with -n 2 the report counts 2 errors.
    run("-s", in.toString(), "-u", url, "-o", out.toString(), "-q", "-n", "2");
    String mixed = read(out.resolve("mixed.sql"));
    assertFalse(mixed, mixed.contains("Grace"));
    assertTrue(mixed, mixed.contains("Row count: 4"));
    assertTrue(mixed, mixed.contains("java.sql.SQLException"));
    assertTrue(mixed, mixed.contains("NO_SUCH_TABLE"));
    assertTrue(mixed, mixed.contains("Encountered 2 errors"));
  }

  @Test
  public void mistakesInTheArguments() throws Exception {
    // Without -u the usage text marked REQUIRED: is printed, and a missing input folder is
    // reported, yet both runs still exit with code 0.
    assertTrue(run("-s", "somewhere").contains("REQUIRED:"));
    assertTrue(run("-s", "no/such/dir", "-u", url).contains("input directory does not exist"));
  }
}
