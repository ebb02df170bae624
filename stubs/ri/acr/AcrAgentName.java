// Stands in for the agent-services reference agent name.
package ri.acr;

public class AcrAgentName {
  private String _name;

  public AcrAgentName(String name) {
    _name = name;
  }

  public String toString() {
    return _name;
  }
}
