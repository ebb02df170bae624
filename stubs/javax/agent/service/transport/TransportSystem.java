// Stands in for the agent-services transport system: the receivers bound by address, shared by its transport services.
package javax.agent.service.transport;

import java.util.Hashtable;

import javax.agent.Locator;

public class TransportSystem {
  private Hashtable _receivers = new Hashtable();

  public MessageTransportService getMessageTransportService(Locator locator) {
    return new MessageTransportService(_receivers);
  }
}
