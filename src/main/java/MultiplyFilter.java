/*
 * Multiplies two input images pixel by pixel in each channel. The output covers only the top-left
 * region that both inputs share. Work is done only when needsProcessing is set and both links are
 * connected. Otherwise the previous buffer is returned unchanged.
 */
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

public class MultiplyFilter extends EffectFilter
	{
	public MultiplyFilter()
		{
		// Dual inputs!
		filterInputs = new FilterLink[2];
		filterInputs[0] = null;
		filterInputs[1] = null;

		dead = false;

		// Dummy name
		filterName = "Multiply Filter " + (int) (Math.random() * 1000);

		// Default position and size info
		guiWidth = 100;
		guiHeight = 100;

		guiX = 200;
		guiY = 200;

		rebuildFromSave();
		}

	public void rebuildFromSave()
		{
		// Set up the buffer to be used
		internalBuffer = new FloatImage();

		needsProcessing = true;

		// Create the GUI internalFrame
		guiWindow = new JInternalFrame(filterName, true, true, true, true);
		guiWindow.setSize(guiWidth, guiHeight);
		guiWindow.setLocation(guiX,  guiY);

		guiWindow.add(new JLabel("Multiplier"));

		guiWindow.setVisible(true);
		}

	public String getName()
		{
		return filterName;
		}

	public String getInputName(int whichInput)
		{
		// Any index other than 0 is reported as InputB.
		if (whichInput == 0)
			return "InputA";
		else
			return "InputB";
		}

	public String getOutputName(int whichOutput)
		{
		return "Output";
		}

	public int numOutputs()
		{
		return 1;
		}

	/**
	 * One output value from the two inputs' values at the same pixel and channel.
	 */
	protected double combine(double a, double b)
		{
		return a * b;
		}

	public FloatImage getOutput(int whichOutput)
		{
		// With a link missing, needsProcessing stays set, so the work is tried again on the next
		// call.
		if (needsProcessing && (filterInputs[0] != null) && (filterInputs[1] != null))
				{
				FloatImage imageA = filterInputs[0].getOutput();
				FloatImage imageB = filterInputs[1].getOutput();
	
				// Only compute a valid output if both inputs are valid.  Otherwise do nothing.
				if (imageA != null && imageB != null)
					{
					// The size is the overlap of the two inputs. For example, 640×480 and 320×240
					// give 320×240, read from index 0 of each.
					int newWidth = Math.min( imageA.getWidth(), imageB.getWidth());
					int newHeight = Math.min( imageA.getHeight(), imageB.getHeight());
	
					// The existing buffer is reused when its size already matches, and replaced
					// otherwise.
					if((internalBuffer.getWidth() != newWidth) || (internalBuffer.getHeight() != newHeight))
						{
						internalBuffer = new FloatImage(3,newWidth,newHeight);
						}
		
					double[][] bufferRed = internalBuffer.getChannelData(0);
					double[][] bufferGreen = internalBuffer.getChannelData(1);
					double[][] bufferBlue = internalBuffer.getChannelData(2);
		
					// First image
					double[][] imageARed = imageA.getChannelData(0);
					double[][] imageAGreen = imageA.getChannelData(1);
					double[][] imageABlue = imageA.getChannelData(2);
		
					// Second image
					double[][] imageBRed = imageB.getChannelData(0);
					double[][] imageBGreen = imageB.getChannelData(1);
					double[][] imageBBlue = imageB.getChannelData(2);
		
					for(int i = 0; i < newWidth; i++)
						{
						for(int j = 0; j < newHeight; j++)
							{
							bufferRed[i][j] = combine(imageARed[i][j], imageBRed[i][j]);
							bufferGreen[i][j] = combine(imageAGreen[i][j], imageBGreen[i][j]);
							bufferBlue[i][j] = combine(imageABlue[i][j], imageBBlue[i][j]);
							}
						}
					}
				// Cleared even when an input returned null, so nothing is retried until the flag
				// is set again.
				needsProcessing = false;
				}
		
		return internalBuffer;
		}
	}
