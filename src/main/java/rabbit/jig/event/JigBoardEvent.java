/*
 * Event carrying its source and a flag that tells listeners whether a hint is set.
 */
package rabbit.jig.event;

import java.util.EventObject;

public class JigBoardEvent extends EventObject
{
	boolean isHintSetted;

	public JigBoardEvent(Object source, boolean isHintSetted)
	{
		super(source);
		this.isHintSetted = isHintSetted;
	}

	public boolean isHintSetted()
	{
		return isHintSetted;
	}
}
