// Stands in for the agent node that hosts the guard: it sets up the node's services, loads the guard's starter, then offers the blackboard and starts it.
package org.cougaar.core.node;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import kaos.core.service.KAoSServiceRoot;

import org.cougaar.core.component.ServiceBroker;
import org.cougaar.core.component.ServiceProvider;
import org.cougaar.core.mts.MessageAddress;
import org.cougaar.core.security.services.util.PolicyBootstrapperService;
import org.cougaar.core.service.BlackboardService;
import org.cougaar.core.service.EventService;
import org.cougaar.core.service.LoggingService;

import safe.guard.NodeGuardStarter;

public class Node {
  public ServiceBroker _rootSb = new ServiceBroker();
  public ServiceBroker _sb = new ServiceBroker();
  public KAoSServiceRoot _serviceRoot = new KAoSServiceRoot();
  public BlackboardService _blackboard = new BlackboardService();
  public NodeGuardStarter _starter;

  // a null bootstrapper is offered later, or never
  public Node(String nodeName, String policyManagerName, String domainName, PolicyBootstrapperService pb) {
    offer(_sb, LoggingService.class, new LoggingService());
    offer(_sb, EventService.class, new EventService());
    offer(_sb, NodeIdentificationService.class, new NodeIdentificationService(new MessageAddress(nodeName)));
    if (pb != null) {
      offer(_sb, PolicyBootstrapperService.class, pb);
    }
    _starter = new NodeGuardStarter(policyManagerName, domainName, _sb, _rootSb, _serviceRoot);
    _starter.load();
  }

  public boolean start() {
    offer(_sb, BlackboardService.class, _blackboard);
    return _starter.start();
  }

  public static void offer(ServiceBroker sb, Class serviceClass, final Object service) {
    sb.addService(serviceClass, new ServiceProvider() {
      public Object getService(ServiceBroker sb, Object requestor, Class serviceClass) {
        return service;
      }

      public void releaseService(ServiceBroker sb, Object requestor, Class serviceClass, Object service) {
      }
    });
  }

  // the node's bootstrapper: a default modality, and the boot policies it is given by type
  public static class Bootstrapper implements PolicyBootstrapperService {
    private boolean _defaultModality;
    private Hashtable _bootPolicies;

    public Bootstrapper(boolean defaultModality, Hashtable bootPolicies) {
      _defaultModality = defaultModality;
      _bootPolicies = bootPolicies;
    }

    public boolean getDefaultModality() {
      return _defaultModality;
    }

    public List getBootPolicies(String type) {
      List bootPolicies = (List) _bootPolicies.get(type);
      return bootPolicies == null ? new Vector() : bootPolicies;
    }
  }

  public static void main(String[] args) {
    // Here the node, policy manager and domain names come from positional arguments, whereas a
    // real Cougaar node takes its name from configuration such as the org.cougaar.node.name system
    // property.
    new Node(args[0], args[1], args[2], new Bootstrapper(true, new Hashtable())).start();
  }
}
