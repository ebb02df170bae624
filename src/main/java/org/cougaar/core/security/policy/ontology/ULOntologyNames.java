package org.cougaar.core.security.policy.ontology;

/**
 * Prefixes of the names the society's entities have in the policy framework's directory.
 */
public class ULOntologyNames
{
  /**
   * Prepended to entity names: node NodeA is filed as AgentContainer:NodeA, and domain
   * SocietyDomain as Domain:SocietyDomain.
   */
  public static final String agentContainerPrefix = "AgentContainer:";
  public static final String domainPrefix = "Domain:";
}
