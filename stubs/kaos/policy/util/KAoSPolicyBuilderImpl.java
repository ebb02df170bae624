// Stands in for the policy framework's policy builder: fills one policy.
package kaos.policy.util;

import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.policy.information.PolicyInformation;

public class KAoSPolicyBuilderImpl {
  public PolicyInformation _policy = new PolicyInformation();

  public void setPolicyIDAndModalityType(String id, String modality) {
    _policy._id = id;
    _policy._modality = modality;
  }

  public void setPolicyName(String name) {
    _policy._name = name;
  }

  public void setPriority(int priority) {
    _policy._priority = priority;
  }

  public void setControlsActionClass(KAoSClassBuilderImpl controls) {
    _policy._controls = controls;
  }
}
