// Stands in for the agent framework's service broker: providers by service class, and listeners told of new services.
package org.cougaar.core.component;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ServiceBroker {
  private Hashtable _providers = new Hashtable();
  private Vector _listeners = new Vector();

  public void addService(Class serviceClass, ServiceProvider provider) {
    // A second provider for a class replaces the first here, whereas Cougaar's broker keeps the
    // first and addService returns false.
    _providers.put(serviceClass, provider);
    Iterator it = new Vector(_listeners).iterator();
    while (it.hasNext()) {
      ((ServiceAvailableListener) it.next()).serviceAvailable(new ServiceAvailableEvent(serviceClass));
    }
  }

  public boolean hasService(Class serviceClass) {
    return _providers.containsKey(serviceClass);
  }

  public Object getService(Object requestor, Class serviceClass, Object revokedListener) {
    ServiceProvider provider = (ServiceProvider) _providers.get(serviceClass);
    return provider == null ? null : provider.getService(this, requestor, serviceClass);
  }

  public void addServiceListener(ServiceAvailableListener listener) {
    _listeners.addElement(listener);
  }
}
