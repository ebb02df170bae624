// Stands in for the policy framework's reader of built policies.
package kaos.policy.information;

import kaos.policy.util.KAoSPolicyBuilderImpl;

public class PolicyInformationManager {
  public static PolicyInformation readPolicyFromBuilder(KAoSPolicyBuilderImpl builder) {
    return builder._policy;
  }
}
