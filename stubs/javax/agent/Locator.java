// Stands in for the agent-services API's locator: the address a transport delivers to.
package javax.agent;

public interface Locator {
  String getAddress();
}
