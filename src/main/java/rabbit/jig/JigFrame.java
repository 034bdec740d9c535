/*
 * An internal frame, marked at construction as the board or not, that holds an optional JigModel
 * and offers every mouse and motion event to the desktop's piece handling first.
 */
package rabbit.jig;

import java.awt.event.MouseEvent;

import javax.swing.JInternalFrame;

public class JigFrame extends JInternalFrame implements MouseProcessor {
    private boolean isBoard;
    private JigDesktop jigDesktop;
    private PiecesOperator piecesOperator;
    private JigModel jigModel;

    public JigFrame(String s, JigDesktop d, boolean isBoard) {
        super(s);
        this.jigDesktop = d;
        // The desktop also serves as the PiecesOperator, so JigDesktop must implement that
        // interface.
        this.piecesOperator = d;
        this.isBoard = isBoard;
    }

    public JigFrame getFrame() {
        return this;
    }

    public boolean isBoard() {
        return this.isBoard;
    }

    public JigModel getModel() {
        return this.jigModel;
    }

    public void setModel(JigModel model) {
        this.jigModel = model;
    }

    public void processMouseEvent(MouseEvent evt) {
        // Swing's default handling runs only when the operator returns false for the event.
        if (!this.piecesOperator.executeMouseEvent(evt))
            super.processMouseEvent(evt);
    }

    public void processMouseMotionEvent(MouseEvent evt) {
        if (!this.piecesOperator.executeMouseMotionEvent(evt))
            super.processMouseMotionEvent(evt);
    }
}
