/*
 * Acts as the KAoS policy guard for one Cougaar node: it gathers node services, sets up the
 * default authorization modality and publishes itself as the EnforcerManagerService. Enforcers
 * register through registerEnforcer, which turns each agent enforcer into a directory description
 * that registerAgent either sends at once or queues until initialize has registered the node
 * container. Policy updates pass through writePolicyUpdate, which hands them to writeUpdateToBB to
 * mirror on the blackboard, either after the message-receiving thread finishes or on a fresh
 * thread. Policies already on the blackboard are read into _rehydratedPolicies and applied during
 * initialize.
 */
package safe.guard;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.agent.JasBean;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceRoot;
import javax.agent.service.transport.MessageTransportService;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.directory.DefaultKAoSAgentContainerDescription;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.transport.cougaar.CougaarMessageReceiver;
import kaos.core.service.util.cougaar.CougaarLocator;
import kaos.core.util.AttributeMsg;
import kaos.core.util.PolicyMsg;
import kaos.core.util.UniqueIdentifier;
import kaos.core.util.VMIDGenerator;
import kaos.kpat.applet.JTPListCellRenderer;
import kaos.ontology.matching.InstanceClassifierFactory;
import kaos.ontology.repository.ActionInstanceDescription;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.enforcement.Enforcer;
import kaos.policy.enforcement.EnforcerFactory;
import kaos.policy.guard.GuardRetriever;
import kaos.policy.guard.KAoSGuard;
import kaos.policy.information.KAoSProperty;
import kaos.policy.information.PolicyInformation;
import kaos.policy.information.PolicyInformationManager;
import kaos.policy.util.KAoSPolicyBuilderImpl;

import org.cougaar.core.blackboard.BlackboardClient;
import org.cougaar.core.component.ServiceAvailableEvent;
import org.cougaar.core.component.ServiceAvailableListener;
import org.cougaar.core.component.ServiceBroker;
import org.cougaar.core.component.ServiceProvider;
import org.cougaar.core.node.NodeIdentificationService;
import org.cougaar.core.security.policy.enforcers.match.ULInstanceClassifierFactory;
import org.cougaar.core.security.policy.ontology.ULOntologyNames;
import org.cougaar.core.security.services.util.PolicyBootstrapperService;
import org.cougaar.core.service.BlackboardService;
import org.cougaar.core.service.EventService;
import org.cougaar.core.service.LoggingService;
import org.cougaar.util.UnaryPredicate;

import ri.JasBeanImpl;
import ri.acr.AcrAgentName;

import safe.enforcer.AgentEnforcer;
import safe.enforcer.NodeEnforcer;
import safe.ontology.UltralogActorConcepts;
import safe.test.TestPolicyBootstrapper;
import safe.util.BootPolicyMsg;
import safe.util.TransactionLock;

/**
 * KAoS guard for a Cougaar node
 */
public class NodeGuard extends KAoSGuard implements EnforcerManagerService, BlackboardClient 
{
   // List of classes of actors who are controlled by the guard
   List _myControlledActorClasses;

   // List of classes of actions which are controlled by the guard
   List _myControlledActionClasses;

   // has the node been registered with the directory service;
   // until then agent registrations are queued
   protected boolean       _nodeRegistered = false;

   // my id: the node name with a 'Guard' suffix
   private String _myId;

   // cougaar node name
   String _nodeId;

   // name of the host on which we're running
   String _hostname;

   // my internet address
   String _hostAddress;

   // the unique identifier generator id
   String _vmId;

   // agent descriptions queued until the node is registered
   private Vector _agentDescriptions = new Vector();

   /**
    * Name of the policy manager; used as the destination in the permanent policies and as the
    * dmLocator and dmNickname in the guard's JasBean.
    */
   private String _policyManagerUIC;

   /**
    * Agent descriptions registered through this guard; the test dialog searches this list when
    * deregistering.
    */
   Vector  _registeredEntities = new Vector();

   /**
    * Bare domain name; every use prefixes it with ULOntologyNames.domainPrefix.
    */
   String _domainName;

   /**
    * Stays null until a PolicyBootstrapperService is found or a test bootstrapper is built;
    * getBootPolicies requires it to be set.
    */
   private PolicyBootstrapperService _pb;

   /**
    * The node-level broker handed to the constructor; every service lookup goes through it.
    */
   ServiceBroker _sb;
   /**
    * Null until the BlackboardService is available, either at construction or later through
    * BlackboardAvailableListener.
    */
   BlackboardService _blackboardService;
   private LoggingService _log;
   /**
    * Caches boot policy vectors by policy type, so the bootstrapper is asked only once per type.
    */
   private Hashtable _bootPolicies = new Hashtable();
   /**
    * May be null; each use first checks for null and for isEventEnabled.
    */
   private EventService _eventService;
   
   /**
    * Stays null in test mode, where no instance classifier factory is installed.
    */
   InstanceClassifierFactory _nodeGuardInstanceClassifierFactory;
   
   // synchronize on this to wait for BlackboardService to be ready
   String _blackboardReadySynchronizer = new String("blackboardReady");
   // true, if BlackboardService is available and we can write
   boolean _blackboardReady = false;

   // lets writeUpdateToBB skip opening and closing a transaction
   // when one is already open
   TransactionLock _transactionLock = new TransactionLock();

   // the thread currently in receiveMessage; policy updates issued on it
   // are handed to the message receiver to be written afterwards
   private Thread _receiveThread = null;

   Vector _policyUpdateQueue = new Vector();
  // policies found on the blackboard at startup; none until the blackboard comes
  private volatile Vector _rehydratedPolicies = new Vector();
  /**
   * Shared model behind the test dialog's combo box; registerEnforcer and the dialog's Register
   * button both append to it.
   */
  DefaultComboBoxModel _comboBoxModel = new DefaultComboBoxModel();
  
  // used to synchronize access to registerAgent
  private String _registerAgentSync = "registerAgentSync";
   
   // used to check whether an object published on the blackboard is a PolicyMsg
   private UnaryPredicate _policyMsgPredicate =
     new UnaryPredicate()
     {
       // Matches any object on the blackboard that is a PolicyMsg, whatever its type or id.
       public boolean execute(Object o)
       {
         return (o instanceof PolicyMsg);
       }
     };

  private static final String NAI_POLICY_OBJECT = "POLICY_OBJECT";

  /**
   * Setup order matters: _policyManagerUIC is stored before createPermanentPolicies uses it, and
   * _nodeId must be known before _myId is built. A missing LoggingService or
   * NodeIdentificationService throws NullPointerException, while a missing EventService is only
   * logged. The guard is published to both brokers and to GuardRetriever before the bootstrapper
   * and blackboard are looked up. Either service may arrive later through a listener.
   */
  public NodeGuard(String policyManagerUIC,
			  String domainName,
			  ServiceBroker mySb, 
			  ServiceBroker rootSb,
			  List controlledActionClasses)
  {
	// now, which classes of Actors and Actions do we control?
	_myControlledActionClasses = controlledActionClasses;

	// Persons, agents and Ultralog plugins are always the controlled actor classes; only the
	// action classes come from the caller.
	_myControlledActorClasses = new ArrayList();
	_myControlledActorClasses.add(ActorConcepts.Person());
	_myControlledActorClasses.add(ActorConcepts.Agent());
	_myControlledActorClasses.add(UltralogActorConcepts.UltralogPlugins());
	_policyManagerUIC = policyManagerUIC;

	_domainName = domainName;
	_sb = mySb;
	_log = (LoggingService)
	  _sb.getService(this, LoggingService.class, null);
	if (_log == null) {
	  throw new NullPointerException("LoggingService");
	}
	_eventService = 
	  (EventService) 
	     _sb.getService(this, EventService.class, null);
	if (_eventService == null) {
	  if (_log.isErrorEnabled()) {
		_log.error("Unable to get EventService");
	  }
	}

	// Reads the system property as a boolean; anything other than "true" (ignoring case),
	// including an unset property, leaves the permanent policies uncreated.
	boolean createPolicies = Boolean.valueOf(
	  System.getProperty("safe.guard.NodeGuard.createPolicies")).booleanValue();
	if (createPolicies) {
	  createPermanentPolicies();
	}

	// outside test mode, use the Ultralog instance classifier factory
	
	boolean testMode = Boolean.getBoolean("safe.guard.NodeGuard.test");

	if (!testMode) {
	  // Assigning the static KAoSProperty field makes this factory the one used process-wide, not
	  // just by this guard.
	  _nodeGuardInstanceClassifierFactory = new ULInstanceClassifierFactory(_sb);
	  KAoSProperty.myInstanceClassifierFactory = 
		_nodeGuardInstanceClassifierFactory;
	}

	// get the node identification service
	NodeIdentificationService nodeIdService = 
	  (NodeIdentificationService) _sb.getService(this, NodeIdentificationService.class, null);
	// can we really go on?
	if (nodeIdService == null) {
	  if (_log.isFatalEnabled()) {
		_log.fatal("NodeIdentificationService == null");
	  }
	  throw new NullPointerException("NodeIdentificationService");
	}
	// node name, used when registering the node and its agents
	_nodeId = nodeIdService.getMessageAddress().toAddress();

	// our guard id
	_myId = _nodeId + "Guard";

	// try to get the host name and address
	try
	{
	  // If this lookup fails, _hostname and _hostAddress stay null and are passed as null into
	  // every agent and container description.
	  InetAddress address = InetAddress.getLocalHost();
	  _hostname = address.getHostName();
	  _hostAddress = address.getHostAddress();
	}
	catch (Exception xcp)
	{
	  if (_log.isErrorEnabled())
	  {
		_log.error("Error getting host info", xcp);
	  }
	}

	// get the vmId
	_vmId = VMIDGenerator.getInstance().vmID();

	// add the EnforcerManagerService
	ServiceProvider sp = new EnforcerManagerServiceProvider();
	// The same provider goes into both the node broker and the root broker, so enforcers can
	// obtain this guard from either one.
	_sb.addService(EnforcerManagerService.class, sp);
	rootSb.addService(EnforcerManagerService.class, sp);

	if (_log.isDebugEnabled()) {
	  _log.debug("Added EnforcerManagerService to service brokers");
	}

	// make this guard available through the GuardRetriever
	GuardRetriever.setGuard(this);

	if (_log.isDebugEnabled()) {
	  _log.debug("Set GuardRetreiver");
	}

	if (testMode) {
	  if (_log.isInfoEnabled()) {
		_log.info("Using TestPolicyBootstrapper");
	  }
	  _pb = new TestPolicyBootstrapper(_sb);
	  // A true default modality maps to positive authorization, meaning actions are permitted
	  // unless a policy forbids them; false maps to negative authorization.
	  if (_pb.getDefaultModality())
		_authModality = PolicyConcepts.PosAuthorizationPolicy();
	  else
		_authModality = PolicyConcepts.NegAuthorizationPolicy();
	}
	else {
	  if (_sb.hasService(PolicyBootstrapperService.class)) {
		// use PolicyBootstrapperService to determine our _authModality
		Object pb = _sb.getService(this, PolicyBootstrapperService.class, null);
		if (pb instanceof PolicyBootstrapperService) {
		  if (_log.isDebugEnabled()) {
			_log.debug("PolicyBootstrapperService is available initially");
		  }
		  _pb = (PolicyBootstrapperService) pb;
		}
		// The bootstrapper's default is applied only if the inherited _dmContacted flag is still
		// false, so it never overrides a modality already set after contact.
		if (!_dmContacted) {
		  if (_pb != null) {
			if (_pb.getDefaultModality())
			  _authModality = PolicyConcepts.PosAuthorizationPolicy();
			else
			  _authModality = PolicyConcepts.NegAuthorizationPolicy();
		  }
		}
	  }
	  else {
		// Without the service now, PBSAvailableListener fills in _pb and the modality once the
		// service appears.
		_sb.addServiceListener(new PBSAvailableListener());
	  }
	}

	if (_sb.hasService(BlackboardService.class)) {
	  _blackboardService = (BlackboardService)
		_sb.getService(this, BlackboardService.class, null);
	  if (_log.isDebugEnabled()) {
		_log.debug("BlackboardService is available initially");
	  }
	  _blackboardReady = true;
	  new Thread("NAIPolicyFinder") {
		public void run() {
		  try {
			// read the policies already on the blackboard
			_blackboardService.openTransaction();
			// This runs on the constructor's thread, so _rehydratedPolicies is filled before
			// initialize reads it.
			_rehydratedPolicies = new Vector(_blackboardService.query(_policyMsgPredicate));
			_blackboardService.closeTransaction();
			synchronized (_blackboardReadySynchronizer) {
                            _blackboardReady = true;
			}

		  }
		  catch (Exception ex) {
			// A failure here is only logged, so _rehydratedPolicies may stay empty and initialize
			// then applies no rehydrated policies.
			if (_log.isErrorEnabled()) {
			  _log.error(".initialize:Exception getting NAI policy from blackboard ",
						 ex);
			}
		  }
		}
	  }.run();
	}
	else {
	  // BlackboardAvailableListener later stores the service, reads the rehydrated policies and
	  // sets _blackboardReady.
	  _sb.addServiceListener(new BlackboardAvailableListener());
	}

	if (Boolean.getBoolean("safe.guard.NodeGuard.testRegistration")) {
	  AgentRegistrationDialog dlg = new AgentRegistrationDialog(this);
	  // Opens a Swing dialog for registering and deregistering agents by hand; only shown when
	  // that system property is true.
	  dlg.show();
	}

  }

  /**
   * Returns false either when the superclass refuses the enforcer or when an AgentEnforcer has no
   * agent id; in that second case the superclass has already accepted it. For an AgentEnforcer,
   * the description names the agent, places it in this node's container and domain, and carries
   * this guard's id, VM id and host details. registerAgent then sends it to the directory or
   * queues it.
   */
  public boolean 
	registerEnforcer(Enforcer enforcer,
					 String actionType,
					 List subjectIDs)
  {

	if (_log.isDebugEnabled()) {
	  _log.debug(".registerEnforcer:calling register enforcer for action type " +
		actionType);
	}

	if (super.registerEnforcer(enforcer, actionType, subjectIDs)) {
	  if (enforcer instanceof AgentEnforcer) {
		AgentEnforcer agentEnforcer = (AgentEnforcer) enforcer;
		String agentId = agentEnforcer.getAgentId();

		if (agentId == null) {
		  if (_log.isErrorEnabled()) {
			_log.error("AgentEnforcer agentId == null!");
		  }
		  return false;
		}
							 
		String agentName = agentEnforcer.getAgentName();
		// register that agent
		DefaultKAoSAgentDescription agentDescription = 
		  new DefaultKAoSAgentDescription();
		agentDescription.setEntityNameAsString(agentId);
		agentDescription.setAgentNickname(agentName);
		agentDescription.setAgentContainer(
		  ULOntologyNames.agentContainerPrefix + _nodeId);
		agentDescription.addDomainName(ULOntologyNames.domainPrefix + _domainName);
		agentDescription.addGuardID(_id);
		agentDescription.setSupportsConversations(false);
		agentDescription.setExecutionEnv(_vmId);
		agentDescription.setHostAddress(_hostAddress);
		agentDescription.setHostName(_hostname);
		registerAgent(agentDescription);

		// Recorded both for deregistration lookup and for display in the test dialog's combo box.
		_registeredEntities.addElement(agentDescription);
		_comboBoxModel.addElement(agentDescription);
	  }
	  else if (enforcer instanceof NodeEnforcer) {
		// the node itself is registered in initialize
	  }
	  if (_eventService != null && _eventService.isEventEnabled()) {
		_eventService.event("Guard::Enforcer for action type " + 
		  actionType + " registered");
	  }
	  return true;
	}
	else {
	  return false;
	}
  }

  /**
   * On the first request for a type, each bootstrapper policy is wrapped in a BootPolicyMsg. One
   * that already carries a POLICY_INFORMATION attribute is kept as is. Any other is rebuilt with a
   * newly generated UID and the same name, description, type, administrator, subjects, in-force
   * flag and attributes. Requires _pb to be set. An empty list from the bootstrapper yields an
   * empty cached vector.
   */
  protected Vector getBootPolicies(String type) {
	Vector bootPolicies = (Vector) _bootPolicies.get(type);
	if (bootPolicies == null) {
	  List bootPolicyList = _pb.getBootPolicies(type);
	  bootPolicies = new Vector(bootPolicyList.size());
	  Iterator policiesIt = bootPolicyList.iterator();
	  while (policiesIt.hasNext()) {
		BootPolicyMsg policyMsg = 
		  new BootPolicyMsg((PolicyMsg) policiesIt.next());
		if (_log.isDebugEnabled()) {
		  _log.debug(".getBootPolicies: examining boot policy msg " + policyMsg);
		}
		Iterator attributesIt = policyMsg.getAttributes().iterator();
		boolean fixPolicy = true;
		while (attributesIt.hasNext()) {
		  AttributeMsg attrib = (AttributeMsg) attributesIt.next();
		  if (attrib.getName().equals("POLICY_INFORMATION")) {
			bootPolicies.addElement(policyMsg);
			fixPolicy = false;
			break;
		  }
		}
		if (fixPolicy) {
		  if (_log.isDebugEnabled()) {
			_log.debug(".getBootPolicies: not subject listed Content");
		  }
		  // The rebuilt message keeps everything except the id, which is replaced by a fresh UID.
		  BootPolicyMsg fixedPolicyMsg = 
			new BootPolicyMsg(UniqueIdentifier.GenerateUID(),
							  policyMsg.getName(),
							  policyMsg.getDescription(),
							  policyMsg.getType(),
							  policyMsg.getAdministrator(),
							  policyMsg.getSubjects(),
							  policyMsg.isInForce());
		  Iterator it = policyMsg.getAttributes().iterator();
		  while (it.hasNext()) {
			AttributeMsg attribMsg = (AttributeMsg) it.next();
			fixedPolicyMsg.setAttribute(attribMsg);
		  }
		  bootPolicies.addElement(fixedPolicyMsg);
		}
	  }
	  // Later calls for the same type return this same Vector instance, not a copy.
	  _bootPolicies.put(type, bootPolicies);
	}
	return bootPolicies;
  }

  /** update the guard's policy and overwrite what's on the blackboard.
   */
  protected void writePolicyUpdate(List addedPolicies,
								   List changedPolicies,
								   List removedPolicies,
								   boolean setPolicies) 
  {
	// A null addedPolicies skips both the guard's own update and the blackboard write.
	if (addedPolicies != null) {
	  if (_log.isDebugEnabled()) {
		_log.debug("calling KAoSGuard.writePolicyUpdate");
	  }
	  super.writePolicyUpdate(addedPolicies,
							  changedPolicies,
							  removedPolicies,
							  setPolicies);
	}
	else {
	  if (_log.isDebugEnabled()) {
		_log.debug("addedPolicies = null");
	  }
	  return;
	}

	// add the policies to the blackboard
	PolicyUpdate update = new PolicyUpdate(addedPolicies, changedPolicies,
										   removedPolicies, setPolicies);
	// _receiveThread is set only while receiveMessage runs, so this matches only updates triggered
	// by an incoming message on that thread.
	if (Thread.currentThread() == _receiveThread) {
	  // we have to wait for the Cougaar Message receiving thread to
	  // finish before we can start writing the policy update to the Blackboard
	  ((CougaarMessageReceiver) _messageReceiver).
		addMessageReceivedRunnable(new WritePolicyUpdateToBBRunnable(update));
	}
	else {
	  // not on the receiving thread, so write the update from a new thread
	  new Thread("WritePolicyUpdateToBBThread") {
		public void run() {
		  writeUpdateToBB(update);
		}
	  }.start();
	}
  }

  /**
   * Brings the blackboard's PolicyMsg set in line with one update, inside a single transaction,
   * while holding _transactionLock. With _setPolicies false, existing messages are indexed by id:
   * added ones already present are skipped, and changed or removed ones replace or drop the stored
   * message. With _setPolicies true, every existing message is removed first and the id table
   * stays empty, so all added ones are published and each changed or removed one logs an error.
   * Example: blackboard holds A and B, update adds B and C and changes A, with _setPolicies false;
   * C is published, B is skipped, and old A is swapped for new A. Expects all three lists to be
   * non-null.
   */
  final void writeUpdateToBB(PolicyUpdate update) {

	synchronized (_transactionLock) {
	  // only open a transaction if none is open yet
	  if (!_transactionLock._isTransactionOpen) {
		_blackboardService.openTransaction();
	  }
	  Collection allPolicies = 
		_blackboardService.query(_policyMsgPredicate);
	  Hashtable policyTable = new Hashtable();
	  Iterator policyIt = allPolicies.iterator();
	  if (update._setPolicies) {
		// remove them all
		while (policyIt.hasNext()) {
		  _blackboardService.publishRemove(policyIt.next());
		}
	  }
	  else {
		while (policyIt.hasNext()) {
		  PolicyMsg policyMsg = (PolicyMsg) policyIt.next();
		  policyTable.put(policyMsg.getId(), policyMsg);
		}
	  }
	  // add the ones that are new
	  Iterator it = update._addedPolicies.iterator();
	  while (it.hasNext()) {
		PolicyMsg policyMsg = (PolicyMsg) it.next();
		if (!policyTable.containsKey(policyMsg.getId())) {
		  _blackboardService.publishAdd(policyMsg);
		}
	  }

	  // add the ones that are modified
	  // remove the old ones
	  it = update._changedPolicies.iterator();
	  while (it.hasNext()) {
		PolicyMsg policyMsg = (PolicyMsg) it.next();
		PolicyMsg existing = (PolicyMsg)
		  policyTable.get(policyMsg.getId());
		if (existing != null) {
		  _blackboardService.publishRemove(existing);
		}
		else {
		  if (_log.isErrorEnabled()) {
			_log.error("writePolicyUpdate: changed policy is not on blackboard!");
		  }
		}
		// A changed policy is published even when no earlier version was found.
		_blackboardService.publishAdd(policyMsg);
	  }

	  // remove the ones that are removed
	  it = update._removedPolicies.iterator();
	  while (it.hasNext()) {
		PolicyMsg policyMsg = (PolicyMsg) it.next();
		PolicyMsg existing = (PolicyMsg)
		  policyTable.get(policyMsg.getId());
		if (existing != null) {
		  _blackboardService.publishRemove(existing);
		}
		else {
		  if (_log.isErrorEnabled()) {
			_log.error("writePolicyUpdate: removed policy is not on blackboard!");
		  }
		}
	  }
	  if (!_transactionLock._isTransactionOpen) {
		// Closes only a transaction opened here, without resetting, so an enclosing caller's open
		// transaction is left intact.
		_blackboardService.closeTransactionDontReset();
	  }
	}
  }
	
  public MessageTransportService acquireMessageTransportService(ServiceRoot sr)
	throws Exception
  {
	// Obtains the transport service by passing a Cougaar locator with no arguments to the service
	// root's transport system.
	return sr.getTransportSystem().getMessageTransportService(new CougaarLocator());
  }
   
  // create JasBean from Guard information
  final JasBean obtainEntityEnv() {
	// the guard's name is our node with a 'Guard' appended
	JasBeanImpl jasBean = new JasBeanImpl();
	// The guard's locator UIC is _myId, the node name with "Guard" appended; guardNameKey is built
	// from the same string.
	jasBean.set("kaos.core.locator.cougaar-uic", _myId);
	jasBean.set("dmLocator",
	  new CougaarLocator(_policyManagerUIC));
	jasBean.set("dmNickname", _policyManagerUIC);
	jasBean.set("guardNameKey",
	  new AcrAgentName(_nodeId + "Guard"));
	return jasBean;
  }

  public String getBlackboardClientName() {
	// Class.toString adds a "class " prefix to the fully qualified class name.
	return NodeGuard.class.toString();
  }

  public long currentTimeMillis() {
	return System.currentTimeMillis();
  }

  public boolean triggerEvent(Object event) {
	// Always reports that the event was not handled.
	return false;
  }

  /**
   * Applies any rehydrated policies as additions before the superclass initializes. It then
   * registers this node's agent container with the directory and flushes any queued agents.
   * Returns true only if the superclass succeeds and the container registration does not throw.
   * _nodeRegistered is set only after the container is registered, so agents queued before then
   * are sent only once their container exists.
   */
  public boolean initialize(Vector domainNames,
							KAoSServiceRoot sr,
							JasBean guardInfo,
							EnforcerFactory enforcerFactory,
							Object infrastructureInfo,
							InstanceClassifierFactory semMatcher,
							List controlledActorClasses,
							List controlledActionClasses) {

	if (_log.isInfoEnabled()) {
	  // _rehydratedPolicies is empty here if the blackboard has not come yet.
	  _log.info("initialize: found " + _rehydratedPolicies.size() +
				" rehydrated policies");
	}

	// With null added policies, writePolicyUpdate only logs and returns, so this call writes
	// nothing.
	writePolicyUpdate(null, null, null, false);

	if (_rehydratedPolicies.size() > 0) {
	  updatePolicies(_rehydratedPolicies, new Vector(), new Vector());
	}
	if(super.initialize(domainNames, sr, guardInfo, enforcerFactory, infrastructureInfo,
						semMatcher, controlledActorClasses, controlledActionClasses)) {

	  try {

		// register the Node's container with the directory service, so that
		// agents can be registered under it
		DefaultKAoSAgentContainerDescription containerInfo =
		  new DefaultKAoSAgentContainerDescription();
		containerInfo.setEntityNameAsString(ULOntologyNames.agentContainerPrefix +
											_nodeId);
		containerInfo.setExecutionEnv(_vmId);
		containerInfo.setHostAddress(_hostAddress);
		containerInfo.setHostName(_hostname);
		containerInfo.addGuardID(_id);
		containerInfo.addDomainName(ULOntologyNames.domainPrefix + _domainName);

		_kaosDirectoryService.register(containerInfo);

		_nodeRegistered = true;
		// it's possible that we got some agent's already, so we try to register
		// them here, given that we've registered the Node
		registerAgent((DefaultKAoSAgentDescription) null);
		return true;
	  }
	  catch (Exception xcp) {
		if (_log.isErrorEnabled()) {
		  _log.error("Error registering node " + _nodeId, xcp);
		}
	  }
	}
	else {
	  if (_log.isErrorEnabled()) {
		_log.error("super.initialize failed");
	  }
	}
	return false;
  }

  /** register the agent with the directory service, or queue it up if the node has
   * not yet been registered.
   */
  protected void registerAgent(KAoSAgentDescription agentDesc) {
	registerAgent((DefaultKAoSAgentDescription) agentDesc);
  }

  /**
   * Synchronizing on _registerAgentSync keeps the _nodeRegistered check and the queue flush
   * consistent with concurrent callers. Once the node is registered, queued descriptions are sent
   * first, oldest first, then the given one. A failed directory registration is logged and the
   * entry is still dropped from the queue, so it is not retried. Before registration the
   * description is only queued.
   */
  protected void registerAgent(DefaultKAoSAgentDescription agentDescription) {
	synchronized (_registerAgentSync) {
	  if (_nodeRegistered) {
		// empty out the agentDescriptions vector
		while (_agentDescriptions.size() > 0) {
		  DefaultKAoSAgentDescription ad = (DefaultKAoSAgentDescription)
			_agentDescriptions.elementAt(0);
		  // update the guard IDs
		  List guardIDs = ad.getGuardIDs();
		  // Expects at least one guard ID. A null first entry is removed and the current _id is
		  // appended in its place.
		  if (guardIDs.get(0) == null) {
			guardIDs.remove(0);
			guardIDs.add(_id);
		  }
		  try {
			_kaosDirectoryService.register(ad);
			if (_eventService != null && _eventService.isEventEnabled()) {
			  _eventService.event("Guard::registered Agent (" + 
				ad.getEntityNameAsString() + ") with Domain Manager");
			}
		  }
		  catch (Exception xcp) {
			if (_log.isErrorEnabled()) {
			  _log.error("Error registering agent " + ad.getEntityNameAsString(), xcp);
			}
		  }
		  _agentDescriptions.removeElementAt(0);
		}
		if (agentDescription != null) {
		  // update the guard IDs
		  List guardIDs = agentDescription.getGuardIDs();
		  if (guardIDs.get(0) == null) {
			guardIDs.remove(0);
			guardIDs.add(_id);
		  }

		  try {
			_kaosDirectoryService.register(agentDescription);
			if (_eventService != null && _eventService.isEventEnabled()) {
			  _eventService.event("Guard::registered Agent (" + 
				agentDescription.getEntityNameAsString() + ") with Domain Manager");
			}
		  }
		  catch (Exception xcp) {
			if (_log.isErrorEnabled()) {
			  _log.error("Error registering agent " + agentDescription.getEntityNameAsString(), xcp);
			}
		  }
		}
	  }
	  else {
		_agentDescriptions.addElement(agentDescription);
	  }
	}
  }

  /**
   * Records the current thread so that policy updates raised while the superclass handles this
   * message are deferred to the message receiver rather than written at once.
   */
  public void receiveMessage(TransportMessage msg) {
	_receiveThread = Thread.currentThread();
	super.receiveMessage(msg);
	_receiveThread = null;
  }

  public Set getAllowableValuesForActionSingleTim(String propertyName,
												  ActionInstanceDescription actionDesc,
												  Set allTargetValues)
  {
	// Delegates to the inherited property lookup with the final flag fixed to false.
	return getAllowableValuesForActionProperty(propertyName,
											   actionDesc,
											   allTargetValues,
											   false);
  }

  // permanent policies allowing communication between agents and the policy manager
  private void createPermanentPolicies() {
    // Builds two positive authorization policies at priority 2: one allows any agent to
    // communicate with the policy manager, the other allows the policy manager to communicate with
    // any agent. Each gets a fresh "#policy-" id and is added as permanent. Any failure prints the
    // stack trace and skips the rest, so the second policy may be missing if the first fails.
    try {

      KAoSPolicyBuilderImpl dpb = new KAoSPolicyBuilderImpl();
      
      dpb.setPolicyIDAndModalityType("#policy-" + UniqueIdentifier.GenerateUID(), 
	PolicyConcepts.PosAuthorizationPolicy());
      dpb.setPolicyName("GuardToDMComm");
      dpb.setPriority(2);
      KAoSClassBuilderImpl controls = new KAoSClassBuilderImpl(ActionConcepts.CommunicationAction());
      controls.setPropertyRangeClass(ActionConcepts.performedBy(), ActorConcepts.Agent());
      controls.addPropertyRangeInstance(ActionConcepts.hasDestination(), _policyManagerUIC);
      dpb.setControlsActionClass(controls);
      PolicyInformation pi = 
	PolicyInformationManager.readPolicyFromBuilder(dpb);
      _policies.addPermanentPolicy(pi);

      dpb = new KAoSPolicyBuilderImpl();
      dpb.setPolicyIDAndModalityType("#policy-" + UniqueIdentifier.GenerateUID(), 
	PolicyConcepts.PosAuthorizationPolicy());
      dpb.setPolicyName("DMtoGuardComm");
      dpb.setPriority(2);
      controls = new KAoSClassBuilderImpl(ActionConcepts.CommunicationAction());
      controls.addPropertyRangeInstance(ActionConcepts.performedBy(), _policyManagerUIC);
      controls.setPropertyRangeClass(ActionConcepts.hasDestination(), ActorConcepts.Agent());
      dpb.setControlsActionClass(controls);
      pi = 
	PolicyInformationManager.readPolicyFromBuilder(dpb);
      _policies.addPermanentPolicy(pi);
	    }
	    catch (Exception xcp) {
	      xcp.printStackTrace();
	    }
  }
  
  /**
   * Holds one batch of policy changes between writePolicyUpdate and writeUpdateToBB; the lists are
   * stored as given, not copied here.
   */
  class PolicyUpdate {
	public List _addedPolicies;
	public List _changedPolicies;
	public List _removedPolicies;
	public boolean _setPolicies;
	
	public PolicyUpdate(List addedPolicies, List changedPolicies, 
	  List removedPolicies, boolean setPolicies) 
	{
	  _addedPolicies = addedPolicies;
	  _changedPolicies = changedPolicies;
	  _removedPolicies = removedPolicies;
	  _setPolicies = setPolicies;
	}
    /**
     * Leaves out the _setPolicies flag.
     */
    public String toString() {
	  return "Added policies: " + _addedPolicies + "\n" +
		"Changed policies: " + _changedPolicies + "\n" +
		"Removed policies: " + _removedPolicies;
	}
  }

  /**
   * Lets the message receiver run the blackboard write after the receiving thread has finished
   * with the current message.
   */
  private class WritePolicyUpdateToBBRunnable implements Runnable {
	private PolicyUpdate  _update;
	public WritePolicyUpdateToBBRunnable(PolicyUpdate update) {
	  _update = update;
	}
	public void run() {
	  writeUpdateToBB(_update);
	}
  }

  /**
   * A test window with two stacked panels: one deregisters an agent picked from the guard's combo
   * box, the other registers an agent by typed ID. The dialog reads and changes the guard's fields
   * directly.
   */
  static class AgentRegistrationDialog extends JDialog {
	JComboBox _deregBox;
	JTextField _regFld;
	final NodeGuard nodeGuard;

	public AgentRegistrationDialog(NodeGuard nodeGuard) {
	  this.nodeGuard = nodeGuard;
	  setTitle("Register and Deregister agents");
	  getContentPane().setLayout(new GridBagLayout());
	  GridBagConstraints gbc = new GridBagConstraints();
	  gbc.gridx = 0;
	  gbc.gridy = 0;
	  JLabel deregLbl = new JLabel("Registered agents:");
	  _deregBox = new JComboBox(nodeGuard._comboBoxModel);
	  Dimension d = _deregBox.getPreferredSize();
	  d.width = 100;
	  _deregBox.setPreferredSize(d);
	  _deregBox.setRenderer(new AgentDescriptionRenderer(nodeGuard));

	  JButton deregBtn = new JButton("Deregister");
	  deregBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		  // Matches the selected item by identity against the guard's registered descriptions and
		  // deregisters only the first match.
		  Iterator it = nodeGuard._registeredEntities.iterator();
		  while (it.hasNext()) {
			KAoSAgentDescription agentDescription = (KAoSAgentDescription) it.next();
			KAoSAgentDescription selected = (KAoSAgentDescription) _deregBox.getSelectedItem();
			if (agentDescription == selected) {
			  nodeGuard.deregisterAgent(agentDescription);
			  nodeGuard._comboBoxModel.removeElement(agentDescription);
			  return;
			}
		  }
		}
	  });

	  JPanel deregPanel = new JPanel(new GridBagLayout());
	  deregPanel.setBorder(new TitledBorder("Deregister Agent"));
	  gbc.insets = new Insets(5, 5, 0, 0);
	  deregPanel.add(deregLbl, gbc);
	  gbc.gridx = 1;
	  gbc.insets = new Insets(5, 5, 0, 5);
	  gbc.fill = GridBagConstraints.HORIZONTAL;
	  gbc.weightx = 1.0;
	  deregPanel.add(_deregBox, gbc);
	  gbc.gridy = 1;
	  gbc.gridx = 0;
	  gbc.gridwidth = 2;
	  gbc.fill = GridBagConstraints.NONE;
	  gbc.weightx = 0.0;
	  gbc.insets = new Insets(5, 5, 5, 5);
	  deregPanel.add(deregBtn, gbc);

	  JLabel regLbl = new JLabel("Agent ID:");
	  _regFld = new JTextField();
	  JButton regBtn = new JButton("Register");
	  regBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		  DefaultKAoSAgentDescription agentDescription = 
			new DefaultKAoSAgentDescription();
		  // Uses the typed text as the agent id, without checking it. The description is built
		  // like the one in registerEnforcer, except that no nickname is set.
		  agentDescription.setEntityNameAsString(_regFld.getText());
		  agentDescription.setAgentContainer(
			ULOntologyNames.agentContainerPrefix + nodeGuard._nodeId);
		  agentDescription.addDomainName(ULOntologyNames.domainPrefix + nodeGuard._domainName);
		  agentDescription.addGuardID(nodeGuard._id);
		  agentDescription.setSupportsConversations(false);
		  agentDescription.setExecutionEnv(nodeGuard._vmId);
		  agentDescription.setHostAddress(nodeGuard._hostAddress);
		  agentDescription.setHostName(nodeGuard._hostname);
		  nodeGuard.registerAgent(agentDescription);
		  nodeGuard._registeredEntities.addElement(agentDescription);
		  nodeGuard._comboBoxModel.addElement(agentDescription);
		}
	  });
	  // The constraints object is reused across panels, so every setting changed for the first
	  // panel is reset before laying out the second.
	  gbc.gridx = 0; gbc.gridy = 0;
	  gbc.gridwidth = 1;
	  JPanel regPanel = new JPanel(new GridBagLayout());
	  regPanel.setBorder(new TitledBorder("Register Agent"));
	  gbc.insets = new Insets(5, 5, 0, 0);
	  regPanel.add(regLbl, gbc);
	  gbc.gridx = 1;
	  gbc.insets = new Insets(5, 5, 0, 5);
	  gbc.fill = GridBagConstraints.HORIZONTAL;
	  gbc.weightx = 1.0;
	  regPanel.add(_regFld, gbc);
	  gbc.gridy = 1;
	  gbc.gridx = 0;
	  gbc.gridwidth = 2;
	  gbc.fill = GridBagConstraints.NONE;
	  gbc.weightx = 0.0;
	  gbc.insets = new Insets(5, 5, 5, 5);
	  regPanel.add(regBtn, gbc);

	  gbc.gridwidth = 1;
	  gbc.gridx = 0; gbc.gridy = 0;
	  // Both panels fill their cell and share extra space through weightx and weighty, so they
	  // grow with the dialog.
	  gbc.insets = new Insets(13, 13, 0, 13);
	  gbc.fill = GridBagConstraints.BOTH;
	  gbc.weightx = 1.0;
	  gbc.weighty = 1.0;
	  getContentPane().add(deregPanel, gbc);
	  gbc.gridy = 1;
	  gbc.insets = new Insets(10, 13, 13, 13);
	  getContentPane().add(regPanel, gbc);
	  pack();
	}
  }
  /**
   * Shows agent descriptions by their entity name instead of their toString; other values are
   * rendered unchanged.
   */
  private static class AgentDescriptionRenderer extends JTPListCellRenderer {

	private final NodeGuard nodeGuard;

	private AgentDescriptionRenderer(NodeGuard nodeGuard) {
	  this.nodeGuard = nodeGuard;
	}

	public Component getListCellRendererComponent(
	  JList list, Object value, int index,
	  boolean isSelected, boolean cellHasFocus)
	{
	  if (value instanceof KAoSAgentDescription) {
		KAoSAgentDescription agentDesc =
		  (KAoSAgentDescription) value;
		return super.getListCellRendererComponent(
		  list, agentDesc.getEntityNameAsString(), index,
		  isSelected, cellHasFocus);
	  }
	  else {
		return super.getListCellRendererComponent(
		  list, value, index, isSelected, cellHasFocus);
	  }
	}
  }

  class BlackboardAvailableListener implements ServiceAvailableListener {

	private BlackboardAvailableListener() {
	}

	/**
	 * Reacts only when the newly available service is a BlackboardService or a subtype. It then
	 * reads the existing PolicyMsg objects on this listener's thread and marks the blackboard
	 * ready.
	 */
	public void serviceAvailable(ServiceAvailableEvent ae) {
	  Class sc = ae.getService();
	  if (BlackboardService.class.isAssignableFrom(sc)) {
		_blackboardService = (BlackboardService)
		  _sb.getService(NodeGuard.this, BlackboardService.class, null);
		if (_log.isDebugEnabled()) {
		  _log.debug("BlackboardService is available now");
		}
		_blackboardService.openTransaction();
		_rehydratedPolicies = new Vector(_blackboardService.query(_policyMsgPredicate));
		_blackboardService.closeTransaction();
		synchronized (_blackboardReadySynchronizer) {
                  _blackboardReady = true;
		}
		new Thread("NAIPolicyFinder") {
		  public void run() {
			try {
			  _blackboardService.openTransaction();
			  
			  _blackboardService.closeTransaction();
			}
			catch (Exception ex) {
			  if (_log.isErrorEnabled()) {
				_log.error(".initialize:Exception getting NAI policy from blackboard ",
						   ex);
			  }
			}
		  }
		}.start();
	  }
	}
  }

  private class PBSAvailableListener implements ServiceAvailableListener {
	/**
	 * Stores the bootstrapper once it becomes available. The modality is rederived on every
	 * service-available event, not only this one, as long as _pb is set and _dmContacted is false.
	 */
	public void serviceAvailable(ServiceAvailableEvent ae) {
	  Class sc = ae.getService();
	  if (PolicyBootstrapperService.class.isAssignableFrom(sc)) {
		Object pb = _sb.getService(NodeGuard.this, PolicyBootstrapperService.class, null);
		if (pb instanceof PolicyBootstrapperService) {
		  if (_log.isDebugEnabled()) {
			_log.debug("PolicyBootstrapperService is available now");
		  }
		  _pb = (PolicyBootstrapperService) pb;
		}
	  }
	  if (!_dmContacted && _pb != null) {
		if (_pb.getDefaultModality())
		  _authModality = PolicyConcepts.PosAuthorizationPolicy();
		else
		  _authModality = PolicyConcepts.NegAuthorizationPolicy();
	  }
    }
  }
  
  /**
   * Hands out this guard as the EnforcerManagerService, but only
   * to Enforcers.
   */
  private class EnforcerManagerServiceProvider implements ServiceProvider {

	/**
	 * Returns this guard only when the requester is an Enforcer; every other requester gets null.
	 */
	public Object getService(ServiceBroker sb,
							 Object requestor,
							 Class serviceClass) {
	  if (requestor instanceof Enforcer) {
		return NodeGuard.this;
	  }
	  return null;
	}

	/**
	 * Nothing is released, because the service handed out is the guard itself.
	 */
	public void releaseService(ServiceBroker sb,
							   Object requestor,
							   Class serviceClass,
							   Object service) {
	}
  }

}
