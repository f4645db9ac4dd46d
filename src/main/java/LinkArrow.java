/*
 * Derives arrow endpoints from two frames' current bounds: the bottom-center of the source and the
 * top-center of the destination, with each coordinate -1 when its frame is null.
 */
import javax.swing.JInternalFrame;

public class LinkArrow
{
	protected JInternalFrame src;
	protected JInternalFrame dest;
	
	public LinkArrow(JInternalFrame src, JInternalFrame dest)
	{
		this.src = src;
		this.dest = dest;
	}
	
	public int sx()
	{
		if(this.src!=null)
			return this.src.getX()+ this.src.getWidth()/2;
		return -1;
	}
	public int sy()
	{
		if(this.src!=null)
			return this.src.getY()+ this.src.getHeight();
		return -1;
	}
	public int dx()
	{
		if(this.dest!=null)
			return this.dest.getX()+ this.dest.getWidth()/2;
		return -1;
	}
	public int dy()
	{
		if(this.dest!=null)
			return this.dest.getY();
		return -1;
	}
}
