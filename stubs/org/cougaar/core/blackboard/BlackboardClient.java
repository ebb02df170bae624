// Stands in for the agent framework's blackboard client type.
package org.cougaar.core.blackboard;

public interface BlackboardClient {
}
