// Stands in for the policy framework's class builder: an action class with the range classes and instances of its properties.
package kaos.ontology.util;

import java.util.Hashtable;
import java.util.Vector;

public class KAoSClassBuilderImpl {
  public String _className;
  public Hashtable _rangeClasses = new Hashtable();
  public Hashtable _rangeInstances = new Hashtable();

  public KAoSClassBuilderImpl(String className) {
    _className = className;
  }

  public void setPropertyRangeClass(String property, String rangeClass) {
    _rangeClasses.put(property, rangeClass);
  }

  public void addPropertyRangeInstance(String property, Object instance) {
    Vector instances = (Vector) _rangeInstances.get(property);
    if (instances == null) {
      instances = new Vector();
      _rangeInstances.put(property, instances);
    }
    instances.addElement(instance);
  }
}
