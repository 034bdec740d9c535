/*
 * Listener notified through piecesCreated with the event carrying the created pieces.
 */
package rabbit.jig.event;

import java.util.EventListener;

public interface PiecesCreateListener extends EventListener
{
	void piecesCreated(PiecesCreateEvent e);
}
