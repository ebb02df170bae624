// Stands in for the agent framework's listener for services added to a broker.
package org.cougaar.core.component;

public interface ServiceAvailableListener {
  void serviceAvailable(ServiceAvailableEvent ae);
}
