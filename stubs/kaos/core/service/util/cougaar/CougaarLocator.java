// Stands in for the policy framework's locator of an agent-framework address.
package kaos.core.service.util.cougaar;

import javax.agent.Locator;

public class CougaarLocator implements Locator {
  private String _uic;

  public CougaarLocator() {
  }

  public CougaarLocator(String uic) {
    _uic = uic;
  }

  public String getAddress() {
    return _uic;
  }
}
