// Stands in for the policy framework's guard: the base that holds a node's policies, answers with them, and reaches the directory and transport.
package kaos.policy.guard;

import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.agent.JasBean;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceRoot;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageTransportService;

import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.service.transport.cougaar.CougaarMessageReceiver;
import kaos.core.service.util.cougaar.CougaarLocator;
import kaos.core.util.AttributeMsg;
import kaos.core.util.PolicyMsg;
import kaos.ontology.matching.InstanceClassifierFactory;
import kaos.ontology.repository.ActionInstanceDescription;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.enforcement.Enforcer;
import kaos.policy.enforcement.EnforcerFactory;
import kaos.policy.information.PolicyInformation;

public abstract class KAoSGuard {
  public static final String BOOT_POLICY_TYPE = "BootPolicy";

  public String _id;
  public String _authModality;
  public boolean _dmContacted = false;
  public Policies _policies = new Policies();
  protected KAoSDirectoryService _kaosDirectoryService;
  protected MessageReceiver _messageReceiver;
  private Hashtable _enforcers = new Hashtable();

  public static class Policies {
    public Vector _permanent = new Vector();
    // the current PolicyMsgs by id
    public Hashtable _current = new Hashtable();

    public void addPermanentPolicy(PolicyInformation policy) {
      _permanent.addElement(policy);
    }
  }

  // what the Domain Manager sends a guard
  public static class PolicyUpdateMsg {
    public List _added;
    public List _changed;
    public List _removed;
    public boolean _setPolicies;

    public PolicyUpdateMsg(List added, List changed, List removed, boolean setPolicies) {
      _added = added;
      _changed = changed;
      _removed = removed;
      _setPolicies = setPolicies;
    }
  }

  public boolean initialize(Vector domainNames, KAoSServiceRoot sr, JasBean guardInfo,
                            EnforcerFactory enforcerFactory, Object infrastructureInfo,
                            InstanceClassifierFactory semMatcher,
                            List controlledActorClasses, List controlledActionClasses) {
    _id = guardInfo.get("guardNameKey").toString();
    _kaosDirectoryService = sr.getDirectoryService();
    try {
      _messageReceiver = new CougaarMessageReceiver(this);
      acquireMessageTransportService(sr).bind(
        new CougaarLocator((String) guardInfo.get("kaos.core.locator.cougaar-uic")), _messageReceiver);
    }
    catch (Exception xcp) {
      xcp.printStackTrace();
      return false;
    }
    if (!_dmContacted) {
      updatePolicies(getBootPolicies(BOOT_POLICY_TYPE), new Vector(), new Vector());
    }
    return true;
  }

  public void receiveMessage(TransportMessage msg) {
    if (msg._content instanceof PolicyUpdateMsg) {
      PolicyUpdateMsg update = (PolicyUpdateMsg) msg._content;
      _dmContacted = true;
      writePolicyUpdate(update._added, update._changed, update._removed, update._setPolicies);
    }
  }

  protected void writePolicyUpdate(List addedPolicies, List changedPolicies,
                                   List removedPolicies, boolean setPolicies) {
    if (setPolicies) {
      _policies._current.clear();
    }
    updatePolicies(addedPolicies, changedPolicies, removedPolicies);
  }

  protected void updatePolicies(List addedPolicies, List changedPolicies, List removedPolicies) {
    Vector putPolicies = new Vector(addedPolicies);
    putPolicies.addAll(changedPolicies);
    Iterator it = putPolicies.iterator();
    while (it.hasNext()) {
      PolicyMsg policyMsg = (PolicyMsg) it.next();
      _policies._current.put(policyMsg.getId(), policyMsg);
    }
    it = removedPolicies.iterator();
    while (it.hasNext()) {
      _policies._current.remove(((PolicyMsg) it.next()).getId());
    }
  }

  public boolean registerEnforcer(Enforcer enforcer, String actionType, List subjectIDs) {
    _enforcers.put(actionType, enforcer);
    return true;
  }

  public void deregisterAgent(KAoSAgentDescription agentDescription) {
    _kaosDirectoryService.deregister(agentDescription);
  }

  public Set getAllowableValuesForActionProperty(String propertyName, ActionInstanceDescription actionDesc,
                                                 Set allTargetValues, boolean flag) {
    Vector policies = new Vector(_policies._permanent);
    Iterator it = new Vector(_policies._current.values()).iterator();
    while (it.hasNext()) {
      Iterator attributes = ((PolicyMsg) it.next()).getAttributes().iterator();
      while (attributes.hasNext()) {
        AttributeMsg attribute = (AttributeMsg) attributes.next();
        if (attribute.getName().equals("POLICY_INFORMATION")) {
          policies.addElement(attribute.getValue());
        }
      }
    }
    // the highest priority decides first
    Collections.sort(policies, (a, b) -> ((PolicyInformation) b)._priority - ((PolicyInformation) a)._priority);
    Set allowed = new HashSet();
    it = allTargetValues.iterator();
    while (it.hasNext()) {
      Object value = it.next();
      String modality = _authModality;
      Iterator policyIt = policies.iterator();
      while (policyIt.hasNext()) {
        PolicyInformation policy = (PolicyInformation) policyIt.next();
        Vector instances = (Vector) policy._controls._rangeInstances.get(propertyName);
        if (policy._controls._className.equals(actionDesc._actionClass)
            && instances != null && instances.contains(value)) {
          modality = policy._modality;
          break;
        }
      }
      if (PolicyConcepts.PosAuthorizationPolicy().equals(modality)) {
        allowed.add(value);
      }
    }
    return allowed;
  }

  protected abstract Vector getBootPolicies(String type);

  public abstract MessageTransportService acquireMessageTransportService(ServiceRoot sr) throws Exception;
}
