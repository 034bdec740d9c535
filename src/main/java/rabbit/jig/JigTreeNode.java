/*
 * Builds a node for a file, then one child node for each entry under it, recursively. Entry names
 * are sorted by rabbit.util.Sort, which calls back compare and swap on the name array. Each node
 * keeps its File in a UserObject, whose text is the full path at the root and only the name below
 * it.
 */
package rabbit.jig;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

import rabbit.util.Sort;
import rabbit.util.SortCompare;

public class JigTreeNode extends DefaultMutableTreeNode implements SortCompare {
	public JigTreeNode(File parent) {
		setUserObject(new UserObject(parent));
		final String[] childs = parent.list();
		// File.list returns null for a plain file or an unreadable directory, so such a node stays
		// a leaf.
		if (childs != null) {
			final int len = childs.length;
			Sort.sort(childs, len, this);
			for (int i = 0; i < len; i++)
				add(new JigTreeNode(new File(parent, childs[i])));
		}
	}
	
	public int compare(Object data, int prev, int next) {
		final String[] childs = (String[])data;
		// Plain String order is case-sensitive, so "B" sorts before "a".
		return childs[prev].compareTo(childs[next]);
	}

	public void swap(Object data, int prev, int next) {
		final String[] childs = (String[])data;
		final String temp = childs[prev];
		childs[prev] = childs[next];
		childs[next] = temp;
	}

	public File getFile() {
		return ((UserObject)getUserObject()).getFile();
	}

	class UserObject {
		File file;

		public UserObject(File file) {
			this.file = file;
		}

		public File getFile() {
			return file;
		}

		public String toString() {
			return isRoot()? file.getPath() : file.getName();
		}
	}
}
