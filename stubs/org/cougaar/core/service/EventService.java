// Stands in for the agent framework's event service: prints each event to stderr.
package org.cougaar.core.service;

public class EventService {
  public boolean isEventEnabled() {
    return true;
  }

  public void event(String event) {
    System.err.println("EVENT " + event);
  }
}
