// Stands in for the policy framework's directory description of an agent container.
package kaos.core.service.directory;

public class DefaultKAoSAgentContainerDescription extends KAoSEntityDescription {
}
