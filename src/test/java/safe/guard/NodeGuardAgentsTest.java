/*
 * Tests of enforcer registration with a node's guard: an agent enforcer's agent enters the
 * directory under the node's container, guard and domain, a registration made before the node
 * starts waits for it, enforcers without an agent id are refused, and the registration dialog adds
 * and removes directory entries. Each test builds its own NodeA node with positive default
 * modality through NodeGuardStartTest.newNode.
 */
package safe.guard;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.policy.enforcement.Enforcer;

import org.cougaar.core.node.Node;
import org.junit.After;
import org.junit.Test;

import safe.enforcer.AgentEnforcer;
import safe.enforcer.NodeEnforcer;

public class NodeGuardAgentsTest
{
  static AgentEnforcer agentEnforcer(final String agentId, final String agentName) {
    return new AgentEnforcer() {
      public String getAgentId() {
        return agentId;
      }

      public String getAgentName() {
        return agentName;
      }
    };
  }

  /**
   * The requestor given to the broker is the enforcer itself; a requestor that is not an Enforcer
   * gets null, as enforcerRules checks. Registration is for CommunicationAction with an empty
   * subject list.
   */
  static boolean register(Node node, Enforcer enforcer) {
    EnforcerManagerService ems = (EnforcerManagerService)
      node._rootSb.getService(enforcer, EnforcerManagerService.class, null);
    return ems.registerEnforcer(enforcer, "CommunicationAction", new Vector());
  }

  /**
   * Depth-first over the component tree, clicking every button whose text matches, not only the
   * first; a matching button is not searched inside, while other containers are.
   */
  static void click(Container container, String text) {
    for (Component c : container.getComponents()) {
      if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
        ((AbstractButton) c).doClick();
      }
      else if (c instanceof Container) {
        click((Container) c, text);
      }
    }
  }

  @After
  public void clearSwitches() {
    // Without this the dialog switch would stay on for every node built later in the same JVM.
    System.clearProperty("safe.guard.NodeGuard.testRegistration");
  }

  @Test
  public void agentEnforcerRegistersItsAgent() {
    PrintStream err = System.err;
    ByteArrayOutputStream events = new ByteArrayOutputStream();
    Node node = NodeGuardStartTest.newNode(true, new Hashtable());
    node.start();
    // Standard error is captured only around the registration, after start, so the event line
    // checked below must come from registering the enforcer.
    System.setErr(new PrintStream(events, true));
    try {
      assertTrue(register(node, agentEnforcer("AgentB", "Agent B")));
    }
    finally {
      // Restored in finally so a failing registration does not leave later output swallowed.
      System.setErr(err);
    }
    assertTrue(events.toString().contains("EVENT Guard::Enforcer for action type CommunicationAction registered"));
    DefaultKAoSAgentDescription agent = (DefaultKAoSAgentDescription)
      node._serviceRoot.getDirectoryService().lookup("AgentB");
    assertEquals("Agent B", agent._agentNickname);
    assertEquals("AgentContainer:NodeA", agent._agentContainer);
    assertEquals(Arrays.asList("NodeAGuard"), agent._guardIDs);
    assertEquals(Arrays.asList("Domain:SocietyDomain"), agent._domainNames);
  }

  @Test
  public void enforcerBeforeStartIsQueuedUntilTheNodeIsRegistered() {
    Node node = NodeGuardStartTest.newNode(true, new Hashtable());
    // Registering before start still reports success, but AgentB stays out of the directory until
    // start, since the directory refuses an agent whose container is not yet registered.
    assertTrue(register(node, agentEnforcer("AgentB", "Agent B")));
    KAoSDirectoryService directory = node._serviceRoot.getDirectoryService();
    assertNull(directory.lookup("AgentB"));
    node.start();
    assertEquals(Arrays.asList("NodeAGuard"), directory.lookup("AgentB")._guardIDs);
  }

  @Test
  public void enforcerRules() {
    Node node = NodeGuardStartTest.newNode(true, new Hashtable());
    node.start();
    // A null agent id is refused; a node enforcer is accepted but adds nothing to the guard's
    // combo box model, which stays at size 0.
    assertFalse(register(node, agentEnforcer(null, "Nameless")));
    assertTrue(register(node, new NodeEnforcer() {}));
    assertEquals(0, node._starter._nodeGuard._comboBoxModel.getSize());
    assertNull(node._rootSb.getService("not an enforcer", EnforcerManagerService.class, null));
  }

  @Test
  public void registrationDialogRegistersAndDeregisters() throws Exception {
    System.setProperty("safe.guard.NodeGuard.testRegistration", "true");
    final Node node = NodeGuardStartTest.newNode(true, new Hashtable());
    node.start();
    final KAoSDirectoryService directory = node._serviceRoot.getDirectoryService();
    NodeGuard.AgentRegistrationDialog dialog = null;
    // Scans every window for the showing dialog that belongs to this node's guard, since dialogs
    // from other nodes may still exist in the JVM.
    for (Window w : Window.getWindows()) {
      if (w instanceof NodeGuard.AgentRegistrationDialog && w.isShowing()
          && ((NodeGuard.AgentRegistrationDialog) w).nodeGuard == node._starter._nodeGuard) {
        dialog = (NodeGuard.AgentRegistrationDialog) w;
      }
    }
    final NodeGuard.AgentRegistrationDialog dlg = dialog;
    // Runs on the event thread because it drives Swing components; an assertion failing there
    // comes back from invokeAndWait wrapped in an InvocationTargetException, so the test still
    // fails.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // An empty name is registered too, under the key "", so after AgentC the deregistration
        // box holds two entries, one per registration, with AgentC at index 1.
        dlg._regFld.setText("");
        click(dlg, "Register");
        dlg._regFld.setText("AgentC");
        click(dlg, "Register");
        assertNotNull(directory.lookup(""));
        assertEquals("AgentC", directory.lookup("AgentC").getEntityNameAsString());
        assertEquals(2, dlg._deregBox.getItemCount());
        dlg._deregBox.setSelectedIndex(1);
        click(dlg, "Deregister");
        assertNull(directory.lookup("AgentC"));
        assertEquals(1, dlg._deregBox.getItemCount());
      }
    });
    // Disposed so later scans of Window.getWindows no longer find it showing.
    dlg.dispose();
  }
}
