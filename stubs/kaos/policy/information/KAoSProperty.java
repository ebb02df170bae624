// Stands in for the policy framework's property class, with its JVM-wide instance classifier factory.
package kaos.policy.information;

import kaos.ontology.matching.InstanceClassifierFactory;

public class KAoSProperty {
  public static InstanceClassifierFactory myInstanceClassifierFactory;
}
