// Stands in for the policy framework's action vocabulary: plain concept names.
package kaos.ontology.vocabulary;

public class ActionConcepts {
  public static String CommunicationAction() {
    return "CommunicationAction";
  }

  public static String performedBy() {
    return "performedBy";
  }

  public static String hasDestination() {
    return "hasDestination";
  }
}
