/*
 * Stand-in for the cluster controller, a server that commands other machines; it is not that
 * server and commands nothing. It answers the cluster client's calls (shared/PROTOCOL.md) from the
 * list of query-server nodes (host:port) it is told at start and its own state.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ServerSocketFactory;

import oracle.bi.rpc.BlobUtil;
import oracle.bi.rpc.Message;

public class ClusterController extends FrameServer {

  /** The controller is controlling (Constants.kCCSControllingState_Controlling). */
  static final int CONTROLLING = 0;
  /** Session assigner return codes: OK, and no nodes available. */
  static final int OK = 0;
  static final int NO_NODES = 2;

  private final List<String[]> nodes = new ArrayList<>();
  private final AtomicInteger assignments = new AtomicInteger();

  public ClusterController(int port, List<String> nodes, ServerSocketFactory factory) throws IOException {
    super(port, factory);
    for (String node : nodes) {
      int colon = node.lastIndexOf(':');
      this.nodes.add(new String[] { node.substring(0, colon), node.substring(colon + 1) });
    }
  }

  public ClusterController start() {
    startAccepting();
    return this;
  }

  /** How many node assignments have been asked for. */
  public int assignmentCount() {
    return assignments.get();
  }

  /** The first node that is not in the do-not-assign list read from the request, or null. */
  private String[] firstAssignable(InputStream in) throws IOException {
    List<String> excluded = new ArrayList<>();
    int count = BlobUtil.readInt(in);
    for (int i = 0; i < count; i++) {
      excluded.add(BlobUtil.readString(in) + ":" + BlobUtil.readString(in));
    }
    for (String[] node : nodes) {
      if (!excluded.contains(node[0] + ":" + node[1])) {
        return node;
      }
    }
    return null;
  }

  private static void writeNode(ByteArrayOutputStream out, String[] node) throws IOException {
    BlobUtil.toByteVector(out, node == null ? "" : node[0]);
    BlobUtil.toByteVector(out, node == null ? "" : node[1]);
  }

  private static void writeResult(ByteArrayOutputStream out, String[] node) throws IOException {
    BlobUtil.toByteVector(out, node == null ? NO_NODES : OK);
    BlobUtil.toByteVector(out, node == null ? "No active server node found." : "");
  }

  byte[] handle(int type, InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (type == Message.kIntroHandshake || type == Message.kHeartbeat) {
      return out.toByteArray();
    }
    String[] first = nodes.isEmpty() ? null : nodes.get(0);
    switch (type) {
      case 10000: // getNQSAssignment
      case 10005: // getSASchAssignment
        String[] node = type == 10000 ? firstAssignable(in) : first;
        if (type == 10000) {
          assignments.incrementAndGet();
        }
        BlobUtil.toByteVector(out, 0);
        writeNode(out, node);
        BlobUtil.toByteVector(out, CONTROLLING);
        writeResult(out, node);
        break;
      case 10001: // getMasterNQSAssignment: the first node is the master
        String[] master = firstAssignable(in) == first ? first : null;
        BlobUtil.toByteVector(out, 0);
        writeNode(out, master);
        BlobUtil.toByteVector(out, CONTROLLING);
        BlobUtil.toByteVector(out, master != null);
        writeResult(out, master);
        break;
      case 10002: // getNQSNodeList
        BlobUtil.toByteVector(out, 0);
        BlobUtil.toByteVector(out, nodes.size());
        for (String[] each : nodes) {
          writeNode(out, each);
          BlobUtil.toByteVector(out, true);
        }
        writeResult(out, first);
        break;
      case 10003: // getConnectedCCSControllingStatus
        BlobUtil.toByteVector(out, 0);
        BlobUtil.toByteVector(out, CONTROLLING);
        writeResult(out, first);
        break;
      case 10004: // getCCSInfo: this process and thread
        BlobUtil.toByteVector(out, 0);
        BlobUtil.toByteVector(out, (int) ProcessHandle.current().pid());
        BlobUtil.toByteVector(out, (int) Thread.currentThread().getId());
        break;
      default:
        if (type >= 11000 && type <= 11010) { // the k* commands have no results
          BlobUtil.toByteVector(out, 0);
        } else {
          BlobUtil.toByteVector(out, 2);
          BlobUtil.toByteVector(out, "Unknown function " + type);
        }
    }
    return out.toByteArray();
  }

  /** Arguments: port host:port [host:port ...] [--keystore file password]. */
  public static void main(String[] args) throws Exception {
    ServerSocketFactory factory = ServerSocketFactory.getDefault();
    List<String> nodes = new ArrayList<>();
    for (int i = 1; i < args.length; i++) {
      if (args[i].equals("--keystore")) {
        factory = tls(args[i + 1], args[i + 2]);
        i += 2;
      } else {
        nodes.add(args[i]);
      }
    }
    ClusterController controller = new ClusterController(Integer.parseInt(args[0]), nodes, factory).start();
    System.out.println("Cluster-controller stand-in listening on port " + controller.getPort()
        + " with nodes " + nodes);
    controller.awaitStop();
  }
}
