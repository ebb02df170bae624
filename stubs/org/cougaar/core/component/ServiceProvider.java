// Stands in for the agent framework's service provider.
package org.cougaar.core.component;

public interface ServiceProvider {
  Object getService(ServiceBroker sb, Object requestor, Class serviceClass);

  void releaseService(ServiceBroker sb, Object requestor, Class serviceClass, Object service);
}
