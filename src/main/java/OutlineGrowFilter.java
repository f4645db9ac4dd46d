/*
 * Draws the outlines of a mask image as white points on a −1 background, each outline smoothed and
 * then enlarged several times. getOutput builds an edge field from input 0 and takes its contours.
 * Each contour is downsampled, smoothed three times and grown five times, and all six versions are
 * plotted point by point. The result is cached until needsProcessing is set again.
 */
import java.util.ArrayList;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;

public class OutlineGrowFilter extends EffectFilter
{

  /**
   * Reused across frames, with makeEdgeField run on the new input before each getOutlines.
   */
  protected transient OUtil.EdgeField efield;

  /**
   * Serves both as the downsampling argument and as the number of grow steps per outline.
   */
  static protected final int NUM_OUTLINES = 5;

  public OutlineGrowFilter()
  {
    //  Mask In
    filterInputs = new FilterLink[1];
    filterInputs[0] = null;
    dead = false;
    filterName = "Outline Grow Filter "+((int)(Math.random()*1000));
    guiWidth = 100;
    guiHeight = 100;
    guiX = 200;
    guiY = 200;
    rebuildFromSave();
  }

  public void rebuildFromSave()
  {
    internalBuffer = new FloatImage();


    efield = new OUtil.EdgeField();
    needsProcessing = true;

    guiWindow = new JInternalFrame(filterName,true,true,true,true);
    guiWindow.setSize(guiWidth,guiHeight);
    guiWindow.setLocation(guiX,guiY);

    guiWindow.add(new JLabel("Outline Grow"));

    guiWindow.setVisible(true);
  }

  public FloatImage getOutput(int n)
  {
    if(needsProcessing)
      {
	if(filterInputs[0]!=null)
	  {
	    FloatImage in = filterInputs[0].getOutput();
	    if(in!=null)
	      {
		if(in.getWidth()!=internalBuffer.getWidth() || in.getHeight()!=internalBuffer.getHeight())
		  internalBuffer = new FloatImage(3,in.getWidth(),in.getHeight());

	     	int w = internalBuffer.getWidth();
		int h = internalBuffer.getHeight();
		double[][] cdata0 = internalBuffer.getChannelData(0);
		double[][] cdata1 = internalBuffer.getChannelData(1);
		double[][] cdata2 = internalBuffer.getChannelData(2);

		//reset output
		for(int x=0;x<w;x++)
		  for(int y=0;y<h;y++)
		    {
		      cdata0[x][y] = -1.0;
		      cdata1[x][y] = -1.0;
		      cdata2[x][y] = -1.0;
		    }

		//get the splines
		efield.makeEdgeField(in);
		ArrayList splines = efield.getOutlines();
		ArrayList grown_splines = new ArrayList();//so we can draw them all
		// Returns before needsProcessing is cleared, so the next call retries; the buffer has
		// already been reset to −1.
		if(splines==null)
		  {
		    System.out.println("Null outline returned from get outlines");
		    return internalBuffer;
		  }
		if(splines.size()==0)
		  System.out.println("No outlines!");
		for(int i=0; i<splines.size();i++)
		  {
		    OUtil.Contour thisone = (OUtil.Contour)splines.get(i);

		    OUtil.Contour smoothed = thisone;
		    smoothed = OUtil.downsampleContour(smoothed,NUM_OUTLINES);
		    smoothed = OUtil.smoothContour(smoothed,10);
		    smoothed = OUtil.smoothContour(smoothed,10);
		    smoothed = OUtil.smoothContour(smoothed,10);
		    if(smoothed==null || smoothed.path==null)
		      continue;
		    grown_splines.add(smoothed);
		    // Each grow starts from the previous result, using factors 1.0, 1.1, 1.2, 1.3 and 1.4,
		    // so the enlargement compounds.
		    for(int mover=0;mover<NUM_OUTLINES;mover++)
		      {
			smoothed = OUtil.growContour(smoothed,1.0+mover*.1);
			grown_splines.add(smoothed);
		      }

		  }
 		for(int i=0;i<grown_splines.size();i++)
		  {
		    OUtil.Contour thisone = (OUtil.Contour)grown_splines.get(i);
		    for(int ii=0; ii<thisone.path.size();ii++)
		      {
			OUtil.Point p = (OUtil.Point)thisone.path.get(ii);
			// Coordinates are truncated and then clamped, so points off the image are drawn on its
			// nearest edge rather than skipped.
			int x = (int)p.x;
			int y = (int)p.y;
			if(x<0)x=0;
			if(x>=w)x=w-1;
			if(y<0)y=0;
			if(y>=h)y=h-1;
			
			cdata0[x][y] = 1.0;
			cdata1[x][y] = 1.0;
			cdata2[x][y] = 1.0;
			
		      }
		  }

	      }
	    needsProcessing = false;
	  }
      }

    return internalBuffer;
  }

}
