// Stands in for the agent-services API's transport message: sender, receiver and content.
package javax.agent;

public class TransportMessage {
  public Locator _from;
  public Locator _to;
  public Object _content;

  public TransportMessage(Locator from, Locator to, Object content) {
    _from = from;
    _to = to;
    _content = content;
  }
}
