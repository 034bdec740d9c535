/*
 * Shows a modal dialog for picking a file from a directory tree rooted at the code-base directory,
 * with a 48-pixel preview of the selected image. showDialog builds the tree, the layout and the
 * listeners, and preselects the node matching the constructor's path. It then blocks in setVisible
 * until closeDialog hides the dialog, returns ans, and getFile gives the chosen file. OK and a
 * double-click close the dialog only on a plain file; OK on a directory toggles its expansion
 * instead.
 */
package rabbit.jig;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import rabbit.util.ImageCreator;
import rabbit.util.ImageLoader;
import rabbit.util.MoveWindow;
import rabbit.util.SetLayout;

public class JigTreePane extends JPanel {
	JigDesktop                   jigDesktop;
	String                       path;
	String[]                     suffix;
	String                       descliption;
	String                       title;
	/**
	 * Preview label made by showDialog, filled by setSelectedIcon and dropped by closeDialog.
	 */
	JLabel                      ilabel;
	JDialog                      dialog;
	JigTree                      tree;
	JScrollPane                  scrollPane;
	/**
	 * Becomes true only in closeDialog when a plain file is accepted; showDialog returns it after
	 * the modal dialog closes.
	 */
	boolean                      ans;
	/**
	 * Chosen file read by getFile; reset at the start of showDialog and on cancel.
	 */
	File                        sfile;
                                   
	public JigTreePane(JigDesktop jigDesktop, String path,
		                    String[] suffix,
		                    String descliption, String title) {
		this.jigDesktop = jigDesktop;
		this.path = path;
		this.suffix = suffix;
		this.descliption = descliption;
		this.title = title;
	}
	
	JTree getTree() {
		return tree;
	}
	
	/**
	 * ファイルが選択されているかどうかを判別します。
	 * Method isSelectedFile.
	 * @return boolean
	 */
	boolean isSelectedFile() {
		// sfile is overwritten with the selected node's file even when that file is a directory
		// and false is returned.
		TreePath treePath = tree.getSelectionPath();
		if (treePath != null) {
			JigTreeNode node = (JigTreeNode)treePath.getLastPathComponent();
			sfile = node.getFile();
			if (sfile.isFile()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Runs from windowOpened, so the preselected path is scrolled into view once the dialog is
	 * showing.
	 */
	void setPosition() {
		final JigTree tree = this.tree;
		final TreePath treePath = tree.getSelectionPath();
		if (treePath != null)
			tree.scrollPathToVisible(treePath);
	}

	void changeTreeExpanded() {
		final JigTree tree = this.tree;
		final TreePath treePath = tree.getSelectionPath();
		if (treePath != null) {
			final JigTreeNode node = (JigTreeNode)treePath.getLastPathComponent();
			// Leaves, meaning plain files and directories with no entries, are ignored, so the
			// child index below is at least 0.
			if (!node.isLeaf()) {
				if (tree.isExpanded(treePath))
					tree.setExpandedState(treePath, false);
				else {
					// Scrolling to the last child makes JTree expand this node, because
					// scrollPathToVisible first makes the path visible; it also brings the end of
					// the child list on screen.
					final TreeNode cnode = node.getChildAt(node.getChildCount() - 1);
					final DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
					TreeNode[] nodePath = model.getPathToRoot(cnode);
					final TreePath childPath = new TreePath(nodePath);
					tree.scrollPathToVisible(childPath);
					// The next scroll target starts at the node's row and has the viewport's full
					// size, so the node lands at the top when enough rows follow it; a node at
					// y=200 with a 300-pixel view asks for y 200 to 500.
					Rectangle tr = tree.getPathBounds(treePath);
					Rectangle vr = scrollPane.getViewport().getViewRect();
					tr.x = 0;
					tr.width = vr.width;
					tr.height = vr.height;
					tree.scrollRectToVisible(tr);
				}
			}
		}
	}
	
	public boolean showDialog() {
		// Reset so that nothing from an earlier run remains as the answer.
		sfile = null;
		JLabel ilabel = new JLabel();
		ilabel.setBorder(BorderFactory.createEtchedBorder());
		ilabel.setHorizontalAlignment(SwingConstants.CENTER);
		Insets ins = ilabel.getInsets();
		// The preview box is 48 by 48 inside the etched border, matching iconSize in
		// setSelectedIcon.
		Dimension d = new Dimension(48 + ins.left + ins.right,
		                                  48 + ins.top + ins.bottom);
		ilabel.setPreferredSize(d);
		ilabel.setMinimumSize(d);
		this.ilabel = ilabel;

		File pfile;
		final String codeBase = JigDesktop.cleanPath(Jigsaw.codeBase);
		if (codeBase.startsWith("file://localhost/"))
			pfile = new File(codeBase.substring(16));
		else
		  if (codeBase.startsWith("file:///"))
		  	pfile = new File(codeBase.substring(7));
		  else pfile = new File(codeBase.substring(5));
		// cpath must equal some node's File.getPath() exactly for the preselection loop to find
		// it; if none matches, nothing is selected.
		final String cpath = new File(path).getPath()
			                                 .substring(Jigsaw.isWindows() ? 6 : 5);
		// The whole directory tree under pfile is listed recursively here, before the dialog
		// appears.
		final JigTreeNode root = new JigTreeNode(pfile);
		JigTree tree = this.tree = new JigTree(root);
		final JScrollPane sp = scrollPane = new JScrollPane(tree);
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				// Any double-click on a row tries to accept, but closeDialog ignores it unless the
				// selection is a plain file.
				if (evt.getClickCount() >= 2) {
					int row = getTree().getRowForLocation(evt.getX(), evt.getY());	
					if (row >= 0) closeDialog(true);
				}
			}
		});
		final JButton bOk = new JButton(JigLocale.ok) {
			// This gate covers both a click and the Enter key, since this is the dialog's default
			// button. The listeners fire only for a plain file; on a directory, its expansion is
			// toggled instead.
			protected void fireActionPerformed(ActionEvent evt) {
				if (isSelectedFile())
					super.fireActionPerformed(evt);
				else changeTreeExpanded();
			}
		};
		final JButton bCancel = new JButton(JigLocale.cancel);
		final FontMetrics fm = getFontMetrics(getFont());
		final int wOk = fm.stringWidth(bOk.getText());
		final int wCancel = fm.stringWidth(bCancel.getText());
		bOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				closeDialog(true);
			}
		});
		bCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				closeDialog(false);
			}
		});
		// The dialog is modal, so setVisible(true) near the end of showDialog blocks until
		// closeDialog hides it.
		final JDialog dlg = dialog = new JDialog(jigDesktop.getFrame(), title, true);
		dlg.getRootPane().setDefaultButton(bOk);
		dlg.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent evt) {
				setPosition();
			}
		});
		Container c = dlg.getContentPane();
		c.setLayout(new GridLayout());
		JPanel panel = new JPanel();
		JPanel pTail = new JPanel();
		GridBagLayout gb = new GridBagLayout();
		panel.setLayout(gb);
		pTail.setLayout(gb);
		setLayout(gb);
		SetLayout.constraint(panel, ilabel, 0, 0, 1, 1,
		                                  0, 0, 0, GridBagConstraints.NORTHWEST,
		                                  0, 0, 0, 0, 0, 0);
		SetLayout.constraint(panel, new JLabel(JigLocale.selectImageFile), 1, 0, 1, 1,
		                                 0, 0, 0, GridBagConstraints.WEST,
		                                 0, 2, 0, 0, 0, 0);
		SetLayout.constraint(panel, sp, 0, 1, 2, 1,
		                                 1, 1, 1, GridBagConstraints.CENTER,
		                                 2, 0, 0, 0, 0, 0);
		SetLayout.constraint(pTail, bOk, 0, 0, 1, 1,
		                                  0, 0, 0, GridBagConstraints.NORTHWEST,
		                                  0, 0, 0, 0, wCancel - wOk, 0);
		SetLayout.constraint(pTail, bCancel, 1, 0, 1, 1,
		                                  0, 0, 0, GridBagConstraints.NORTHWEST,
		                                  0, 0, 0, 0, 0, 0);
		SetLayout.constraint(this, panel, 0, 0, 1, 1,
		  	                                1, 1, 1, GridBagConstraints.NORTHWEST,
		  	                                0, 0, 0, 0, 0, 0);
		SetLayout.constraint(this, pTail, 0, 1, 1, 1,
		  	                                1, 0, 2, GridBagConstraints.NORTHWEST,
		  	                                0, 0, 0, 0, 0, 0);
		c.add(this);
       dlg.pack();
 		// The listener is added before preselection, so the preselected file gets a preview.
 		// Selecting a directory leaves the last preview in place.
 		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent evt) {
			  final JigTreeNode node = (JigTreeNode)evt.getPath().
			                                               getLastPathComponent();
				final File file = node.getFile();
				if (file.isFile())
					setSelectedIcon(file);
			}
		});
		// Breadth-first search: the first node whose path equals cpath is expanded, selected and
		// scrolled to, and the loop stops.
		Enumeration enume = root.breadthFirstEnumeration();
		while (enume.hasMoreElements()) {
			final JigTreeNode node = (JigTreeNode)enume.nextElement();
			if (node.getFile().getPath().equals(cpath)) {
				final TreePath treePath = new TreePath(node.getPath());
				tree.setExpandedState(treePath, true);
				tree.setSelectionPath(treePath);
				tree.scrollPathToVisible(treePath);
				break;
			}
		}
		MoveWindow.toCenter(dlg);
		dlg.setVisible(true);
 		return ans;
	}
	
	/**
	 * With isSetting true, the dialog closes only when a plain file is selected and otherwise
	 * stays open unchanged. With false, it always closes and clears sfile.
	 */
	void closeDialog(boolean isSetting) {
		boolean sts = false;
		if (isSetting) {
			final TreePath treePath = tree.getSelectionPath();
			if (treePath != null) {
				final JigTreeNode node = (JigTreeNode)treePath.getLastPathComponent();
				sfile = node.getFile();
				if (sfile.isFile()) {
					// The tree reference is dropped on acceptance; a later showDialog builds a new
					// tree.
					tree = null;
					ans = true;
					sts = true;
				}
			}
		} else {
			// A directory that OK only expanded is not kept as the answer.
			sfile = null;
			sts = true;
		}
		if (sts) {
			// Hiding the modal dialog lets the blocked setVisible call in showDialog return.
			dialog.setVisible(false);
			dialog = null;
			ilabel = null;
		}
	}
	
	void setSelectedIcon(File file) {
		try {
			Image image = ImageLoader.loadGraphicsImage(file.toURL().toString(), this);
			int width = image.getWidth(null);
			int height = image.getHeight(null);
			int iconSize = 48;
			// The longer side is passed with the 48-pixel target, for example 480 for a 480 by 320
			// image.
			int maxSide = Math.max(width, height);
			Image iimage = ImageCreator.reduceImage(null, image, 0, 0, width, height,
			                                                  iconSize, maxSide,
			                                                  true, this);
			ilabel.setIcon(new ImageIcon(iimage));
			ilabel.repaint();
		} catch (IOException e) {
			ilabel.setIcon(null);
		} catch (InterruptedException e) {
			ilabel.setIcon(null);
		}
	}
	
	public File getFile() {
		return sfile;
	}
}
