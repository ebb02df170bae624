/*
 * Tests of how policies reach a node's guard and its blackboard. Updates are sent as a
 * PolicyUpdateMsg from the PolicyManager locator to NodeAGuard over the node's transport, and the
 * tests then compare the blackboard's PolicyMsg objects and the guard's decisions on destinations.
 * They also cover an update written straight to the guard from the test thread, boot policies from
 * the bootstrapper, and the permanent policies made under negative modality.
 */
package safe.guard;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.agent.TransportMessage;

import kaos.core.service.util.cougaar.CougaarLocator;
import kaos.core.util.AttributeMsg;
import kaos.core.util.PolicyMsg;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.guard.KAoSGuard;
import kaos.policy.information.PolicyInformation;
import kaos.policy.information.PolicyInformationManager;
import kaos.policy.util.KAoSPolicyBuilderImpl;

import org.cougaar.core.node.Node;
import org.cougaar.util.UnaryPredicate;
import org.junit.After;
import org.junit.Test;

public class NodeGuardPoliciesTest
{
  /**
   * Policy with only a header: name "policy " + id, empty strings, no subjects, in force and no
   * attributes. Two calls with one id give two distinct objects, which blackboardMirrorRules uses
   * to see which instance was kept, since PolicyMsg defines no equals.
   */
  static PolicyMsg policy(String id) {
    return new PolicyMsg(id, "policy " + id, "", "", "", new Vector(), true);
  }

  // a policy that forbids communicating to the destination
  static PolicyMsg forbidding(String id, String destination) {
    KAoSPolicyBuilderImpl builder = new KAoSPolicyBuilderImpl();
    builder.setPolicyIDAndModalityType(id, PolicyConcepts.NegAuthorizationPolicy());
    KAoSClassBuilderImpl controls = new KAoSClassBuilderImpl(ActionConcepts.CommunicationAction());
    controls.addPropertyRangeInstance(ActionConcepts.hasDestination(), destination);
    builder.setControlsActionClass(controls);
    PolicyMsg policyMsg = policy(id);
    // The builder's policy is read into PolicyInformation and attached under the attribute name
    // POLICY_INFORMATION; policies made by policy() carry no such attribute.
    policyMsg.setAttribute(new AttributeMsg("POLICY_INFORMATION", PolicyInformationManager.readPolicyFromBuilder(builder)));
    return policyMsg;
  }

  /**
   * The last flag replaces all current policies: an update with it set and only D added leaves D
   * alone. Sending throws if no receiver is bound at NodeAGuard.
   */
  static void sendUpdate(Node node, Vector added, Vector changed, Vector removed, boolean setPolicies)
    throws Exception {
    CougaarLocator dm = new CougaarLocator("PolicyManager");
    node._serviceRoot.getTransportSystem().getMessageTransportService(dm).sendMessage(
      new TransportMessage(dm, new CougaarLocator("NodeAGuard"),
                           new KAoSGuard.PolicyUpdateMsg(added, changed, removed, setPolicies)));
  }

  static Vector onBlackboard(Node node) {
    // The query result is copied into a Vector so assertEquals can compare it, in order, with a
    // Vector from list().
    return new Vector(node._blackboard.query(new UnaryPredicate() {
      public boolean execute(Object o) {
        return o instanceof PolicyMsg;
      }
    }));
  }

  static Set ids(Vector policies) {
    Set ids = new HashSet();
    Iterator it = policies.iterator();
    while (it.hasNext()) {
      ids.add(((PolicyMsg) it.next()).getId());
    }
    return ids;
  }

  /**
   * Vector of the arguments in order; Vector equality compares element by element, so list(x)
   * equals a one-element blackboard result holding x.
   */
  static Vector list(Object... items) {
    return new Vector(Arrays.asList(items));
  }

  @After
  public void clearSwitches() {
    System.clearProperty("safe.guard.NodeGuard.createPolicies");
  }

  /**
   * The timeout fails the test instead of letting it hang if delivering the update blocks.
   */
  @Test(timeout = 10000)
  public void domainManagerUpdateReachesGuardAndBlackboard() throws Exception {
    Node node = NodeGuardStartTest.newNode(true, new Hashtable());
    node.start();
    PolicyMsg forbidAgentB = forbidding("p1", "AgentB");
    sendUpdate(node, list(forbidAgentB), list(), list(), false);
    // With positive default modality and p1 forbidding AgentB, of the candidates AgentB and AgentC
    // only AgentC is allowed.
    assertEquals(list(forbidAgentB), onBlackboard(node));
    assertEquals(new HashSet(Arrays.asList("AgentC")),
                 NodeGuardStartTest.allowedDestinations(node, "AgentB", "AgentC"));
  }

  @Test
  public void blackboardMirrorRules() throws Exception {
    Node node = NodeGuardStartTest.newNode(true, new Hashtable());
    PolicyMsg a = policy("A");
    // A is on the blackboard before start, so start loads it as a current policy.
    node._blackboard.publishAdd(a);
    node.start();
    PolicyMsg b = policy("B");
    // Adding a second A with the same id keeps the original instance a on the blackboard, as the
    // set below holds a, not the new object.
    sendUpdate(node, list(policy("A"), b), list(), list(), false);
    assertEquals(new HashSet(list(a, b)), new HashSet(onBlackboard(node)));
    PolicyMsg changedB = policy("B");
    PolicyMsg c = policy("C");
    // changedB replaces b by id, and C, listed as changed though never added, is added.
    sendUpdate(node, list(), list(changedB, c), list(), false);
    assertEquals(new HashSet(list(a, changedB, c)), new HashSet(onBlackboard(node)));
    // Removal matches by id: a fresh policy("A") removes the stored instance a.
    sendUpdate(node, list(), list(), list(policy("A")), false);
    assertEquals(new HashSet(list(changedB, c)), new HashSet(onBlackboard(node)));
    PolicyMsg d = policy("D");
    sendUpdate(node, list(d), list(), list(), true);
    assertEquals(list(d), onBlackboard(node));
    // The guard's current policies follow the replacement too, keyed by id.
    assertEquals(ids(list(d)), node._starter._nodeGuard._policies._current.keySet());
  }

  @Test
  public void updateFromAnotherThreadReachesBlackboard() throws Exception {
    Node node = NodeGuardStartTest.newNode(true, new Hashtable());
    node.start();
    PolicyMsg e = policy("E");
    // Called directly on the guard from the test thread rather than through the transport; the
    // write may land after the call returns, so the loop polls up to 500 × 10 ms = 5 s for a
    // policy to appear.
    node._starter._nodeGuard.writePolicyUpdate(list(e), list(), list(), false);
    for (int i = 0; i < 500 && onBlackboard(node).isEmpty(); i++) {
      Thread.sleep(10);
    }
    assertEquals(list(e), onBlackboard(node));
  }

  @Test
  public void bootPoliciesAreKeptOrCopiedOnce() {
    PolicyMsg informed = forbidding("boot1", "AgentB");
    PolicyMsg plain = new PolicyMsg("boot2", "plain", "a boot policy", "type", "admin", list("AgentB"), true);
    AttributeMsg attribute = new AttributeMsg("OTHER", "value");
    plain.setAttribute(attribute);
    Hashtable bootPolicies = new Hashtable();
    // The bootstrapper hands both policies under the boot policy type: one carrying
    // POLICY_INFORMATION, one with only an unrelated attribute.
    bootPolicies.put(KAoSGuard.BOOT_POLICY_TYPE, list(informed, plain));
    Node node = NodeGuardStartTest.newNode(true, bootPolicies);
    node.start();

    NodeGuard guard = node._starter._nodeGuard;
    Vector loaded = guard.getBootPolicies(KAoSGuard.BOOT_POLICY_TYPE);
    // A second call returns an equal list; since a copy gets a fresh id, loading again would give
    // a different id, so equality shows the policies were loaded once.
    assertEquals(loaded, guard.getBootPolicies(KAoSGuard.BOOT_POLICY_TYPE));
    // Every loaded boot policy is also a current policy of the guard.
    assertEquals(new HashSet(loaded), new HashSet(guard._policies._current.values()));
    PolicyMsg kept = (PolicyMsg) loaded.get(0);
    assertEquals("boot1", kept.getId());
    // The policy with POLICY_INFORMATION keeps its id boot1 and its attributes.
    assertEquals(informed.getAttributes(), kept.getAttributes());
    PolicyMsg copy = (PolicyMsg) loaded.get(1);
    // The plain one comes back as a copy with an id that is neither boot1 nor boot2, but with
    // every other header field and the same attribute.
    assertFalse(ids(list(informed, plain)).contains(copy.getId()));
    assertEquals(Arrays.asList("plain", "a boot policy", "type", "admin", list("AgentB"), true, list(attribute)),
                 Arrays.asList(copy.getName(), copy.getDescription(), copy.getType(), copy.getAdministrator(),
                               copy.getSubjects(), copy.isInForce(), copy.getAttributes()));
  }

  @Test
  public void permanentPoliciesLetAgentsReachThePolicyManager() {
    // The switch stays set for both nodes below until clearSwitches runs.
    System.setProperty("safe.guard.NodeGuard.createPolicies", "true");
    Node negative = NodeGuardStartTest.newNode(false, new Hashtable());
    negative.start();
    Vector permanent = negative._starter._nodeGuard._policies._permanent;
    // Under negative modality two permanent policies are made, GuardToDMComm then DMtoGuardComm,
    // and of PolicyManager and AgentB only PolicyManager may be reached.
    assertEquals("GuardToDMComm", ((PolicyInformation) permanent.get(0))._name);
    assertEquals("DMtoGuardComm", ((PolicyInformation) permanent.get(1))._name);
    assertEquals(new HashSet(list("PolicyManager")),
                 NodeGuardStartTest.allowedDestinations(negative, "PolicyManager", "AgentB"));
    Node positive = NodeGuardStartTest.newNode(true, new Hashtable());
    positive.start();
    // Under positive default modality both destinations are allowed.
    assertEquals(new HashSet(list("PolicyManager", "AgentB")),
                 NodeGuardStartTest.allowedDestinations(positive, "PolicyManager", "AgentB"));
  }
}
