package rabbit.jig;

import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import rabbit.jig.event.JigBoardListener;
import rabbit.jig.event.PiecesCreateListener;
import rabbit.util.MessageDialog;
import rabbit.util.MoveWindow;

public class JigDesktop extends JDesktopPane 
	implements JigBoardListener, PiecesOperator, PiecesCreateListener, MouseListener, MouseMotionListener {

	boolean isQuit;
	private boolean isSlowed;

	private FinishProperties finishProperties;

	int cntOperation;
	boolean isNailed, isMuted;
	private Object syncSaveProperties = new Object();
	private OperationMonitor opeMonitor;
	private Demonstration demonstration;
	private GameResettor gameResettor;
	private JFrame frame;
	private AudioClip audioClipHalfway, audioClipPut;
	private JPopupMenu popupMenu;
	private JigCounter counter;
	private JigBoard jigBoard;
	private int piecesCount, piecesAll;
	private float piecesHalf;
	
	private Hashtable hClient;
	private Pieces pieces;
	private boolean isPressed;
	private Component enteredComponent;
	private boolean isSelection, isSelected, isChanging, canDoMoving;
	private PiecesOperation selection;

	private Vector vFinishData;

	class OperationMonitor implements Runnable {
		
		private boolean isCanceled;
		
		public void cancel() {isCanceled = true;}
		
		public void run() {
			for (;;) {
				try {
					// Wakes every 30 minutes and saves only if an operation was counted since the
					// last wake. An interrupt just starts another wait.
					Thread.sleep(30 * 60 * 1000);
					int cnt;
					synchronized (syncSaveProperties) {
						if (isCanceled) break;
						cnt = cntOperation;
						if (cntOperation > 0) cntOperation = 0;
					}
					if (cnt > 0 && !isQuit) doSave();
				} catch (InterruptedException e) { }
			};
		}
		
	}
	
	public void showFinish(int selectedRow) throws IOException {
		JDialog dialog = new JDialog(frame, JigLocale.finishDataTitle, true);
		FinishPane finishPane = new FinishPane(dialog, finishProperties, vFinishData, selectedRow, JigLocale.finishGuide, getInitLanguage());
		dialog.getRootPane().setDefaultButton(finishPane.getDefaultButton());
		Container c = dialog.getContentPane();
		c.setLayout(new GridLayout());
		c.add(finishPane);
		dialog.pack();
		// Negative stored coordinates are raised to 0 before the dialog is placed.
		if (finishProperties.bounds.x < 0) finishProperties.bounds.x = 0;
		if (finishProperties.bounds.y < 0) finishProperties.bounds.y = 0;
		dialog.setBounds(finishProperties.bounds);
		MoveWindow.moveToXY(dialog, finishProperties.bounds.x, finishProperties.bounds.y);
		// The dialog is modal, so the edited data and properties are read back only after it
		// closes.
		dialog.setVisible(true);
		vFinishData = finishPane.getDatas();
		finishProperties = finishPane.getProperties();
		dialog.dispose();
		try {
			saveFinishData(getFinishDataFile());
			if (finishPane.isOpenImage() && openOk()) new Thread(new DesignRunnable(finishPane)).start();
		} catch (IOException e) {
			e.printStackTrace();
			MessageDialog.errorMessage(e);
			// A failure while saving the finish data ends the program with status 1.
			Jigsaw.exit(1);
		}
	}

	public Piece getPiece(Component component, int x, int y) {
		if (pieces != null) {
			Point point = toOffScreen(component);
			int px = x + point.x, py = y + point.y;
			Dimension d = getSize();
			int w = d.width, h = d.height;
			// Searches a clone so the loop is not disturbed if pieces changes during the search.
			Pieces ps = (Pieces) pieces.clone();
			for (int loop = 0, size = ps.size(); loop < size; loop++) {
				Piece p = (Piece) ps.get(loop);
				if (p.isInside(px, py, w, h)) return p;
			}
			return null;
		} else return null;
	}

	public void movePiece(Piece p, int x, int y) {
		p.cx += x;
		p.cy += y;
	}

	void repaintPiece(Piece p, int bx, int by, int ax, int ay) {
		Dimension d = getSize();
		Point point = p.getCurPoint(d.width, d.height);
		d = p.getSize();
		// Repaints the union of the old and new piece bounds. If the current x is 50 after a move
		// from bx 10 to ax 30, the area starts at 30 and is 20 wider than the piece.
		int x = ax > bx ? point.x - (ax - bx) : point.x;
		int y = ay > by ? point.y - (ay - by) : point.y;
		repaint(x, y, d.width + Math.abs(ax - bx), d.height + Math.abs(ay - by));
	}

	boolean canDoMoving(Component component) {
		boolean flag = false;
		// While nailed, only the desktop itself, or a processor whose frame is already selected,
		// may move pieces, and never while isChanging is set.
		if (!isNailed()) flag = true;
		else if (component instanceof JigDesktop) flag = true;
		else if (!isChanging && component instanceof MouseProcessor) flag = ((MouseProcessor) component).getFrame().isSelected();
		return flag;
	}
	
	public boolean executeMouseEvent(MouseEvent evt) {
		if (!isReady()) {
			switch (evt.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				// While not ready, a press that is not a popup trigger beeps. The shareware notice
				// also appears in the same state that blocks input after placement.
				if (!isPopupCondition(evt)) {
					Toolkit.getDefaultToolkit().beep();
					if (demonstration == null && gameResettor == null) if (!isSlowed && piecesCount < piecesAll && piecesCount >= 100) MessageDialog.warningMessage(JigLocale.shareWare);
				}
				break;
			}
			return false;
		}
		
		boolean flag = false;
		int x = evt.getX();
		int y = evt.getY();
		Component component = evt.getComponent();
		// mouse button bits of the modifiers
		int trigger = evt.getModifiers() & 0x1c;
		
		// Operation state is keyed by class name, so every component of the same class shares one
		// PiecesOperation.
		PiecesOperation operation = (PiecesOperation) hClient.get(component.getClass().getName());
		if (operation == null) {
			operation = new PiecesOperation();
			hClient.put(component.getClass().getName(), operation);
		}
		
		switch (evt.getID()) {
		case MouseEvent.MOUSE_PRESSED:
			switch (trigger) {
			case InputEvent.BUTTON1_MASK:
			case InputEvent.BUTTON3_MASK:
				
				// A second press while one is held clears isChanging.
				if (isPressed) isChanging = false;
				isPressed = true;
				
				if (component instanceof MouseProcessor) giveFocus(((MouseProcessor) component).getFrame());

				// When pieces may not move, a press on the selection or on a piece is still
				// reported as handled, but no drag starts.
				if (!canDoMoving(component)) {
					canDoMoving = false;
					if (isSelected && isInside(component, x, y) || !isSelected && getPiece(component, x, y) != null) return true;
					return false;
				}

				if (isSelected) {
					if (isInside(component, x, y)) {
						stopTimer(false);
						if (selection.isMoved()) setCurPoints(selection.getPieces());
						Point point = toOffScreen(component);
						x += point.x;
						y += point.y;
						selection.setOffset(x, y);
						canDoMoving = true;
						flag = true;
					} else if (trigger == InputEvent.BUTTON1_MASK) {
						selection.setSelected(false);
						selection = null;
						isSelected = false;
					} else break;
					repaint();
				}
				
				if (isSelected) break;
				
				Piece p = getPiece(component, x, y);
				if (p == null) {
					// A button-1 press on empty space starts a rubber band, except on a JigFrame
					// or a scroll bar. Coordinates switch to desktop space here.
					if (trigger == InputEvent.BUTTON1_MASK && !(component instanceof JigFrame) && !(component instanceof JScrollBar)) {
						Point point = toOffScreen(component);
						x += point.x;
						y += point.y;
						operation.setBeginXY(x, y);
						operation.setSelection(true);
						isSelection = true;
						component.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
						selection = operation;
						repaint(x, y, 1, 1);
						flag = true;
					}
					break;
				}
				
				// A piece is picked up by button 1, or by button 3 without Shift.
				if (trigger == InputEvent.BUTTON1_MASK || !evt.isShiftDown()) {
					stopTimer(false);
					Dimension d = getSize();
					p.setCurPoint(d.width, d.height);
					operation.setPiece(p);
					operation.setBeginXY(x, y);
					// Moving the piece to index 0 puts it on top, because getPiece returns the
					// first hit in list order.
					pieces.remove(p);
					pieces.add(0, p);
					repaintPiece(p, x, y, x, y);
					canDoMoving = true;
					flag = true;
				}
				
				break;
			}
			break;
			
		case MouseEvent.MOUSE_RELEASED:
			isPressed = isChanging = false;

			if (isSelection) {
				component.setCursor(Cursor.getDefaultCursor());
				if (enteredComponent != null) {
					enteredComponent.setCursor(Cursor.getDefaultCursor());
					enteredComponent = null;
				}
				selection.setSelection(false);
				isSelection = false;
				Rectangle r = selection.getBounds();
				Pieces ps = getSelectionPieces(r);
				// A rubber band that catches fewer than two pieces leaves no selection.
				if (ps.size() > 1) {
					Dimension d = getSize();
					selection.setPieces(ps);
					selection.resize(d.width, d.height, true);
					selection.setSelected(true);
					isSelected = true;
				} else selection = null;
				repaint();
				requestFocus();
				flag = true;
				break;
			}
			
			if (!canDoMoving) break;
			
			if (isSelected) {
				if (isInside(component, x, y)) {
					Dimension d = getSize();
					if (selection.isMoved()) selection.resize(d.width, d.height, false);
					else {
						Point point = toOffScreen(component);
						switch (evt.getModifiers() & 0x1c) {
						case InputEvent.BUTTON3_MASK:
							if (!evt.isShiftDown()) selection.spin(-1, x + point.x, y + point.y, d.width, d.height);
							break;
							
						case InputEvent.BUTTON1_MASK:
							selection.spin(evt.isShiftDown() ? -1 : 1, x + point.x, y + point.y, d.width, d.height);
							break;
						}
						repaint();
					}
					flag = true;
				}
				requestFocus();
				nextOperation();
				break;
			}
			
			Piece p = operation.getPiece();
			if (p == null) break;

			Point point = toOffScreenWithBoard(this);
			// A true result means the board accepted the piece, so it leaves the loose list and
			// the count rises.
			if (jigBoard.setPiece(p, p.cx + point.x, p.cy + point.y)) {
				counter.up();
				pieces.remove(p);
				if (++piecesCount >= piecesAll) {
					// Game end runs off the event thread. It waits 2 s after gameOver before
					// registering the player.
					new Thread(
						new Runnable() {
							public void run() {
								gameOver();
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) { }
								try {
									registerPlayer();
								} catch (IOException e) {
									e.printStackTrace();
									MessageDialog.errorMessage(e);
								}
							}
						}
					).start();
				} else {
					if (!isMuted()) {
						int rem = piecesAll - piecesCount;
						// The halfway sound fires when the remaining count first drops to
						// piecesHalf, and the threshold then halves. From 100 it goes to 50, 25,
						// 12.5 and so on; as a float, 12.5 lets the sound fire at 12 remaining. It
						// never fires with fewer than 3 pieces left.
						if (rem >= 3 && rem <= piecesHalf) {
							if (audioClipHalfway != null) audioClipHalfway.play();
							piecesHalf /= 2;
						} else {
							if (audioClipPut != null) audioClipPut.play();
						}
					}
					// Past 100 placed pieces without isSlowed, input stops through setReady(false)
					// until that flag changes.
					if (!isSlowed && piecesCount >= 100) {
						Toolkit.getDefaultToolkit().beep();
						repaint();
						setReady(false);
						MessageDialog.warningMessage(JigLocale.shareWare);
					}
				}
				repaint();
			} else if (!operation.isMoved()) {
				Dimension d = getSize();
				Point pointBegin = p.getCurPoint(d.width, d.height);
				Dimension sizeBegin = p.getSize();
				Point point1 = toOffScreen(component);
				// A click without movement spins a face-up piece, or any piece when Ctrl is held.
				// Otherwise it turns the piece face-up at the click point.
				if (p.isFront() || evt.isControlDown()) {
					switch (trigger) {
					case InputEvent.BUTTON3_MASK:
						if (!evt.isShiftDown()) p.spin(-1, x + point1.x, y + point1.y);
						break;
						
					case InputEvent.BUTTON1_MASK:
						p.spin(evt.isShiftDown() ? -1 : 1, x + point1.x, y + point1.y);
						break;
					}
				} else p.setFront(true, x + point1.x, y + point1.y);
				point1 = p.getCurPoint(d.width, d.height);
				Dimension size = p.getSize();
				int nx = point1.x > pointBegin.x ? pointBegin.x : point1.x;
				int ny = point1.y > pointBegin.y ? pointBegin.y : point1.y;
				// Repaints the union of the bounds before and after the spin or flip, because the
				// size may change.
				repaint(nx, ny, Math.max(point1.x + size.width, pointBegin.x + sizeBegin.width) - nx, Math.max(point1.y + size.height, pointBegin.y + sizeBegin.height) - ny);
			}
			if (operation.isEntered() && getPiece(component, x, y) != null) component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			else component.setCursor(Cursor.getDefaultCursor());
			operation.setPiece(null);
			if (enteredComponent != null) {
				Point point1 = toOffScreenWithComponent(enteredComponent, component);
				if (getPiece(enteredComponent, x - point1.x, y - point1.y) == null) enteredComponent.setCursor(Cursor.getDefaultCursor());
				else enteredComponent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				enteredComponent = null;
			}
			nextOperation();
			flag = true;
			break;
			
		case MouseEvent.MOUSE_ENTERED:
			if (isSelection) {
				component.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				flag = true;
			} else if (isSelected) {
				if (!isChanging && (isInside(component, x, y) || isPressed)) {
					component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					enteredComponent = component;
					flag = true;
				}
				if (!isNailed()) giveFocus(component);
			} else {
				operation.setEntered(true);
				if (!isChanging && (getPiece(component, x, y) != null || isPressed)) {
					component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					enteredComponent = component;
					flag = true;
				}
				if (!isNailed()) giveFocus(component);
			}
			break;
			
		case MouseEvent.MOUSE_EXITED:
			component.setCursor(Cursor.getDefaultCursor());
			operation.setEntered(false);
			enteredComponent = null;
			flag = true;
			break;
		}
		
		return flag;
	}

	void nextOperation() {
		boolean flag;
		synchronized (syncSaveProperties) {
			// Counts user operations under the same lock the monitor uses. At 500 the count
			// restarts, and the monitor is replaced so its 30-minute wait starts over. The old
			// monitor only sees its cancel flag after it wakes, and then exits without saving.
			flag = ++cntOperation >= 500;
			if (cntOperation >= 500) {
				cntOperation = 0;
				opeMonitor.cancel();
				opeMonitor = new OperationMonitor();
				new Thread(opeMonitor).start();
			}
		}
		if (flag && !isQuit) new Thread(
			new Runnable() {
				public void run() {
					doSave();
				}
			}
		).start();
	}

	void doSave() {
		// The timer is restarted only if it was running before the save, and never after quitting.
		boolean isStopped = isStopped();
		stopTimer();
		setStatus(JigLocale.propertiesSaving);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) { }
		try {
			savePieces(getPiecesFile());
		} catch (IOException e) {
			e.printStackTrace();
			MessageDialog.errorMessage(e);
		}
		setStatus(null);
		if (!isQuit && !isStopped) startTimer();
	}

	public boolean executeMouseMotionEvent(MouseEvent evt) {
		if (!isReady()) return false;
		if (isChanging) return false;
		
		boolean flag = false;
		int x = evt.getX();
		int y = evt.getY();
		Component component = evt.getComponent();

		if (!canDoMoving(component)) return false;

		PiecesOperation operation = (PiecesOperation) hClient.get(component.getClass().getName());
		if (operation == null) {
			operation = new PiecesOperation();
			hClient.put(component.getClass().getName(), operation);
		}
		if (isSelection) {
			switch (evt.getID()) {
			case MouseEvent.MOUSE_DRAGGED:
				Point point = toOffScreen(component);
				x += point.x;
				y += point.y;
				Dimension d = getSize();
				// Clamps the band's corner to the last pixel inside the desktop.
				operation.setCurXY(Math.min(x, d.width - 1), Math.min(y, d.height - 1));
				selection = operation;
				flag = true;
				Rectangle r = operation.getSelection();
				repaint(r.x, r.y, r.width, r.height);
				break;
			}
		} else if (isSelected) {
			switch (evt.getID()) {
			case MouseEvent.MOUSE_MOVED:
				if (!isNailed()) giveFocus(component);
				if (isInside(component, x, y)) {
					component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					flag = true;
				} else if (getPiece(component, evt.getX(), evt.getY()) == null) component.setCursor(Cursor.getDefaultCursor());
				else {
					component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					flag = true;
				}
				break;
				
			case MouseEvent.MOUSE_DRAGGED:
				if (!isNailed()) giveFocus(enteredComponent);

				// Only button 1 drags a selection. Other buttons leave it in place.
				switch (evt.getModifiers() & 0x1c) {
				case InputEvent.BUTTON1_MASK:
					Pieces pieces = selection.getPieces();
					int offX = selection.getOffsetX();
					int offY = selection.getOffsetY();
					Dimension d = getSize();

					Point point = toOffScreen(component);
					x += point.x;
					y += point.y;
					
					selection.moveTo(x, y, d.width, d.height);
					selection.resize(d.width, d.height, false);
					movePieces(pieces, x - offX, y - offY);
					Rectangle r = selection.getMoving(d.width, d.height);
					// One extra pixel on each side keeps the outline edge in the repainted area.
					repaint(r.x, r.y, r.width + 1, r.height + 1);
					break;
				}
				break;
			}
		} else {
			Piece p = operation.getPiece();
			if (p == null) {
				if (getPiece(component, evt.getX(), evt.getY()) == null) component.setCursor(Cursor.getDefaultCursor());
				else {
					component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					flag = true;
				}
				switch (evt.getID()) {
				case MouseEvent.MOUSE_MOVED:
					if (!isNailed()) giveFocus(component);
					break;
					
				case MouseEvent.MOUSE_DRAGGED:
					if (!isNailed()) giveFocus(enteredComponent);
					break;
				}
			} else {
				switch (evt.getID()) {
				case MouseEvent.MOUSE_DRAGGED:
					if (!isNailed()) giveFocus(enteredComponent);
					// The drag delta comes from the last recorded point in the same component's
					// coordinates, so the piece follows the mouse step by step.
					int bx = operation.getCurX();
					int by = operation.getCurY();
					movePiece(p, x - bx, y - by);
					operation.setCurXY(x, y);
					repaintPiece(p, bx, by, x, y);
					break;
				}
				component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				flag = true;
			}
		}	
		return flag;
	}

	void giveFocus(Component component) {
		// No frame is selected while the popup menu is visible. A vetoed selection is only logged.
		if (popupMenu.isVisible()) return;
		if (component instanceof MouseProcessor) {
			try {
				((MouseProcessor) component).getFrame().setSelected(true);
			} catch (PropertyVetoException e) {
				e.printStackTrace();
			}
		}
	}
	
}
