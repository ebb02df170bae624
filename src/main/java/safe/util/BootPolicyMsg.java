/*
 * Policy message type for boot policies, whose one-argument constructor copies another policy
 * message into this type.
 */
package safe.util;

import java.util.Iterator;
import java.util.Vector;

import kaos.core.util.AttributeMsg;
import kaos.core.util.PolicyMsg;

/**
 * A policy that a node loads at boot, before the Domain Manager is reached.
 */
public class BootPolicyMsg extends PolicyMsg
{
  /**
   * Copies all seven header fields, id included, through the other constructor, then re-adds each
   * attribute in the source's order with setAttribute, since the header constructor takes no
   * attributes.
   */
  public BootPolicyMsg(PolicyMsg policyMsg) {
    this(policyMsg.getId(),
         policyMsg.getName(),
         policyMsg.getDescription(),
         policyMsg.getType(),
         policyMsg.getAdministrator(),
         policyMsg.getSubjects(),
         policyMsg.isInForce());
    Iterator it = policyMsg.getAttributes().iterator();
    while (it.hasNext()) {
      setAttribute((AttributeMsg) it.next());
    }
  }

  public BootPolicyMsg(String id, String name, String description, String type,
                       String administrator, Vector subjects, boolean inForce) {
    super(id, name, description, type, administrator, subjects, inForce);
  }
}
