package rabbit.util;

import java.awt.Color;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Thin flat line round a status label, with a little room inside.
 */
public class FlatBorder extends CompoundBorder
{
	public FlatBorder()
	{
		super(new LineBorder(Color.gray), new EmptyBorder(0, 2, 0, 2));
	}
}
