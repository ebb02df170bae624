package safe.test;

import java.util.List;
import java.util.Vector;

import org.cougaar.core.component.ServiceBroker;
import org.cougaar.core.security.services.util.PolicyBootstrapperService;

/**
 * The bootstrapper of test mode, where the node has no real one: positive authorization by
 * default, and no boot policies.
 */
public class TestPolicyBootstrapper implements PolicyBootstrapperService
{
  /**
   * The broker is not used.
   */
  public TestPolicyBootstrapper(ServiceBroker sb) {
  }

  /**
   * Test mode therefore allows communication even on a node bootstrapped as negative.
   */
  public boolean getDefaultModality() {
    return true;
  }

  /**
   * A new empty Vector on each call, so a caller's changes never reach a later call.
   */
  public List getBootPolicies(String type) {
    return new Vector();
  }
}
