/*
 * Listener that receives JigBoardEvent notifications through hintSetted.
 */
package rabbit.jig.event;

import java.util.EventListener;

public interface JigBoardListener extends EventListener
{
	void hintSetted(JigBoardEvent e);
}
