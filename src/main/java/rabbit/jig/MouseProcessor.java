/*
 * Contract for components that expose their JigFrame and take mouse and mouse-motion events, as
 * JigScrollPane does.
 */
package rabbit.jig;

import java.awt.event.MouseEvent;

public interface MouseProcessor {
    JigFrame        getFrame();
    void            processMouseEvent(MouseEvent mouseevent);
    void            processMouseMotionEvent(MouseEvent mouseevent);
}
