/*
 * Event that hands listeners the array of Piece objects given by its creator.
 */
package rabbit.jig.event;

import java.util.EventObject;

import rabbit.jig.Piece;

public class PiecesCreateEvent extends EventObject
{
	public Piece[] pieces;

	public PiecesCreateEvent(Object source, Piece[] pieces)
	{
		super(source);
		this.pieces = pieces;
	}

	public Piece[] getPieces()
	{
		return pieces;
	}
}
