/*
 * Starts an in-process cluster controller that knows two nodes, connects a cluster client to it
 * and runs the client's request calls against it. The assignment, master, node-list, status and
 * info replies are checked against the two configured nodes, and the remaining calls only have to
 * return without throwing. The client is closed before the controller is stopped, and both happen
 * even when an assertion fails.
 */
package oracle.bi.ccs.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;

import oracle.bi.ccs.data.Assignment;
import oracle.bi.ccs.data.NodeId;
import standin.ClusterController;

/**
 * Job 15: the cluster client's calls against the controller stand-in.
 */
public class CCSClientTest {

  @Test
  public void everyCallAgainstTheController() throws Exception {
    // Port 0 lets the system pick a free port, which getPort then reports to connect; the node
    // list in this order is what every assignment below is checked against.
    ClusterController controller = new ClusterController(0, List.of("node1:9703", "node2:9703"),
        ServerSocketFactory.getDefault()).start();
    // a factory given to another client is not this one's
    new CCSClientImplementation().setSocketFactory(SSLSocketFactory.getDefault());
    // This client is given no socket factory, and the test expects its plain connection to the
    // controller to succeed.
    CCSClientImplementation client = new CCSClientImplementation();
    try {
      client.connect("localhost", controller.getPort(), 5000);
      // An empty exclusion array yields the first node, with "node1:9703" split into hostname and
      // port.
      Assignment assignment = client.getNQSAssignment(new NodeId[] {});
      assertTrue(assignment.isSuccess());
      assertEquals("node1", assignment.getNodeId().hostname);
      assertEquals("9703", assignment.getNodeId().port);
      // The nodes passed in are skipped, so excluding node1 leads to node2.
      assertEquals("node2", client.getNQSAssignment(new NodeId[] { assignment.getNodeId() }).getNodeId().hostname);
      // With both known nodes excluded, the reply still arrives: it carries return code 2 and an
      // empty hostname instead of throwing.
      Assignment none = client.getNQSAssignment(new NodeId[] { new NodeId("node1", "9703"), new NodeId("node2", "9703") });
      assertEquals(2, none.saRetCode);
      assertEquals("", none.getNodeId().hostname);

      Assignment master = client.getMasterNQSAssignment(new NodeId[] {});
      assertTrue(master.masterAssigned);
      assertEquals("node1", master.getNodeId().hostname);
      Assignment list = client.getNQSNodeList();
      // The node list keeps the configured order, so entry 1 is node2.
      assertEquals(2, list.assignStateEntries.length);
      assertEquals("node2", list.assignStateEntries[1].nodeId.hostname);
      assertTrue(list.assignStateEntries[1].assignable);
      assertTrue(client.getConnectedCCSControllingStatus().isControlling());
      // The controller runs in this JVM, so the pid it reports equals this process's pid.
      assertEquals(ProcessHandle.current().pid(), client.getCCSInfo().pid);
      assertEquals("node1", client.getSASchAssignment().getNodeId().hostname);
      client.kNQSStatusGatherAll();
      client.kCCSStatusGatherAll();
      client.kNQSStatusGatherOne();
      client.kCCSStatusGatherOne();
      client.kNQSChangeState();
      client.kCCSChangeState();
      client.kNQSRestart();
      client.kCCSInTestMode();
      client.kSASchStatusGaterAll();
      client.kSASchStatusGatherOne();
      client.kSASchChangeState();
      assertFalse(client.getNQSAssignment(new NodeId[] {}).toString().isEmpty());
    } finally {
      client.close();
      controller.stop();
    }
  }
}
