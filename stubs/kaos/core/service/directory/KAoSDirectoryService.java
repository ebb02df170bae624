// Stands in for the policy framework's directory: descriptions by entity name; an agent's container must be there first.
package kaos.core.service.directory;

import java.util.Hashtable;

public class KAoSDirectoryService {
  private Hashtable _entries = new Hashtable();

  public void register(KAoSEntityDescription description) throws Exception {
    if (description instanceof DefaultKAoSAgentDescription
        && !_entries.containsKey(((DefaultKAoSAgentDescription) description)._agentContainer)) {
      throw new Exception("Container of " + description.getEntityNameAsString() + " is not registered");
    }
    _entries.put(description.getEntityNameAsString(), description);
    System.err.println("DIRECTORY registered " + description.getEntityNameAsString());
  }

  public void deregister(KAoSAgentDescription description) {
    _entries.remove(description.getEntityNameAsString());
  }

  public KAoSEntityDescription lookup(String name) {
    return (KAoSEntityDescription) _entries.get(name);
  }
}
