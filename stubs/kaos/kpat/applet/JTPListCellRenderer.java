// Stands in for the policy framework's list cell renderer.
package kaos.kpat.applet;

import javax.swing.DefaultListCellRenderer;

public class JTPListCellRenderer extends DefaultListCellRenderer {
}
