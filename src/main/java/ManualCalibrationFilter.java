/*
 * Remaps an image through a scale followed by a translation chosen on four sliders. A slider
 * change only marks the lookup table stale; the next getOutput reads the sliders, rebuilds the
 * table and copies each output pixel from the input pixel the table names, writing -1 to all three
 * channels where there is none. The table is sized to the internal buffer, so an input of a new
 * size replaces the buffer and rebuilds the table.
 */
import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ManualCalibrationFilter extends EffectFilter implements ChangeListener
{
	private transient JSlider xTranslateSlider;
	private transient JSlider yTranslateSlider;
	private transient JSlider xScaleSlider;
	private transient JSlider yScaleSlider;
	
	/**
	 * Indexed [x][y] over the buffer size; each entry names the input pixel to copy, or is null
	 * when the scaled and translated position leaves the image.
	 */
	protected IntPoint[][] transformTable;
	
	private double translateX;
	private double translateY;
	private double scaleX;
	private double scaleY;
	
	private boolean rebuildTable;
	
	public ManualCalibrationFilter()
	{
		super();
		filterInputs = new FilterLink[1];
		filterInputs[0] = null;
		dead = false;
		filterName = "Manual Calibration Filter " + ((int)(Math.random()*1000));
		
		guiWidth = 100;
		guiHeight = 100;
		guiX = 150;
		guiY = 150;
		
		translateX = 0;
		translateY = 0;
		scaleX = 1;
		scaleY = 1;
		
		rebuildTable = true;
				
		// Called after the defaults above so that setSliderValues places the sliders at
		// translation 0 and scale 100 percent.
		rebuildFromSave();
	}
	
	/**
	 * The sliders are transient, so their positions are copied into the plain fields to survive a
	 * save; rebuildFromSave pushes them back through setSliderValues.
	 */
	public void prepareForSave()
	{
		super.prepareForSave();
		getSliderValues();
	}
	
	/**
	 * Scale sliders hold percent, so 150 becomes 1.5; translation values are whole pixels.
	 */
	public void getSliderValues()
	{
		translateX = xTranslateSlider.getValue();
		translateY = yTranslateSlider.getValue();
		
		scaleX = xScaleSlider.getValue()/100.0;
		scaleY = yScaleSlider.getValue()/100.0;
	}
	
	/**
	 * Must run before the first getOutput after a rebuild; otherwise the new sliders keep their
	 * default value and getSliderValues would replace the saved settings with it.
	 */
	public void setSliderValues()
	{
		System.out.println("Set slider values");
		xTranslateSlider.setValue((int)translateX);
		yTranslateSlider.setValue((int)translateY);
		
		xScaleSlider.setValue((int)(scaleX*100));
		yScaleSlider.setValue((int)(scaleY*100));
	}
	
	/**
	 * Only flags the table, so any number of slider events costs one rebuild at the next
	 * getOutput.
	 */
	public void stateChanged(ChangeEvent e)
	{
		rebuildTable = true;
	}
	
	@Override
	public void rebuildFromSave()
	{
		internalBuffer = new FloatImage();
		needsProcessing = true;
		rebuildTable = true;
		
		guiWindow = new JInternalFrame(filterName, true, true, true, true);
		guiWindow.setSize(guiWidth, guiHeight);
		guiWindow.setLocation(guiX, guiY);
		
		JPanel contentPane = new JPanel();
		
		xTranslateSlider = new JSlider(JSlider.HORIZONTAL);
		xTranslateSlider.setMajorTickSpacing(20);
		xTranslateSlider.setMinorTickSpacing(10);
		xTranslateSlider.setPaintTicks(true);
		xTranslateSlider.setBorder(BorderFactory.createTitledBorder("X Translation"));
		xTranslateSlider.setMinimum(-200);
		xTranslateSlider.setMaximum(200);
		xTranslateSlider.addChangeListener(this);
		contentPane.add(xTranslateSlider);
		
		yTranslateSlider = new JSlider(JSlider.HORIZONTAL);
		yTranslateSlider.setMajorTickSpacing(20);
		yTranslateSlider.setMinorTickSpacing(10);
		yTranslateSlider.setPaintTicks(true);
		yTranslateSlider.setBorder(BorderFactory.createTitledBorder("Y Translation"));
		yTranslateSlider.setMinimum(-200);
		yTranslateSlider.setMaximum(200);
		yTranslateSlider.addChangeListener(this);
		contentPane.add(yTranslateSlider);
		
		// Uses the same -200..200 range as translation, read as percent, so scale runs from -2.0
		// to 2.0.
		xScaleSlider = new JSlider(JSlider.HORIZONTAL);
		xScaleSlider.setMajorTickSpacing(20);
		xScaleSlider.setMinorTickSpacing(10);
		xScaleSlider.setPaintTicks(true);
		xScaleSlider.setBorder(BorderFactory.createTitledBorder("X Scaling"));
		xScaleSlider.setMinimum(-200);
		xScaleSlider.setMaximum(200);
		xScaleSlider.addChangeListener(this);
		contentPane.add(xScaleSlider);
		
		yScaleSlider = new JSlider(JSlider.HORIZONTAL);
		yScaleSlider.setMajorTickSpacing(20);
		yScaleSlider.setMinorTickSpacing(10);
		yScaleSlider.setPaintTicks(true);
		yScaleSlider.setBorder(BorderFactory.createTitledBorder("Y Scaling"));
		yScaleSlider.setMinimum(-200);
		yScaleSlider.setMaximum(200);
		yScaleSlider.addChangeListener(this);
		contentPane.add(yScaleSlider);
		
		setSliderValues();
		buildTable();
		
		guiWindow.add(contentPane);
		guiWindow.setVisible(true);
	}
	
	public String getName()
	{
		return filterName;
	}
	
	public String getInputName(int i)
	{
		return "Input";
	}
	
	public String getOutputName(int i)
	{
		return "Output";
	}
	
	public int numOutputs()
	{
		return 1;
	}
	
	
	
	/**
	 * Maps output position (i, ii) to input position (i*scale+translate, ii*scale+translate),
	 * truncating to int after each step; with scale 1.5, translate 10 and width 20, column 4 maps
	 * to 16, while column 7 gives 10.5→10, +10 = 20 and stays null. Must run after the buffer is
	 * resized.
	 */
	public void buildTable()
	{
		System.out.println("TX: "+ translateX);
		System.out.println("TY: "+ translateY);
		System.out.println("SX: "+ scaleX);
		System.out.println("SY: "+ scaleY);
		int width = internalBuffer.getWidth();
		int height = internalBuffer.getHeight();
		transformTable = new IntPoint[width][height];
		
		for(int i=0; i< width; i++)
		{
			for(int ii=0; ii< height; ii++)
			{
				int sx = (int)(i*scaleX);
				int sy = (int)(ii*scaleY);
				int tx = (int)(sx + translateX);
				int ty = (int)(sy + translateY);
				// Fill in table data
				if(tx >= 0 && ty>= 0 && tx< width && ty< height)
					transformTable[i][ii] = new IntPoint(tx, ty);
			}
		}
		System.out.println("Table built");
	}
	
	public FloatImage getOutput(int index)
	{
		// Make sure everything is ready to go
		if(rebuildTable)
		{
			getSliderValues();
			buildTable();
			rebuildTable = false;
			// Forces the new table onto the input in this same call.
			needsProcessing = true;
		}
		
		// Without an input link the previous buffer is returned as is.
		if(needsProcessing && filterInputs[0]!=null)
		{
			FloatImage input = filterInputs[0].getOutput();
			if(input!=null)
			{
				if(input.getWidth() != internalBuffer.getWidth() ||
						input.getHeight() != internalBuffer.getHeight())
				{
					// A size change rebuilds the table for the new size.
					internalBuffer = new FloatImage(3, input.getWidth(), input.getHeight());
					buildTable();
				}
				int width = internalBuffer.getWidth();
				int height = internalBuffer.getHeight();
				
				double[][] r2 = internalBuffer.getChannelData(0);
				double[][] g2 = internalBuffer.getChannelData(1);
				double[][] b2 = internalBuffer.getChannelData(2);
				
				double[][] ri = input.getChannelData(0);
				double[][] gi = input.getChannelData(1);
				double[][] bi = input.getChannelData(2);
				
				if(transformTable!=null)
				{
					for(int i=0; i< width; i++)
					{
						for(int ii=0; ii< height; ii++)
						{
							if(transformTable[i][ii]!=null)
							{
								int x = transformTable[i][ii].x;
								int y = transformTable[i][ii].y;
								if(x >= 0 && y>= 0 && x< width && y< height)
								{
									// Transform fits in the image
									r2[i][ii] = ri[x][y];
									g2[i][ii] = gi[x][y];
									b2[i][ii] = bi[x][y];
								}
								else
								{
									// Translated off the map
									r2[i][ii] = -1;
									g2[i][ii] = -1;
									b2[i][ii] = -1;
								}
							}
							else
							{
								// Null entries from buildTable get the same -1 marker.
								r2[i][ii] = -1;
								g2[i][ii] = -1;
								b2[i][ii] = -1;
							}
						}
					}
				}
				else
				{
					// Without a table the input is copied through unchanged.
					System.out.println("Null tt");
					for(int i=0; i< width; i++)
					{
						for(int ii=0; ii< height; ii++)
						{
							r2[i][ii] = ri[i][ii];
							g2[i][ii] = gi[i][ii];
							b2[i][ii] = bi[i][ii];
						}
					}
				}
			}
			// Cleared even when the input was null, so nothing is retried until needsProcessing is
			// set again.
			needsProcessing = false;
		}
		return internalBuffer;
	}
}
