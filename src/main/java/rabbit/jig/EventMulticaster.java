package rabbit.jig;

import java.awt.AWTEventMulticaster;
import java.util.EventListener;

import rabbit.jig.event.JigBoardEvent;
import rabbit.jig.event.JigBoardListener;
import rabbit.jig.event.PiecesCreateEvent;
import rabbit.jig.event.PiecesCreateListener;

/**
 * Chains two listeners of either kind so that one field can hold any number of them. add and
 * remove return null, the single listener, or a multicaster.
 */
public class EventMulticaster extends AWTEventMulticaster
implements JigBoardListener, PiecesCreateListener
{
	protected EventMulticaster(EventListener a, EventListener b)
	{
		super(a, b);
	}

	public void hintSetted(JigBoardEvent evt)
	{
		((JigBoardListener)a).hintSetted(evt);
		((JigBoardListener)b).hintSetted(evt);
	}
	public static JigBoardListener add(JigBoardListener a, JigBoardListener b)
	{
		return (JigBoardListener)addInternal(a, b);
	}
	public static JigBoardListener remove(JigBoardListener l, JigBoardListener oldl)
	{
		return (JigBoardListener)removeInternal(l, oldl);
	}


	public void piecesCreated(PiecesCreateEvent evt)
	{
		((PiecesCreateListener)a).piecesCreated(evt);
		((PiecesCreateListener)b).piecesCreated(evt);
	}
	public static PiecesCreateListener add(PiecesCreateListener a, PiecesCreateListener b)
	{
		return (PiecesCreateListener)addInternal(a, b);
	}
	public static PiecesCreateListener remove(PiecesCreateListener l, PiecesCreateListener oldl)
	{
		return (PiecesCreateListener)removeInternal(l, oldl);
	}

	/**
	 * When either side is null the other is returned unwrapped, so a single listener is never
	 * boxed in a multicaster.
	 */
	protected static EventListener addInternal(EventListener a, EventListener b)
	{
		if(a == null)
			return b;
		if(b == null)
			return a;
		return new EventMulticaster(a, b);
	}
	/**
	 * Removing from a chain goes through the instance remove below. Any other listener that is
	 * not oldl is kept as it is.
	 */
	protected static EventListener removeInternal(EventListener l, EventListener oldl)
	{
		if(l == oldl || l == null)
			return null;
		else if(l instanceof EventMulticaster)
			return ((EventMulticaster)l).remove(oldl);
		else
			return l;
	}
	/**
	 * Rebuilds the chain through this class's removeInternal and addInternal, so what is left is
	 * an EventMulticaster and still casts to both listener types.
	 */
	protected EventListener remove(EventListener oldl)
	{
		if(oldl == a)
			return b;
		if(oldl == b)
			return a;
		EventListener a2 = removeInternal(a, oldl);
		EventListener b2 = removeInternal(b, oldl);
		if(a2 == a && b2 == b)
			return this;
		return addInternal(a2, b2);
	}
}
