// Stands in for the policy framework's directory description of an agent and its container.
package kaos.core.service.directory;

public class DefaultKAoSAgentDescription extends KAoSEntityDescription implements KAoSAgentDescription {
  public String _agentNickname;
  public String _agentContainer;
  public boolean _supportsConversations;

  public void setAgentNickname(String nickname) {
    _agentNickname = nickname;
  }

  public void setAgentContainer(String container) {
    _agentContainer = container;
  }

  public void setSupportsConversations(boolean supportsConversations) {
    _supportsConversations = supportsConversations;
  }
}
