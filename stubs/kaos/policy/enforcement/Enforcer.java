// Stands in for the policy framework's enforcer type.
package kaos.policy.enforcement;

public interface Enforcer {
}
