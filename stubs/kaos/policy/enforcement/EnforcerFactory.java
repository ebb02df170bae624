// Stands in for the policy framework's enforcer factory type.
package kaos.policy.enforcement;

public interface EnforcerFactory {
}
