// Stands in for the agent framework's service that names the node.
package org.cougaar.core.node;

import org.cougaar.core.mts.MessageAddress;

public class NodeIdentificationService {
  private MessageAddress _address;

  public NodeIdentificationService(MessageAddress address) {
    _address = address;
  }

  public MessageAddress getMessageAddress() {
    return _address;
  }
}
