import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ManualRotationFilter extends EffectFilter
implements ChangeListener
{
	/**
	 * Not serialized; rebuildFromSave creates it again and restores its position from
	 * rotationAmount.
	 */
	private transient JSlider thetaSlider;
	
	protected IntPoint[][] transformTable;
	
	protected double rotationAmount;
	private boolean rebuildTable;
	
	/**
	 * Slider positions are rotationAmount times this, so the range -2000..2000 covers
	 * rotationAmount -2..2, and a slider value of 500 gives 0.5.
	 */
	private static final double GRANULARITY = 1000;
	
	//requiredConstructors------------------------------------------------------

	//constructor
	public ManualRotationFilter()
	{
		super();
	
		filterInputs = new FilterLink[1];
		filterInputs[0] = null;
		
		dead = false;
		filterName = "Manual Rotation Filter " + (int)(Math.random()*1000);
		
		/*
		 * gui stuff
		 */		
		guiWidth = 100;
		guiHeight = 100;
		guiX=150;
		guiY=150;
		
		rotationAmount = 0;
		
		rebuildTable = true;
		
		rebuildFromSave();
	}

	
	/**
	 * Discover the state of the GUI slider and write the results to properties.
	 */
	public void prepareForSave()
	{
		super.prepareForSave();
		getSliderValues();
	}
	
	/**
	 * Discover the state of the GUI slider and write the results to properties.
	 */
	public void getSliderValues()
	{
		rotationAmount = thetaSlider.getValue() / GRANULARITY;
	}
	
	/**
	 * Set the state of the GUI slider based on property values.
	 */
	public void setSliderValues()
	{
		System.out.println("Set slider values");
		thetaSlider.setValue( (int)(rotationAmount *GRANULARITY) );
	}
	
	/**
	 * Marks the transform table for rebuilding whenever the slider moves.
	 * 
	 * @param	e	the change event
	 */
	public void stateChanged(ChangeEvent e)
	{
		// Only flags the change, so the table is rebuilt once on the next getOutput rather than on
		// every slider event.
		rebuildTable = true;
	}
	
	/**
	 * Rebuild an existing filter, based on its properties.  This creates the
	 * window with its slider and builds the transform table.
	 */
	public void rebuildFromSave()
	{
		internalBuffer = new FloatImage();
		needsProcessing = true;
		rebuildTable = true;
		
		guiWindow = new JInternalFrame( filterName, true, true, true, true);
		guiWindow.setSize( guiWidth, guiHeight );
		guiWindow.setLocation( guiX, guiY );
	
		JPanel panel = new JPanel();
		thetaSlider = new JSlider(JSlider.HORIZONTAL);
		
		thetaSlider.setMajorTickSpacing( 200);
		thetaSlider.setMinorTickSpacing( 100);
		thetaSlider.setPaintTicks(true);
		
		thetaSlider.setBorder( BorderFactory.createTitledBorder("X Translation") );
		thetaSlider.setMinimum( (int)(-2*GRANULARITY) );
		thetaSlider.setMaximum( (int)(2*GRANULARITY) );
		thetaSlider.addChangeListener( this );
		
		panel.add( thetaSlider );
		
		// The slider must exist first; its setValue fires stateChanged, which only repeats
		// rebuildTable = true.
		setSliderValues();
		buildTable();
		
		guiWindow.add( panel );
		guiWindow.setVisible(true);
	}
	
	/**
	 * Returns the name of the filter.
	 * 
	 * @return	The name of the filter.
	 */
	public String getName()
	{
		return filterName;
	}
	
	/**
	 * Returns the name of the requested input.
	 * 
	 * @param	inputNum	the input number
	 * @return	Always "Input".
	 */
	public String getInputName(int inputNum)
	{
		return ("Input");
	}
	
	/**
	 * Returns the name of the requested output.
	 * 
	 * @param	inputNum	the output number
	 * @return	Always "Output".
	 */
	public String getOutputName(int outputNum)	
	{
		return ("Output");
	}
	
	/**
	 * Returns the number of outputs.
	 * 
	 * @return	1
	 */
	public int numOutputs() 
	{ 
		return 1; 
	}
	
	
	/**
	 * Maps each output pixel (i,j) to the source pixel it reads, rotating about the image centre.
	 * Sized from internalBuffer, so it must be rebuilt after the buffer size changes. Points that
	 * land outside the image stay null.
	 */
	public void buildTable()
	{
		System.out.println("Theta: "+rotationAmount);
		int width  = internalBuffer.getWidth();
		int height = internalBuffer.getHeight();
		
		transformTable = new IntPoint[width][height];

		double halfWidth= width/2.0;
		double halfHeight = height/2.0;
		
		// rotationAmount counts half-turns: 0.5 gives PI/2, a quarter turn, so the slider spans
		// two full turns each way.
		double theta = Math.PI * rotationAmount;
		
		for(int i=0; i<width; i++)
		{
			for(int j=0; j<height; j++)
			{
				//rotate about the image centre
				
				double x = i-halfWidth;
				double y = j-halfHeight;
				
				double nx = (x*Math.cos(theta)) - (y*Math.sin(theta));
				double ny = (x*Math.sin(theta)) + (y*Math.cos(theta));
				
				int srcX = (int)(halfWidth+nx);
				int srcY = (int)(halfHeight+ny);
				
				if(srcX>=0 && srcY>=0 && srcX<width && srcY<height)
					transformTable[i][j] = new IntPoint(srcX,srcY);
			}
		}
		System.out.println("Table built");
	}
	
	/**
	 * Returns the output of the filter, rebuilding the transform table and
	 * reprocessing the input first if needed.
	 * 
	 * @param	outputNumber	The output that the user wants data for.
	 * @return	The rotated image.
	 */
	public FloatImage getOutput(int outputNumber)
	{	
		if( rebuildTable )
		{
			getSliderValues();
			buildTable();
			
			rebuildTable = false;
			// Forces the new rotation to be applied even when the input has not changed.
			needsProcessing = true;
		}
		
		if( needsProcessing && filterInputs[0] != null )
		{
			FloatImage sourceBuffer = filterInputs[0].getOutput();
			
			if( sourceBuffer != null )
			{
				//check it is the right size; if not, resize
				if( sourceBuffer.getWidth() != internalBuffer.getWidth() || 
					sourceBuffer.getHeight() != internalBuffer.getHeight() )
				{
					internalBuffer = new FloatImage(3, sourceBuffer.getWidth(), sourceBuffer.getHeight());
					// The old table indexes the previous size, so one is built for the new size.
					buildTable();
				}
				
				int width = internalBuffer.getWidth();
				int height = internalBuffer.getHeight();
				
				double[][] destBufferR = internalBuffer.getChannelData(0);
				double[][] destBufferG = internalBuffer.getChannelData(1);
				double[][] destBufferB = internalBuffer.getChannelData(2);
				
				double[][] sourceBufferR = sourceBuffer.getChannelData(0);
				double[][] sourceBufferG = sourceBuffer.getChannelData(1);
				double[][] sourceBufferB = sourceBuffer.getChannelData(2);
				
				if( transformTable != null )
				{
					int x,y;
					for(int i=0;i<width; i++)
					{
						for(int j=0; j<height; j++)
						{
							if( transformTable[i][j] != null )
							{
								x = transformTable[i][j].x;
								y = transformTable[i][j].y;
							
								if( x>=0 && y>=0 && x<width && y<height )
								{
									destBufferR[i][j] = sourceBufferR[x][y];
									destBufferG[i][j] = sourceBufferG[x][y];
									destBufferB[i][j] = sourceBufferB[x][y];
								}
								else
								{
									// Under MovieInputFilter's r/128-1 scaling, -1 matches a
									// colour byte of 0.
									destBufferR[i][j] = -1;
									destBufferG[i][j] = -1;
									destBufferB[i][j] = -1;
								}
							}
							else
							{
								destBufferR[i][j] = -1;
								destBufferG[i][j] = -1;
								destBufferB[i][j] = -1;
							}
						}
					}
				}
				else
				{
					System.out.println("Null tt");
					for(int i=0;i<width; i++)
					{
						for(int j=0; j<height; j++)
						{
							destBufferR[i][j] = sourceBufferR[i][j];
							destBufferG[i][j] = sourceBufferG[i][j];
							destBufferB[i][j] = sourceBufferB[i][j];
						}
					}
				}
			}
			// Cleared even when the input returned null, so that frame is not retried until
			// needsProcessing is set again.
			needsProcessing = false;
		}
		return internalBuffer;
	}
}
