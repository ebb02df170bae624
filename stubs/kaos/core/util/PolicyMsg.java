// Stands in for the policy framework's policy message: its header fields and attributes.
package kaos.core.util;

import java.util.Vector;

public class PolicyMsg {
  private String _id;
  private String _name;
  private String _description;
  private String _type;
  private String _administrator;
  private Vector _subjects;
  private boolean _inForce;
  private Vector _attributes = new Vector();

  public PolicyMsg(String id, String name, String description, String type,
                   String administrator, Vector subjects, boolean inForce) {
    _id = id;
    _name = name;
    _description = description;
    _type = type;
    _administrator = administrator;
    _subjects = subjects;
    _inForce = inForce;
  }

  public String getId() {
    return _id;
  }

  public String getName() {
    return _name;
  }

  public String getDescription() {
    return _description;
  }

  public String getType() {
    return _type;
  }

  public String getAdministrator() {
    return _administrator;
  }

  public Vector getSubjects() {
    return _subjects;
  }

  public boolean isInForce() {
    return _inForce;
  }

  public Vector getAttributes() {
    return _attributes;
  }

  public void setAttribute(AttributeMsg attribute) {
    _attributes.addElement(attribute);
  }
}
