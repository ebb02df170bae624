/*
 * Tests of a guard's start: what start registers and loads, the order in which blackboard,
 * bootstrapper and guard may arrive, and test mode. newNode builds a node named NodeA for policy
 * manager PolicyManager and domain SocietyDomain, with a bootstrapper that gives the default
 * modality and the boot policies. enforcerManager and allowedDestinations reach the guard through
 * the node's root broker, as an enforcer would.
 */
package safe.guard;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.directory.KAoSEntityDescription;
import kaos.core.util.PolicyMsg;
import kaos.ontology.repository.ActionInstanceDescription;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.policy.guard.GuardRetriever;

import org.cougaar.core.component.ServiceBroker;
import org.cougaar.core.mts.MessageAddress;
import org.cougaar.core.node.Node;
import org.cougaar.core.node.NodeIdentificationService;
import org.cougaar.core.security.services.util.PolicyBootstrapperService;
import org.cougaar.core.service.BlackboardService;
import org.cougaar.core.service.LoggingService;
import org.junit.After;
import org.junit.Test;

import safe.enforcer.NodeEnforcer;

public class NodeGuardStartTest
{
  static Node newNode(boolean defaultModality, Hashtable bootPolicies) {
    return new Node("NodeA", "PolicyManager", "SocietyDomain",
                    new Node.Bootstrapper(defaultModality, bootPolicies));
  }

  /**
   * A fresh NodeEnforcer serves as requestor, since the broker hands the manager only to
   * enforcers.
   */
  static EnforcerManagerService enforcerManager(Node node) {
    return (EnforcerManagerService) node._rootSb.getService(new NodeEnforcer() {}, EnforcerManagerService.class, null);
  }

  // the destinations the guard allows for a communication
  static Set allowedDestinations(Node node, String... destinations) {
    // The result is the subset of the given destinations a communication action may have; with
    // negative modality and no policy, allowedDestinations(node, "AgentB") is empty.
    return enforcerManager(node).getAllowableValuesForActionSingleTim(ActionConcepts.hasDestination(),
      new ActionInstanceDescription(ActionConcepts.CommunicationAction()), new HashSet(Arrays.asList(destinations)));
  }

  @After
  public void clearSwitches() {
    // Clears every switch the tests of this package set, so a node built in a later test starts
    // without them.
    System.clearProperty("safe.guard.NodeGuard.test");
    System.clearProperty("safe.guard.NodeGuard.createPolicies");
    System.clearProperty("safe.guard.NodeGuard.testRegistration");
  }

  @Test
  public void startRegistersNodeAndLoadsBlackboardPolicies() {
    Node node = newNode(true, new Hashtable());
    PolicyMsg stored = new PolicyMsg("p1", "stored", "", "", "", new Vector(), true);
    node._blackboard.publishAdd(stored);
    assertTrue(node.start());

    NodeGuard guard = node._starter._nodeGuard;
    // The guard itself is the manager, offered on both the root broker and the node's broker, and
    // is the guard GuardRetriever returns.
    assertSame(guard, enforcerManager(node));
    assertSame(guard, node._sb.getService(new NodeEnforcer() {}, EnforcerManagerService.class, null));
    assertSame(guard, GuardRetriever.getGuard());
    // Positive default modality and no forbidding policy allow AgentB.
    assertEquals(new HashSet(Arrays.asList("AgentB")), allowedDestinations(node, "AgentB"));
    // The policy published before start is loaded as the very same instance, keyed by its id.
    assertSame(stored, guard._policies._current.get("p1"));
    KAoSEntityDescription container =
      node._serviceRoot.getDirectoryService().lookup("AgentContainer:NodeA");
    assertEquals(Arrays.asList("NodeAGuard"), container._guardIDs);
    assertEquals(Arrays.asList("Domain:SocietyDomain"), container._domainNames);
  }

  @Test
  public void guardStartsWithTheBlackboardBeforeItsLoadOrAfterItsStart() {
    // Builds by hand the services the guard takes from the node's broker, with the blackboard
    // already holding a policy before the starter is made.
    ServiceBroker sb = new ServiceBroker();
    Node.offer(sb, LoggingService.class, new LoggingService());
    Node.offer(sb, NodeIdentificationService.class, new NodeIdentificationService(new MessageAddress("NodeA")));
    Node.offer(sb, PolicyBootstrapperService.class, new Node.Bootstrapper(true, new Hashtable()));
    BlackboardService blackboard = new BlackboardService();
    PolicyMsg stored = new PolicyMsg("p1", "stored", "", "", "", new Vector(), true);
    blackboard.publishAdd(stored);
    Node.offer(sb, BlackboardService.class, blackboard);
    NodeGuardStarter starter = new NodeGuardStarter("PolicyManager", "SocietyDomain", sb, new ServiceBroker(), new KAoSServiceRoot());
    // the node holds a blackboard transaction while its guard loads and starts
    blackboard.openTransaction();
    starter.load();
    // start succeeds while the transaction is open, and by the time it is closed the stored policy
    // is loaded.
    assertTrue(starter.start());
    blackboard.closeTransaction();
    assertSame(stored, starter._nodeGuard._policies._current.get("p1"));

    Node late = newNode(true, new Hashtable());
    // Calling the starter's start directly, without node.start, still registers the node's
    // container.
    assertTrue(late._starter.start());
    assertNotNull(late._serviceRoot.getDirectoryService().lookup("AgentContainer:NodeA"));
  }

  @Test
  public void bootstrapperArrivingAfterTheGuardSetsNegativeModality() {
    // The node is made with no bootstrapper; one with negative modality is offered on the node's
    // broker only afterwards, and start picks it up, so no destination is allowed.
    Node node = new Node("NodeA", "PolicyManager", "SocietyDomain", null);
    Node.offer(node._sb, PolicyBootstrapperService.class, new Node.Bootstrapper(false, new Hashtable()));
    assertTrue(node.start());
    assertEquals(new HashSet(), allowedDestinations(node, "AgentB"));
  }

  @Test
  public void testModeUsesTestBootstrapperWithoutClassifierFactory() {
    // With the test switch set the node's false modality has no effect: TestPolicyBootstrapper
    // always answers positive, so AgentB is allowed, and no classifier factory is made.
    System.setProperty("safe.guard.NodeGuard.test", "true");
    Node node = newNode(false, new Hashtable());
    assertTrue(node.start());
    assertEquals(new HashSet(Arrays.asList("AgentB")), allowedDestinations(node, "AgentB"));
    assertNull(node._starter._nodeGuard._nodeGuardInstanceClassifierFactory);
  }
}
