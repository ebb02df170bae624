// Stands in for the agent-services API's root of services.
package javax.agent.service;

import javax.agent.service.transport.TransportSystem;

public interface ServiceRoot {
  TransportSystem getTransportSystem();
}
