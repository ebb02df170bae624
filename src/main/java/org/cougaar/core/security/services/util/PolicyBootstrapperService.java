package org.cougaar.core.security.services.util;

import java.util.List;

/**
 * Gives a node its default authorization modality and its boot policies.
 */
public interface PolicyBootstrapperService
{
  // true selects positive authorization as the default, false negative
  boolean getDefaultModality();

  /**
   * Returns the boot policies filed under the given type, such as KAoSGuard.BOOT_POLICY_TYPE.
   */
  List getBootPolicies(String type);
}
