// Stands in for the policy framework's named attribute of a policy message.
package kaos.core.util;

public class AttributeMsg {
  private String _name;
  private Object _value;

  public AttributeMsg(String name, Object value) {
    _name = name;
    _value = value;
  }

  public String getName() {
    return _name;
  }

  public Object getValue() {
    return _value;
  }
}
