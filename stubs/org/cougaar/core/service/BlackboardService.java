// Stands in for the agent framework's blackboard: the node's published objects, in memory.
package org.cougaar.core.service;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import org.cougaar.util.UnaryPredicate;

public class BlackboardService {
  private Vector _objects = new Vector();
  private ReentrantLock _transaction = new ReentrantLock();

  public void openTransaction() {
    _transaction.lock();
  }

  public void closeTransaction() {
    _transaction.unlock();
  }

  /**
   * This does the same as closeTransaction here, since this stub keeps no subscription changes for
   * either call to reset.
   */
  public void closeTransactionDontReset() {
    _transaction.unlock();
  }

  public Collection query(UnaryPredicate predicate) {
    Vector matches = new Vector();
    Iterator it = new Vector(_objects).iterator();
    while (it.hasNext()) {
      Object o = it.next();
      if (predicate.execute(o)) {
        matches.addElement(o);
      }
    }
    return matches;
  }

  public void publishAdd(Object o) {
    _objects.addElement(o);
  }

  public void publishRemove(Object o) {
    _objects.removeElement(o);
  }
}
