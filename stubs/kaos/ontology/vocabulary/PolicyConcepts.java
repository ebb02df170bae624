// Stands in for the policy framework's policy vocabulary: plain concept names.
package kaos.ontology.vocabulary;

public class PolicyConcepts {
  public static String PosAuthorizationPolicy() {
    return "PosAuthorizationPolicy";
  }

  public static String NegAuthorizationPolicy() {
    return "NegAuthorizationPolicy";
  }
}
