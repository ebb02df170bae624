// Stands in for the policy framework's policy: id, modality, name, priority and the action class it controls.
package kaos.policy.information;

import kaos.ontology.util.KAoSClassBuilderImpl;

public class PolicyInformation {
  public String _id;
  public String _modality;
  public String _name;
  public int _priority;
  public KAoSClassBuilderImpl _controls;
}
