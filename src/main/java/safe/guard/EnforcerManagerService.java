/*
 * Interface through which enforcers register with the node's guard for one action type and a list
 * of subjects, and ask which of a set of candidate values the guard's policies allow for one
 * property of an action.
 */
package safe.guard;

import java.util.List;
import java.util.Set;

import kaos.ontology.repository.ActionInstanceDescription;
import kaos.policy.enforcement.Enforcer;

/**
 * The service a node's guard offers to enforcers.
 */
public interface EnforcerManagerService
{
  boolean registerEnforcer(Enforcer enforcer, String actionType, List subjectIDs);

  /**
   * The result is drawn from allTargetValues: with hasDestination, candidates AgentB and AgentC,
   * and a policy forbidding AgentB, only AgentC comes back.
   */
  Set getAllowableValuesForActionSingleTim(String propertyName,
                                           ActionInstanceDescription actionDesc,
                                           Set allTargetValues);
}
