/*
 * Starts a node's guard in two steps: load builds a NodeGuard that controls communication actions,
 * and start then initializes that guard for the single domain given to the constructor. start
 * passes back the guard's own entity environment, classifier factory and controlled actor and
 * action classes. load must run before start, since start dereferences _nodeGuard, which stays
 * null until load; the brokers and the service root are only held here and handed on.
 */
package safe.guard;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import kaos.core.service.KAoSServiceRoot;
import kaos.ontology.vocabulary.ActionConcepts;

import org.cougaar.core.component.ServiceBroker;

/**
 * The node's start of its guard: load creates the NodeGuard, start initializes it.
 */
public class NodeGuardStarter
{
  String _policyManagerUIC;
  String _domainName;
  ServiceBroker _sb;
  ServiceBroker _rootSb;
  KAoSServiceRoot _serviceRoot;
  /**
   * Null until load; the tests also read it to reach the guard's state.
   */
  NodeGuard _nodeGuard;

  public NodeGuardStarter(String policyManagerUIC,
                          String domainName,
                          ServiceBroker sb,
                          ServiceBroker rootSb,
                          KAoSServiceRoot serviceRoot) {
    _policyManagerUIC = policyManagerUIC;
    _domainName = domainName;
    _sb = sb;
    _rootSb = rootSb;
    _serviceRoot = serviceRoot;
  }

  public void load() {
    List controlledActionClasses = new ArrayList();
    // The only action class this guard is given to control.
    controlledActionClasses.add(ActionConcepts.CommunicationAction());
    _nodeGuard = new NodeGuard(_policyManagerUIC, _domainName, _sb, _rootSb,
                               controlledActionClasses);
  }

  public boolean start() {
    Vector domainNames = new Vector();
    // The domain goes in as a one-element Vector, the form initialize takes for its list of domain
    // names.
    domainNames.addElement(_domainName);
    return _nodeGuard.initialize(domainNames,
                                 _serviceRoot,
                                 _nodeGuard.obtainEntityEnv(),
                                 null,
                                 _sb,
                                 _nodeGuard._nodeGuardInstanceClassifierFactory,
                                 _nodeGuard._myControlledActorClasses,
                                 _nodeGuard._myControlledActionClasses);
  }
}
