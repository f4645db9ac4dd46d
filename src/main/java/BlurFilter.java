/*
 * Applies a box blur to three-channel FloatImage data as a node with one input and one output. The
 * constructor sets defaults and calls rebuildFromSave, which recreates the transient Swing window,
 * slider and buffers. prepareForSave copies the slider back into blurLevel so the level survives
 * saving. getOutput pulls the linked input, runs doFasterBlur with the slider's level and caches
 * the result in internalBuffer until needsProcessing is set again. doNaiveBlur computes the same
 * interior by summing directly, but getOutput never calls it.
 */
import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JSlider;

public class BlurFilter extends EffectFilter 
{
	/**
	 * Kernel radius in pixels, starting at 2; it is the saved copy of the slider value.
	 */
	private int blurLevel;
	/**
	 * This field is transient, so rebuildFromSave must recreate it before getOutput or
	 * prepareForSave reads it.
	 */
	private transient JSlider blurSlider;
	/**
	 * Holds the unnormalised horizontal sums between the two passes of doFasterBlur. It is
	 * reallocated together with internalBuffer whenever the input size changes.
	 */
	private transient FloatImage tempBuffer;
	
	public BlurFilter()
	{
		// There is a single input slot, and null means nothing is connected, which getOutput
		// checks before processing.
		filterInputs = new FilterLink[1];
		filterInputs[0] = null;
		
		dead = false;
		
		filterName = "Blur Filter " + (int)(Math.random() * 1000);
		
		guiWidth = 100;
		guiHeight = 100;
		guiX = 150;
		guiY = 150;
		
		blurLevel = 2;
		
		// Building the GUI and buffers here means a new filter and a deserialised one go through
		// the same setup.
		rebuildFromSave();
	}
	
	@Override
	public void prepareForSave()
	{
		super.prepareForSave();
		// The slider is transient, so its current value is copied into the serialisable field
		// before saving.
		blurLevel = blurSlider.getValue();
	}

	@Override
	public void rebuildFromSave() 
	{
		
		// These are fresh buffers; the size check in the blur methods reallocates them to match
		// the first input whose dimensions differ.
		internalBuffer = new FloatImage();
		tempBuffer = new FloatImage();
		
		needsProcessing = true;
		
		guiWindow = new JInternalFrame(filterName, true, true, true, true);
		
		guiWindow.setSize(guiWidth, guiHeight);
		guiWindow.setLocation(guiX, guiY);
		
		blurSlider = new JSlider(JSlider.HORIZONTAL);
		blurSlider.setMajorTickSpacing(1);
		blurSlider.setPaintTicks(true);
		// The slider can only supply radii from 1 to 6.
		blurSlider.setMinimum(1);
		blurSlider.setMaximum(6);
		blurSlider.setBorder(BorderFactory.createTitledBorder("Blur Level"));
		blurSlider.setValue(blurLevel);
		
		guiWindow.add(blurSlider);
		
		guiWindow.setVisible(true);
	}

	@Override
	public String getName() {
		return filterName;
	}

	/**
	 * Both name methods ignore index, because the filter has one input slot and numOutputs reports
	 * one output.
	 */
	@Override
	public String getInputName(int index) {
		
		return "Input";
	}

	@Override
	public String getOutputName(int index) {
		
		return "Output";
	}

	@Override
	public int numOutputs() {
		
		return 1;
	}
	
	/*
	 * Takes advantage of the fact that its the same value over and over again. I just need to
	 * Subtract the immediately leaving values and add the new ones instead of taking them all into 
	 * consideration again.
	 */
	public void doFasterBlur(int radius, FloatImage input)
	{
		// These are the box side and its pixel count: radius 2 gives a 5 by 5 kernel with area 25.
		// The image must be at least size pixels wide and high, because the seeding loops read
		// indices 0 to size-1.
		int size = radius * 2 + 1;
		double area = size * size;
		
		if (input != null)
		{
			if(input.getWidth() != internalBuffer.getWidth() || input.getHeight() != internalBuffer.getHeight())
			{
				internalBuffer = new FloatImage(3, input.getWidth(), input.getHeight());
				tempBuffer = new FloatImage(3, input.getWidth(), input.getHeight());
			}
			
			int width = internalBuffer.getWidth();
			int height = internalBuffer.getHeight();
			
			double[][] tempChannel0 = tempBuffer.getChannelData(0);
			double[][] tempChannel1 = tempBuffer.getChannelData(1);
			double[][] tempChannel2 = tempBuffer.getChannelData(2);
			double[][] inputChannel0 = input.getChannelData(0);
			double[][] inputChannel1 = input.getChannelData(1);
			double[][] inputChannel2 = input.getChannelData(2);
			
			// Horizontal pass: each row's window sum is seeded from columns 0 to size-1 and then
			// slid one column at a time. With radius 2, moving to x=3 drops column 0 and adds
			// column 5, so each step costs two reads instead of five.
			for (int y = 0; y < height; y++)
			{
				double sum0 = 0;
				double sum2 = 0;
				double sum1 = 0;
				for (int k = 0; k < size; k++)
				{
					sum0 += inputChannel0[k][y];
					sum1 += inputChannel1[k][y];
					sum2 += inputChannel2[k][y];
				}
				// The first full window is centred at x=radius. Columns outside radius to
				// width-radius-1 are not written here, and they are overwritten with -1 later.
				tempChannel0[radius][y] = sum0;
				tempChannel1[radius][y] = sum1;
				tempChannel2[radius][y] = sum2;
				
				for (int x = radius + 1; x < width - radius; x++)
				{
					sum0 = sum0 - inputChannel0[x - radius - 1][y] + inputChannel0[x + radius][y];
					sum1 = sum1 - inputChannel1[x - radius - 1][y] + inputChannel1[x + radius][y];
					sum2 = sum2 - inputChannel2[x - radius - 1][y] + inputChannel2[x + radius][y];
					
					tempChannel0[x][y] = sum0;
					tempChannel1[x][y] = sum1;
					tempChannel2[x][y] = sum2;
				}
			}
			
			//after this loop, tempBuffer contains the image with a horizontal blur effect done to it. Now we do the vertical blur.
			
			double[][] outChannel0 = internalBuffer.getChannelData(0);
			double[][] outChannel1 = internalBuffer.getChannelData(1);
			double[][] outChannel2 = internalBuffer.getChannelData(2);
			
			// Vertical pass: it slides down each column of the horizontal sums in the same way.
			// Dividing only here turns the two-dimensional sum into the mean of the full square,
			// 25 pixels for radius 2.
			for (int x = 0; x < width; x++)
			{
				double sum0 = 0;
				double sum2 = 0;
				double sum1 = 0;
				for (int k = 0; k < size; k++)
				{
					sum0 += tempChannel0[x][k];
					sum1 += tempChannel1[x][k];
					sum2 += tempChannel2[x][k];
				}
				outChannel0[x][radius] = sum0/area;
				outChannel1[x][radius] = sum1/area;
				outChannel2[x][radius] = sum2/area;
				
				for (int y = radius + 1; y < height - radius; y++)
				{
					sum0 = sum0 - tempChannel0[x][y - radius - 1] + tempChannel0[x][y + radius];
					sum1 = sum1 - tempChannel1[x][y - radius - 1] + tempChannel1[x][y + radius];
					sum2 = sum2 - tempChannel2[x][y - radius - 1] + tempChannel2[x][y + radius];
					
					outChannel0[x][y] = sum0/area;
					outChannel1[x][y] = sum1/area;
					outChannel2[x][y] = sum2/area;
				}
			}
			
			
			// The top and bottom radius rows are set to -1, as the columns are below.
			for (int x = 0; x < width; x++)
			{
				// Border strips radius pixels wide, where the kernel would run off the image, are
				// set to -1 in every channel instead of holding a mean. This runs after both
				// passes, so it overwrites whatever they left there.
				for (int y = 0; y < radius; y++)
				{
					outChannel0[x][y] = -1;
					outChannel1[x][y] = -1;
					outChannel2[x][y] = -1;
					
					outChannel0[x][y + height - radius] = -1;
					outChannel1[x][y + height - radius] = -1;
					outChannel2[x][y + height - radius] = -1;
				}
			}
			
			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < radius; x++)
				{
					outChannel0[x][y] = -1;
					outChannel1[x][y] = -1;
					outChannel2[x][y] = -1;
					
					
					outChannel0[x + width - radius][y] = -1;
					outChannel1[x + width - radius][y] = -1;
					outChannel2[x + width - radius][y] = -1;
				}
			}
		}
	}
	
	/**
	 * Sums every pixel of each square directly, at size*size reads per pixel. It copies the border
	 * unchanged from the input instead of marking it -1.
	 */
	public void doNaiveBlur(int radius, FloatImage input)
	{
		int size = radius * 2 + 1;
		double area = size * size;
		
		
		if (input != null)
		{
			if(input.getWidth() != internalBuffer.getWidth() || input.getHeight() != internalBuffer.getHeight())
			{
				internalBuffer = new FloatImage(3, input.getWidth(), input.getHeight());
				tempBuffer = new FloatImage(3, input.getWidth(), input.getHeight());
			}
			
			int width = internalBuffer.getWidth();
			int height = internalBuffer.getHeight();
			
			double[][] outChannel0 = internalBuffer.getChannelData(0);
			double[][] outChannel1 = internalBuffer.getChannelData(1);
			double[][] outChannel2 = internalBuffer.getChannelData(2);
			double[][] inputChannel0 = input.getChannelData(0);
			double[][] inputChannel1 = input.getChannelData(1);
			double[][] inputChannel2 = input.getChannelData(2);
			
			//for each pixel in this image, for each pixel surrounding it in a radius of radius
			//average together
			for (int x = radius; x < width - radius; x++)
			{
				// Only centres whose whole window lies inside the image are averaged here.
				for (int y = radius; y < height - radius; y++)
				{
					double sum0 = 0;
					double sum1 = 0;
					double sum2 = 0;
					for (int nx = x-radius; nx <= x+radius; nx++)
					{
						for (int ny = y - radius; ny <= y+radius; ny++)
						{
							sum0 += inputChannel0[nx][ny];
							sum1 += inputChannel1[nx][ny];
							sum2 += inputChannel2[nx][ny];
						}
					}
					
					outChannel0[x][y] = sum0/area;
					outChannel1[x][y] = sum1/area;
					outChannel2[x][y] = sum2/area;
				}
			}
			
			//border pixels that the kernel can't cover are copied unchanged from the input
			for (int x = 0; x < width; x++)
			{
				for (int y = 0; y < radius; y++)
				{
					outChannel0[x][y] = inputChannel0[x][y];
					outChannel1[x][y] = inputChannel1[x][y];
					outChannel2[x][y] = inputChannel2[x][y];
					
					outChannel0[x][y + height - radius] = inputChannel0[x][y + height - radius];
					outChannel1[x][y + height - radius] = inputChannel1[x][y + height - radius];
					outChannel2[x][y + height - radius] = inputChannel2[x][y + height - radius];
				}
			}
			
			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < radius; x++)
				{
					outChannel0[x][y] = inputChannel0[x][y];
					outChannel1[x][y] = inputChannel1[x][y];
					outChannel2[x][y] = inputChannel2[x][y];
					
					outChannel0[x + width - radius][y] = inputChannel0[x + width - radius][y];
					outChannel1[x + width - radius][y] = inputChannel1[x + width - radius][y];
					outChannel2[x + width - radius][y] = inputChannel2[x + width - radius][y];
				}
			}
		}
		
		
	}

	@Override
	public FloatImage getOutput(int index) 
	{
		// The level is read from the slider on every call, but the blur is recomputed only while
		// needsProcessing is true. Otherwise the cached internalBuffer is returned unchanged.
		blurLevel = blurSlider.getValue();
		if (needsProcessing && filterInputs[0] != null)
		{
			// If the upstream output is null, doFasterBlur leaves the buffer as it was, yet
			// needsProcessing is still cleared.
			FloatImage input = filterInputs[0].getOutput();
			doFasterBlur(blurLevel, input);
			needsProcessing = false;
		}
		
		// The same buffer is returned for any index, since there is only one output.
		return internalBuffer;
	}
}
