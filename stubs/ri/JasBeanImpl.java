// Stands in for the agent-services reference bean: named values in a table.
package ri;

import java.util.Hashtable;

import javax.agent.JasBean;

public class JasBeanImpl implements JasBean {
  private Hashtable _values = new Hashtable();

  public void set(String key, Object value) {
    _values.put(key, value);
  }

  public Object get(String key) {
    return _values.get(key);
  }
}
