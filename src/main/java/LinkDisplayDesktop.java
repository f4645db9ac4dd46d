/*
 * Paints link arrows over the desktop's usual content. After super.paint draws the pane and its
 * frames, paint fetches the arrow list from the FilterDesktop source and draws each arrow as a
 * shaft plus two head strokes. It draws nothing when drawing is off, when there is no source, or
 * when the list is null.
 */
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JDesktopPane;

public class LinkDisplayDesktop extends JDesktopPane
{
	protected static final int ARROWHEAD_LENGTH = 20;
	protected static final int ARROWHEAD_WIDTH = 10;
	protected FilterDesktop linkSrc;
	protected boolean drawingLinks;
	
	public LinkDisplayDesktop()
	{
		this.linkSrc = null;
		this.drawingLinks = false;
	}
	
	public LinkDisplayDesktop(FilterDesktop linkSrc)
	{
		this.linkSrc = linkSrc;
		this.drawingLinks = true;
	}
	
	public void setLinkDrawing(boolean enabled)
	{
		this.drawingLinks = enabled;
	}
	
	public void paint(Graphics g)
	{
		super.paint(g);
		if(!drawingLinks)
			return;
		if(linkSrc==null)
			return;
		ArrayList<LinkArrow> arrows = linkSrc.getArrows();
		if(arrows==null)
			return;
		for(int i=0; i< arrows.size(); i++)
		{
			LinkArrow a = arrows.get(i);
			if(a!=null)
			{
				int sx = a.sx();
				int sy = a.sy();
				int dx = a.dx();
				int dy = a.dy();
				int lx = dx-sx;
				int ly = dy-sy;
				double r = Math.sqrt((double)(lx*lx) + ly*ly);
				// Zero-length arrow has no direction; skip it
				if(r==0)
					continue;
				// u points from source to destination and n is perpendicular to it; a
				// straight-down arrow gives u=(0,1) and n=(1,0), so the head strokes end at
				// (dx±10, dy-20).
				double ux = lx/r;
				double uy = ly/r;
				double nx = uy;
				double ny = -ux;
				g.drawLine(sx, sy, dx, dy);
				g.drawLine(dx, dy, (int)(dx -ux* ARROWHEAD_LENGTH+nx* ARROWHEAD_WIDTH), 
						(int)(dy- uy* ARROWHEAD_LENGTH+ny* ARROWHEAD_WIDTH));
				g.drawLine(dx, dy, (int)(dx - ux* ARROWHEAD_LENGTH- nx* ARROWHEAD_WIDTH), 
						(int)(dy- uy* ARROWHEAD_LENGTH- ny* ARROWHEAD_WIDTH));
			}
		}
	}
}
