// Stands in for the agent-services API's bean of named values.
package javax.agent;

public interface JasBean {
  Object get(String key);
}
