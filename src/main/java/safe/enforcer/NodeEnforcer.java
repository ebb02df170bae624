package safe.enforcer;

import kaos.policy.enforcement.Enforcer;

/**
 * The enforcer of the node itself.
 */
public interface NodeEnforcer extends Enforcer
{
}
