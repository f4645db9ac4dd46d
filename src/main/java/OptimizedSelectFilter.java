/*
 * Marks which pixels of an image fall in either of two colour ranges, and reports the mean
 * position of each range's pixels. Calculate Table reads both range inputs into RangeSelectors and
 * fills a 31×31×31 table: each grid colour in [-1,1] per channel is converted to HSV and checked
 * against both selectors. getOutput then quantizes every input pixel into that table, builds a
 * mask and sums hit coordinates into two centroid points. Results are cached until needsProcessing
 * is set again.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

public class OptimizedSelectFilter extends EffectFilter
{


  /**
   * Thirty steps per axis give 31 samples, and index i stands for the channel value i/15 − 1, so 0
   * → −1, 15 → 0 and 30 → 1.
   */
  protected static final int SUBDIVISIONS = 30;
  protected static final int HALF_DIVISIONS = 15;
  static protected final double MULTIPLIER = ((double)HALF_DIVISIONS);
  /**
   * This is the step between samples, 1/15; i·RMULT − 1 reverses the quantization done in
   * getOutput.
   */
  static protected final double RMULT = 1.0/(((double)SUBDIVISIONS)/2);


  /**
   * Indexed [r][g][b][selector], each entry holds what check returned for that grid colour. It is
   * null until computeLookupTable succeeds, and being transient it is not saved.
   */
  protected transient int[][][][] lookupTable;



  /**
   * Output 1 is a 2×1 image like internalBuffer (output 0), with x in column 0 and y in column 1
   * of channel 0.
   */
  protected transient FloatImage internalBuffer2;
  /**
   * The mask output (2) is reallocated in getOutput whenever the input size changes.
   */
  protected transient FloatImage internalBuffer3;





  public OptimizedSelectFilter()
  {
    //  image  range1 range2
    filterInputs = new FilterLink[3];
    filterInputs[0] = null;
    filterInputs[1] = null;
    filterInputs[2] = null;
    dead = false;
    filterName = "Optimized Select"+((int)(Math.random()*1000));
    guiWidth = 100;
    guiHeight = 100;
    guiX = 200;
    guiY = 200;
    rebuildFromSave();
  }

  /**
   * Drops the lookup table along with the buffers, so after loading a saved filter nothing is
   * produced until Calculate Table is pressed again.
   */
  public void rebuildFromSave()
  {
    internalBuffer = new FloatImage(3,2,1);
    internalBuffer2 = new FloatImage(3,2,1);
    internalBuffer3 = new FloatImage();
    lookupTable = null;

    needsProcessing = true;

    guiWindow = new JInternalFrame(filterName,true,true,true,true);
    guiWindow.setSize(guiWidth,guiHeight);
    guiWindow.setLocation(guiX,guiY);

    JButton calcButton = new JButton("Calculate Table");
    calcButton.addActionListener(new ActionListener()
				  {
				    public void actionPerformed(ActionEvent e)
				      {
					computeLookupTable();
				      }
				  }
				  );
    guiWindow.add(new JLabel("SelectRange"));
    guiWindow.add(calcButton);

    guiWindow.setVisible(true);
  }

  public String getName()
  {
    return filterName;
  }
  public String getInputName(int n)
  {
    // Any index other than 0 or 1 names the second range input.
    if(n == 0)
      return new String("Image In");
    else if(n==1)
      return new String("DATA:Range1 In");
    else
      return new String("DATA:Range2 In");
  }
  public String getOutputName(int n)
  {
    if(n == 0)
      return new String("DATA:Point1 Out");
    else if(n==1)
      return new String("DATA:Point2 Out");
    else
      return new String("Image Out");
  }
  public int numOutputs()
  {
    return 3;
  }

  /**
   * Returns early and keeps any earlier table when either range input or its output is missing.
   * Otherwise it checks 31³ = 29791 grid colours against both selectors.
   */
  public void computeLookupTable()
  {
    if(filterInputs[1]==null || filterInputs[2] == null)
      return;
    FloatImage r1 = filterInputs[1].getOutput();
    FloatImage r2 = filterInputs[2].getOutput();
    if(r1==null || r2==null)
      return;

    double[][] r1cd0 = r1.getChannelData(0);
    double[][] r1cd1 = r1.getChannelData(1);
    double[][] r1cd2 = r1.getChannelData(2);
    double[][] r2cd0 = r2.getChannelData(0);
    double[][] r2cd1 = r2.getChannelData(1);
    double[][] r2cd2 = r2.getChannelData(2);

    // each range is described by the first two columns of its data image
    double[] loc = new double[2];
    double[] dist = new double[2];
    double[] ang = new double[2];
    double[] loc2 = new double[2];
    double[] dist2 = new double[2];
    double[] ang2 = new double[2];

    for(int i=0;i<loc.length;i++)
      {
	loc[i] = r1cd0[i][0];
	dist[i] = r1cd1[i][0];
	ang[i] = r1cd2[i][0];
	loc2[i] = r2cd0[i][0];
	dist2[i] = r2cd1[i][0];
	ang2[i] = r2cd2[i][0];
      }

    RangeSelector sel1 = new RangeSelector(loc,dist,ang);
    RangeSelector sel2 = new RangeSelector(loc2,dist2,ang2);

    // The table is filled in a local array and assigned to lookupTable only when complete.
    int[][][][] table = new int[SUBDIVISIONS+1][SUBDIVISIONS+1][SUBDIVISIONS+1][2];
    for(int i=0;i<SUBDIVISIONS+1;i++)
      for(int j=0;j<SUBDIVISIONS+1;j++)
	for(int k=0;k<SUBDIVISIONS+1;k++)
	  {
	    double[] rgb = new double[3];
	    rgb[0] = (i*RMULT)-1.0;
	    rgb[1] = (j*RMULT)-1.0;
	    rgb[2] = (k*RMULT)-1.0;
	    double[] hsv = HSVUtils.singlePointRGBtoHSV(rgb);
	    table[i][j][k][0] = sel1.check(hsv);
	    table[i][j][k][1] = sel2.check(hsv);
	  }
    lookupTable = table;
    System.out.println("Made table!");
  }

  public FloatImage getOutput(int n)
  {
    // Recomputes only when both the image input and the table exist; otherwise it returns the
    // buffers unchanged.
    if(needsProcessing)
      {
	if(filterInputs[0]!=null && lookupTable!=null)
	  {
	    FloatImage in = filterInputs[0].getOutput();
	    double sum1x = 0.0;
	    double sum2x = 0.0;
	    double sum1y = 0.0;
	    double sum2y = 0.0;
	    int count1 = 0;
	    int count2 = 0;
	    int hit1;
	    int hit2;
	    if(in!=null)
	      {
		if(in.getWidth()!=internalBuffer3.getWidth() || in.getHeight()!=internalBuffer3.getHeight())
		  internalBuffer3 = new FloatImage(3,in.getWidth(),in.getHeight());

	     	int w = internalBuffer3.getWidth();
		int h = internalBuffer3.getHeight();
		double[][] cdata0 = internalBuffer3.getChannelData(0);
		double[][] cdata1 = internalBuffer3.getChannelData(1);
		double[][] cdata2 = internalBuffer3.getChannelData(2);
		double[][] data0 = in.getChannelData(0);
		double[][] data1 = in.getChannelData(1);
		double[][] data2 = in.getChannelData(2);

		for(int x=0;x<w;x++)
		  for(int y=0;y<h;y++)
		    {
		      // A channel value v in [-1,1] maps to (int)(v·15)+15, and the cast truncates toward
		      // zero: 0.5 → 7 → 22, −0.5 → −7 → 8. Values outside [-1,1] land outside 0..30.
		      int hi = (int)(data0[x][y]*HALF_DIVISIONS)+HALF_DIVISIONS;
		      int si = (int)(data1[x][y]*HALF_DIVISIONS)+HALF_DIVISIONS;
		      int vi = (int)(data2[x][y]*HALF_DIVISIONS)+HALF_DIVISIONS;

		      hit1 = lookupTable[hi][si][vi][0];
		      hit2 = lookupTable[hi][si][vi][1];
		      // Hits act as weights, so each centroid is the hit-weighted mean of pixel
		      // coordinates.
		      count1+=hit1;
		      count2+=hit2;
		      sum1x+=hit1*x;
		      sum2x+=hit2*x;
		      sum1y+=hit1*y;
		      sum2y+=hit2*y;
		      cdata0[x][y] = hit1;
		      cdata1[x][y] = hit2;
		      cdata2[x][y] = 0.0;
		    }

		double[][] pt1buff = internalBuffer.getChannelData(0);
		double[][] pt2buff = internalBuffer2.getChannelData(0);
		// If no pixel hit, count is 0 and the double division gives NaN for that point.
		pt1buff[0][0] = (sum1x/count1);
		pt1buff[1][0] = (sum1y/count1);
		pt2buff[0][0] = (sum2x/count2);
		pt2buff[1][0] = (sum2y/count2);
	      }
	    // This is cleared even when the input image is null, so that frame is not retried.
	    needsProcessing = false;
	  }
      }
    switch(n)
      {
      case 0:
	return internalBuffer;
      case 1:
	return internalBuffer2;
      case 2:
	return internalBuffer3;
      default:
	return null;
      }

  }


}
