// Stands in for the policy framework's directory description of an agent.
package kaos.core.service.directory;

public interface KAoSAgentDescription {
  String getEntityNameAsString();
}
