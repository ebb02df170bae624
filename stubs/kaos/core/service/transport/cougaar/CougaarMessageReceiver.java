// Stands in for the policy framework's receiver of a guard: hands each message to the guard, then runs what it queued.
package kaos.core.service.transport.cougaar;

import java.util.Vector;

import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageReceiver;

import kaos.policy.guard.KAoSGuard;

public class CougaarMessageReceiver implements MessageReceiver {
  private KAoSGuard _guard;
  private Vector _runnables = new Vector();

  public CougaarMessageReceiver(KAoSGuard guard) {
    _guard = guard;
  }

  public void addMessageReceivedRunnable(Runnable runnable) {
    _runnables.addElement(runnable);
  }

  public void receiveMessage(TransportMessage msg) {
    _guard.receiveMessage(msg);
    while (!_runnables.isEmpty()) {
      ((Runnable) _runnables.remove(0)).run();
    }
  }
}
