/*
 * Receives mouse and mouse-motion events; each method returns a boolean.
 */
package rabbit.jig;

import java.awt.event.MouseEvent;

public interface PiecesOperator {
  public boolean executeMouseEvent(MouseEvent mouseEvent);

  public boolean executeMouseMotionEvent(MouseEvent mouseEvent);

}
