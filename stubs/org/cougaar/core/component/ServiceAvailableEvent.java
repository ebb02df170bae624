// Stands in for the agent framework's event of a service added to a broker.
package org.cougaar.core.component;

public class ServiceAvailableEvent {
  private Class _service;

  public ServiceAvailableEvent(Class service) {
    _service = service;
  }

  public Class getService() {
    return _service;
  }
}
