/*
 * A label that always asks for a width of 10 while keeping its normal height.
 */
import java.awt.Dimension;

import javax.swing.JLabel;

class NarrowLabel
	extends JLabel
{
	
	NarrowLabel( String s )
	{
		super( s );
	}
	
	public Dimension getPreferredSize()
	{
		return new Dimension(10, super.getPreferredSize().height );
	}
}
