// Stands in for the policy framework's id of this JVM.
package kaos.core.util;

import java.util.UUID;

public class VMIDGenerator {
  private static VMIDGenerator _instance = new VMIDGenerator();
  private String _vmID = UUID.randomUUID().toString();

  public static VMIDGenerator getInstance() {
    return _instance;
  }

  public String vmID() {
    return _vmID;
  }
}
