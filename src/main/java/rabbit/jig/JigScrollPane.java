/*
 * A scroll pane that offers every mouse and mouse-motion event to the desktop first, through its
 * PiecesOperator role, and passes the event to standard Swing handling only when that call returns
 * false. Both scroll bars are replaced with JigScrollBar instances built from the same desktop and
 * frame.
 */
package rabbit.jig;

import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;

public class JigScrollPane extends JScrollPane implements MouseProcessor {
	private JigDesktop jigDesktop;
	private JigFrame frame;
	private PiecesOperator piecesOperator;

	public JigScrollPane(JigDesktop jigdesktop, JigFrame jigframe) {
		jigDesktop = jigdesktop;
		frame = jigframe;
		piecesOperator = jigdesktop;
		final JigScrollBar horizontalBar = new JigScrollBar(jigdesktop, jigframe, 0);
		final JigScrollBar verticalBar = new JigScrollBar(jigdesktop, jigframe, 1);
		setHorizontalScrollBar(horizontalBar);
		setVerticalScrollBar(verticalBar);
	}

	public boolean isFocusTraversable() {
		return true;
	}

	public JigFrame getFrame() {
		return frame;
	}

	public void processMouseEvent(MouseEvent mouseevent) {
		synchronized (this) {
			// Both handlers lock the pane itself, so one mouse event and one motion event on this
			// pane are never handled at the same time.
			if (!piecesOperator.executeMouseEvent(mouseevent))
				super.processMouseEvent(mouseevent);
		}
	}

	public void processMouseMotionEvent(MouseEvent mouseevent) {
		synchronized (this) {
			if (!piecesOperator.executeMouseMotionEvent(mouseevent))
				super.processMouseMotionEvent(mouseevent);
		}
	}
}
