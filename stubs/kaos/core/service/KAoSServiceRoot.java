// Stands in for the policy framework's service root: one transport system and one directory.
package kaos.core.service;

import javax.agent.service.ServiceRoot;
import javax.agent.service.transport.TransportSystem;

import kaos.core.service.directory.KAoSDirectoryService;

public class KAoSServiceRoot implements ServiceRoot {
  private TransportSystem _transportSystem = new TransportSystem();
  private KAoSDirectoryService _directoryService = new KAoSDirectoryService();

  public TransportSystem getTransportSystem() {
    return _transportSystem;
  }

  public KAoSDirectoryService getDirectoryService() {
    return _directoryService;
  }
}
