// Stands in for the agent-services transport service: delivers a message on the sender's thread to the receiver bound at its address.
package javax.agent.service.transport;

import java.util.Hashtable;

import javax.agent.Locator;
import javax.agent.TransportMessage;

public class MessageTransportService {
  private Hashtable _receivers;

  MessageTransportService(Hashtable receivers) {
    _receivers = receivers;
  }

  public void bind(Locator locator, MessageReceiver receiver) {
    _receivers.put(locator.getAddress(), receiver);
  }

  public void sendMessage(TransportMessage msg) throws Exception {
    MessageReceiver receiver = (MessageReceiver) _receivers.get(msg._to.getAddress());
    if (receiver == null) {
      throw new Exception("No receiver at " + msg._to.getAddress());
    }
    receiver.receiveMessage(msg);
  }
}
