// Stands in for the agent framework's predicate for blackboard queries.
package org.cougaar.util;

public interface UnaryPredicate {
  boolean execute(Object o);
}
