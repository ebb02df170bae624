package safe.enforcer;

import kaos.policy.enforcement.Enforcer;

/**
 * The enforcer of one agent.
 */
public interface AgentEnforcer extends Enforcer
{
  /**
   * A null id makes registration fail; the name becomes the agent's directory nickname.
   */
  String getAgentId();

  String getAgentName();
}
