// Stands in for the policy framework's directory description: the fields an agent and a container share.
package kaos.core.service.directory;

import java.util.Vector;

public class KAoSEntityDescription {
  public String _entityName;
  public String _executionEnv;
  public String _hostAddress;
  public String _hostName;
  public Vector _guardIDs = new Vector();
  public Vector _domainNames = new Vector();

  public void setEntityNameAsString(String name) {
    _entityName = name;
  }

  public String getEntityNameAsString() {
    return _entityName;
  }

  public void setExecutionEnv(String executionEnv) {
    _executionEnv = executionEnv;
  }

  public void setHostAddress(String hostAddress) {
    _hostAddress = hostAddress;
  }

  public void setHostName(String hostName) {
    _hostName = hostName;
  }

  public void addGuardID(String guardID) {
    _guardIDs.addElement(guardID);
  }

  public Vector getGuardIDs() {
    return _guardIDs;
  }

  public void addDomainName(String domainName) {
    _domainNames.addElement(domainName);
  }
}
