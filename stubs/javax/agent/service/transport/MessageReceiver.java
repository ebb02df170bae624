// Stands in for the agent-services API's receiver of transport messages.
package javax.agent.service.transport;

import javax.agent.TransportMessage;

public interface MessageReceiver {
  void receiveMessage(TransportMessage msg);
}
