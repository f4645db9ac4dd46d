import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

// Scheme to do automatic capture of noise and subsequent reduction.

public class NoiseReductionFilter extends EffectFilter
	{
	/**
	 * Kept through saves, so a captured noise frame survives a rebuild.
	 */
	protected FloatImage noiseImage;

	protected transient FloatImageScreen theScreen;
	

	public NoiseReductionFilter()
		{
		// Input storage
		filterInputs = new FilterLink[1];
		filterInputs[0] = null;

		dead = false;

		// Dummy name
		filterName = "Noise Reduction " + (int) (Math.random() * 1000);

		// Default position and size info
		guiWidth = 100;
		guiHeight = 100;

		guiX = 150;
		guiY = 150;

		// Default noiseImage
		noiseImage = null;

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

		JPanel controlPanel = new JPanel();

		// Button to capture the current input as the noise image
		JButton noiseCaptureButton = new JButton("Capture Noise");

		// Add relevant button actions.
		noiseCaptureButton.addActionListener(
			new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					doNoiseCapture();
					}
				}
			);


		controlPanel.add(noiseCaptureButton);

		theScreen = new FloatImageScreen();
		theScreen.setPreferredSize(new Dimension(160,120));
		//FIXME: Do we want to handle this more cleverly than a default white screen.

		controlPanel.add(theScreen);

		// Add the control panel to the main one
		guiWindow.add(controlPanel);


		// Shows the saved noise capture when there is one.
		if (noiseImage != null)
			theScreen.imgUpdate(noiseImage);
		else
			theScreen.imgUpdate(internalBuffer);

		guiWindow.setVisible(true);
		}

	/**
	 * Copies the input's values, so later changes to the input frame do not alter the captured
	 * noise. With no input or a null frame it does nothing.
	 */
	public void doNoiseCapture()
		{
		if (filterInputs[0] != null)
			{
			FloatImage imageGrab = filterInputs[0].getOutput();
			if (imageGrab != null)
				{
				// Make a noise image and then copy out the input
				noiseImage = new FloatImage(3, imageGrab.getWidth(), imageGrab.getHeight());

				// Input image
				double[][] imageRed = imageGrab.getChannelData(0);
				double[][] imageGreen = imageGrab.getChannelData(1);
				double[][] imageBlue = imageGrab.getChannelData(2);
		
				// Noise image
				double[][] noiseRed = noiseImage.getChannelData(0);
				double[][] noiseGreen = noiseImage.getChannelData(1);
				double[][] noiseBlue = noiseImage.getChannelData(2);
		
				for(int i = 0; i < noiseImage.getWidth(); i++)
					{
					for(int j = 0; j < noiseImage.getHeight(); j++)
						{
						noiseRed[i][j] = imageRed[i][j];
						noiseGreen[i][j] = imageGreen[i][j];
						noiseBlue[i][j] = imageBlue[i][j];
						}
					}

				theScreen.imgUpdate(noiseImage);
				}
			}

		}

	public void prepareForSave()
		{
		guiWidth = guiWindow.getWidth();
		guiHeight = guiWindow.getHeight();

		guiX = guiWindow.getX();
		guiY = guiWindow.getY();
		}


	public String getOutputName(int whichOutput)
		{
		return "ImageOut";
		}

	public String getInputName(int whichInput)
		{
		// Should only be one, made pedantic input just to simplify connections
		return "ImageIn";
		}

	public int numOutputs()
		{
		return 1;
		}

	public void update(long elapsedMillis)
		{
		needsProcessing = true;
		}

	public FloatImage getOutput(int whichOutput)
		{
		// Nothing is computed until a noise frame has been captured. The previous buffer is
		// returned instead.
		if (needsProcessing && filterInputs[0] != null)
			{
			// Do the math now on the most recent outputs
			FloatImage imageInputA = filterInputs[0].getOutput();

			if (imageInputA != null && noiseImage != null)
				{	
				// Size the output buffer to match the input if necessary.
				if( (imageInputA.getWidth() != internalBuffer.getWidth()) ||
					(imageInputA.getHeight() != internalBuffer.getHeight()) )
					{
					// Reallocated only on a size change, so the buffer is otherwise reused each
					// frame.
					internalBuffer = new FloatImage(3,imageInputA.getWidth(),imageInputA.getHeight());
					}

				int newWidth = internalBuffer.getWidth();
				int newHeight = internalBuffer.getHeight();

				// Only do "subtraction" if the noiseImage matches in size with the input image.
				if( (newWidth != noiseImage.getWidth()) ||
					(newHeight != noiseImage.getHeight()) )
					return internalBuffer;

				// FIXME: Get alpha running here, too.  Once alpha is implemented.
				// But make sure that we zero on resize.

				// Pointer to this filter's output channels
				double[][] bufferRed = internalBuffer.getChannelData(0);
				double[][] bufferGreen = internalBuffer.getChannelData(1);
				double[][] bufferBlue = internalBuffer.getChannelData(2);

				// Input image
				double[][] imageARed = imageInputA.getChannelData(0);
				double[][] imageAGreen = imageInputA.getChannelData(1);
				double[][] imageABlue = imageInputA.getChannelData(2);
		
				// Noise image
				double[][] noiseRed = noiseImage.getChannelData(0);
				double[][] noiseGreen = noiseImage.getChannelData(1);
				double[][] noiseBlue = noiseImage.getChannelData(2);
		

				for (int i=0; i<newWidth; i++)
					{
					for (int j=0; j<newHeight; j++)
						{
						// The -1.0 offset maps equal pixels to -1.0. For example, 0.2 minus 0.2
						// minus 1.0 gives -1.0, and 0.5 minus -0.5 minus 1.0 gives 0.0.
						bufferRed[i][j] = imageARed[i][j] - noiseRed[i][j] - 1.0;
						bufferGreen[i][j] = imageAGreen[i][j] - noiseGreen[i][j] - 1.0;
						bufferBlue[i][j] = imageABlue[i][j] - noiseBlue[i][j] - 1.0;

						// FIXME: Try to put these checks into a "got / set" function?
						// And then check if there's any speed hit...
						if (bufferRed[i][j] < -1.0)
							bufferRed[i][j] = -1.0;
						if (bufferRed[i][j] > 1.0)
							bufferRed[i][j] = 1.0;
				
						if (bufferGreen[i][j] < -1.0)
							bufferGreen[i][j] = -1.0;
						if (bufferGreen[i][j] > 1.0)
							bufferGreen[i][j] = 1.0;

						if (bufferBlue[i][j] < -1.0)
							bufferBlue[i][j] = -1.0;
						if (bufferBlue[i][j] > 1.0)
							bufferBlue[i][j] = 1.0;
						}
					}
				}
			needsProcessing = false;
			}

		return internalBuffer;
		}
	}
