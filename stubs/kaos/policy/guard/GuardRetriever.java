// Stands in for the policy framework's holder of the JVM's guard.
package kaos.policy.guard;

public class GuardRetriever {
  private static KAoSGuard _guard;

  public static void setGuard(KAoSGuard guard) {
    _guard = guard;
  }

  public static KAoSGuard getGuard() {
    return _guard;
  }
}
