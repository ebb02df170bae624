package org.cougaar.core.security.policy.enforcers.match;

import kaos.ontology.matching.InstanceClassifierFactory;

import org.cougaar.core.component.ServiceBroker;

/**
 * The society's instance classifier factory for the policy framework, made on the node's broker.
 */
public class ULInstanceClassifierFactory implements InstanceClassifierFactory
{
  /**
   * The broker argument is not kept.
   */
  public ULInstanceClassifierFactory(ServiceBroker sb) {
  }
}
