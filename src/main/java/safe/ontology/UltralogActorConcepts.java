package safe.ontology;

/**
 * Actor concepts of the society beside the policy framework's own.
 */
public class UltralogActorConcepts
{
  /**
   * Gives the bare name UltralogPlugins, with no namespace prefix.
   */
  public static String UltralogPlugins() {
    return "UltralogPlugins";
  }
}
