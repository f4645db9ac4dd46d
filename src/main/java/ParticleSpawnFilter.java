/*
 * getOutput turns the image on input 0 into a ProbabilityMap, draws random points from it and
 * lights each one white on a −1 background. The map is kept between frames and rebuilt in place.
 * Inputs 1 and 2 are read only by the Capture button, which copies them into particleImages and
 * particleMasks. The output is cached until needsProcessing is set again.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

/**
 *
 *
 *   Generates an image by setting pixels at random with a probability
 *   derived from an input probability image.
 *
 */

public class ParticleSpawnFilter extends EffectFilter
{
  /**
   * These hold snapshots of inputs 1 and 2 taken by doParticleImagesCapture, and are null until
   * the first capture.
   */
  private FloatImage particleImages;
  private FloatImage particleMasks;
  private int numParticleImages;
  private int particleImageHeight;

  /**
   * Transient, so it is not saved; the first makePMap call creates it and later calls rebuild it
   * in place.
   */
  private transient ProbabilityMap pmap;

  public ParticleSpawnFilter()
  {
    //    probability images masks
    filterInputs = new FilterLink[3];
    filterInputs[0] = null;
    filterInputs[1] = null;
    filterInputs[2] = null;
    dead = false;
    filterName = "Particle Spawn Filter "+((int)(Math.random()*1000));
    guiWidth = 100;
    guiHeight = 100;
    guiX = 200;
    guiY = 200;
    rebuildFromSave();
    particleImages = null;
    particleMasks = null;

  }

  /**
   * Each pixel's weight is the sum of (channel + 1) over its three channels, so with channels in
   * [−1,1] black gives 0, (0,0,0) gives 3 and white gives 6.
   */
  private void makePMap(FloatImage in)
  {
    //sum the gray
    double[][] prob_array = new double[in.getWidth()][in.getHeight()];
    double[][] cdata;

    for(int y=0;y<in.getHeight();y++)
      for(int x=0;x<in.getWidth();x++)
	{
	  prob_array[x][y] = 0;
	  for(int i=0;i<3;i++)
	    {
	      cdata = in.getChannelData(i);
	      prob_array[x][y]+=cdata[x][y]+1.0;
	    }
	}
    if(pmap==null)
      pmap = new ProbabilityMap(prob_array);
    else
      pmap.buildProb(prob_array);
  }

  public void rebuildFromSave()
  {
    internalBuffer = new FloatImage();

    needsProcessing = true;

    guiWindow = new JInternalFrame(filterName,true,true,true,true);
    guiWindow.setSize(guiWidth,guiHeight);
    guiWindow.setLocation(guiX,guiY);

    JPanel buttonPanel = new JPanel();
    JButton captureButton = new JButton("Capture Particle Images");
    captureButton.addActionListener(new ActionListener()
			  {
			    public void actionPerformed(ActionEvent e)
			      {
				doParticleImagesCapture();
			      }
			  }
			  );
    buttonPanel.add(captureButton);

    guiWindow.add(buttonPanel);

    guiWindow.setVisible(true);
  }

  /**
   * Duplicates each connected input's current output; an unconnected or null input keeps its
   * earlier snapshot.
   */
  public void doParticleImagesCapture()
  {
    if(filterInputs[1]!=null)
      {
	FloatImage it = filterInputs[1].getOutput();
	if(it!=null)
	  {
	    particleImages = it.duplicate();
	  }
      }
    if(filterInputs[2]!=null)
      {
	FloatImage it = filterInputs[2].getOutput();
	if(it!=null)
	  {
	    particleMasks = it.duplicate();
	  }
      }

  }

  public String getName()
  {
    return filterName;
  }
  public String getInputName(int n)
  {
    switch(n)
      {
      case 0:
	return "Probability in";
      case 1:
	return "Images In";
      case 2:
	return "Masks In";
      // Indices past 2 get a generic name.
      default:
	return "input";
      }
  }
  public String getOutputName(int n)
  {
    return "Output";
  }
  public int numOutputs()
  {
    return 1;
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

		makePMap(in);

		// The dot count is a third of the map's cumulative sum, truncated. Several draws may hit
		// the same pixel, so fewer pixels than dots may light up.
		int numdots = (int)(pmap.getCumulativeSum()/3.0);

		for(int k=0;k<numdots;k++)
		  {
		    Point2D.Double pnt = pmap.randPoint();
		    //check inbounds
		    int px = (int)pnt.x;
		    int py = (int)pnt.y;
		    // Points outside the image are dropped, not clamped.
		    if(px<0 || px>=w)
		      continue;
		    if(py<0 || py>=h)
		      continue;
		    cdata0[px][py] = 1.0;
		    cdata1[px][py] = 1.0;
		    cdata2[px][py] = 1.0;

		  }
	      }
	    // This is cleared whenever input 0 is linked, even if its image was null.
	    needsProcessing = false;
	  }
      }


    return internalBuffer;
  }

}
