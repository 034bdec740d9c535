/*
 * A JTree whose protected setExpandedState is overridden so that classes in this package, such as
 * JigTreePane, can call it directly.
 */
package rabbit.jig;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class JigTree extends JTree {
	public JigTree(JigTreeNode node) {
		super(node);
	}
	
	protected void setExpandedState(TreePath path, boolean state) {
		super.setExpandedState(path,state);
	}
}
