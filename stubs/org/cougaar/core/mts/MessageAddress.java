// Stands in for the agent framework's message address of an agent or node.
package org.cougaar.core.mts;

public class MessageAddress {
  private String _address;

  public MessageAddress(String address) {
    _address = address;
  }

  public String toAddress() {
    return _address;
  }
}
