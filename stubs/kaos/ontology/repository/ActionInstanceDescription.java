// Stands in for the policy framework's description of an action: its class.
package kaos.ontology.repository;

public class ActionInstanceDescription {
  public String _actionClass;

  public ActionInstanceDescription(String actionClass) {
    _actionClass = actionClass;
  }
}
