// Stands in for the policy framework's instance classifier factory type.
package kaos.ontology.matching;

public interface InstanceClassifierFactory {
}
