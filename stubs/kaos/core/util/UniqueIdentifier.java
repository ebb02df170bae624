// Stands in for the policy framework's generator of unique ids.
package kaos.core.util;

import java.util.UUID;

public class UniqueIdentifier {
  public static String GenerateUID() {
    return UUID.randomUUID().toString();
  }
}
