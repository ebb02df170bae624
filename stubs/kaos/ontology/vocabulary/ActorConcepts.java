// Stands in for the policy framework's actor vocabulary: plain concept names.
package kaos.ontology.vocabulary;

public class ActorConcepts {
  public static String Person() {
    return "Person";
  }

  public static String Agent() {
    return "Agent";
  }
}
