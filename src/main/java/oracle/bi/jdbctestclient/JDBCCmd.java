package oracle.bi.jdbctestclient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Timer;
import java.util.logging.Logger;

/**
 * Command-line driver: each file in the input directory gets its own connection, its own
 * SqlExecutor and its own output file, and all of them run on one pool sized to the file count.
 */
public class JDBCCmd {
	private static int numScripts = 1;
	private boolean timingEnabled = false;
	private boolean rowOutputEnabled = true;
	private String inputDir;
	private String outputDir = ".";
	private String url;
	private int loops = 1;

	private static final Logger LOG = Logger.getLogger(JDBCCmd.class.getName());

	public void usage() {
		System.out
				.println("REQUIRED:\n"
						+ "-s <source file directory>\n"
						+ "-u <url>\n"
						+ "OPTIONAL:\n"
						+ "-o <target file directory> (default: .)\n"
						+ "-n <number of loops> (default: 1)\n"
						+ "-T (a flag to turn on timing information)\n"
						+ "-q (a flag to turn off row output)");
	}

	/**
	 * Prints usage and returns false on an unknown flag, a loop count that is not a number, or when
	 * -s or -u is absent. A flag given twice keeps its last value.
	 */
	public boolean parseArguments(String[] args) {
		// check validity of input arguments
		boolean uFound = false;
		boolean sFound = false;

		try {
			for (int i = 0; i < args.length; i++) {
				String arg = args[i];
				// The i + 1 < args.length guard makes a value-taking flag with no value fall to
				// the unaccepted-flag branch instead of reading past the array.
				if (arg.compareTo("-s") == 0 && i + 1 < args.length) {
					inputDir = args[++i];
					sFound = true;
				} else if (arg.compareTo("-o") == 0 && i + 1 < args.length) {
					outputDir = args[++i];
				} else if (arg.compareTo("-u") == 0 && i + 1 < args.length) {
					url = args[++i];
					uFound = true;
				} else if (arg.equals("-n") && i + 1 < args.length) {
					loops = Integer.parseInt(args[++i]);
				} else if (arg.equals("-T")) {
					timingEnabled = true;
				} else if (arg.equals("-q")) {
					rowOutputEnabled = false;
				} else {
					System.out.println("unaccepted flag " + arg);
					usage();
					return false;
				}
			}
			if (!uFound || !sFound) {
				usage();
				return false;
			}
		} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
			usage();
			return false;
		}
		return true;
	}

	public void doMain(String[] args) {
		ThreadPool pool = null;
		try {
			Class.forName("oracle.bi.jdbc.AnaJdbcDriver");
			try {
				Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
			} catch (ClassNotFoundException e) {
				// Only URLs of the bridge need it, and current runtimes lack it.
			}
			File fileDir = new File(inputDir);
			if (!fileDir.exists() || !fileDir.isDirectory()) {
				System.err
						.println("input directory does not exist or is not a directory :"
								+ inputDir);
				return;
			}
			File[] srcFiles = fileDir.listFiles(File::isFile);
			Connection conn;
			// Only the files of the directory are scripts, so the pool size and the number of
			// executors equal the file count.
			numScripts = srcFiles.length;
			pool = new ThreadPool(numScripts);

			// The reporter first runs after 5 seconds and then every 5 seconds, reading the shared
			// cumulative QueryTimer.
			if (timingEnabled) {
				// schedule a timer only if time info was requested
				Timer timer = new Timer(true);
				timer.schedule(new TimerOutputThread(SqlExecutor.getCumulativeTime()),
						5000L, 5000L);
			}

			File outDir = new File(outputDir);
			if (outDir.exists() && !outDir.isDirectory()) {
				System.err.println("outputDir is not a directory :" + outputDir);
				return;
			} else if (!outDir.exists()) {
				outDir.mkdir();
				System.err.println("create outputdir :" + outDir);
			}
			for (int i = 0; i < numScripts; i++) {
				// Connections are opened one after another on this thread. Each SqlExecutor closes
				// its own connection when its run ends.
				conn = DriverManager.getConnection(url);
				if (conn == null) {
					LOG.severe("Invalid URL." + url);
					System.err.println("Invalid URL." + url);
				} else {
					// output to a separate file per source file
					String outputFile = outputDir + File.separator
							+ srcFiles[i].getName();

					pool.runTask(new SqlExecutor(conn, srcFiles[i]
							.getAbsolutePath(), outputFile, timingEnabled,
							rowOutputEnabled, loops));
				}
			}
			// Wait for every task before exiting. The timer threads are daemons, so an early return
			// leaves nothing that keeps the JVM alive.
			pool.join();
			pool.close();
			System.exit(0);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (FileNotFoundException ex) {
			System.err.println(ex.toString());
		} catch (IOException ed) {
			System.err.println(ed.toString());
		} catch (SQLException sqlx) {
			System.err.println(sqlx.toString());
		} finally {
			// After a failure the scripts already given still run to their end, then the pool stops.
			if (pool != null) {
				pool.join();
				pool.close();
			}
		}
	}

	public static void main(String args[]) {
		JDBCCmd cmd = new JDBCCmd();
		if (!cmd.parseArguments(args))
			return;
		cmd.doMain(args);
	}

}
