/*
 * Plays a numbered sequence of image files as a filter output with no inputs, or loads one file
 * picked in a dialog. Start reads the settings from the window's fields, and from then on each
 * update followed by getOutput loads one frame, builds the path from prefix, number and suffix,
 * and advances the counter. Each frame is decoded through MediaTracker, converted to three
 * channels in the range -1.0 to 1.0, and published as internalBuffer. Stop only clears started, so
 * the last frame stays as the output.
 */
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class MultiImageLoaderFilter extends EffectFilter
	{
	/**
	 * The last frame that was decoded successfully. It is kept in saved state, so rebuildFromSave
	 * can show it again as the output.
	 */
	protected FloatImage loadedImage;

	protected String prefix;
	protected String suffix;

	protected int numDigits;
	protected boolean leadingZeroes;
	protected boolean loopImages;
	protected boolean outputSynched;

	protected int currentImage;
	protected int minImage;
	protected int maxImage;

	protected int millisPerImage;

	/**
	 * Transient and reset by rebuildFromSave, so a restored filter is always stopped until Start
	 * is pressed.
	 */
	protected transient boolean started;

	protected transient FloatImageScreen theScreen;

	// transients nested in the functions.
	protected transient JFormattedTextField minImageField;	protected transient JFormattedTextField maxImageField;
	protected transient JFormattedTextField numDigitsField;
	protected transient JFormattedTextField millisPerImageField;

	protected transient JTextArea prefixField;
	protected transient JTextArea suffixField;

	protected transient JCheckBox leadingZeroesChecked;
	protected transient JCheckBox loopImagesChecked;
	protected transient JCheckBox outputSynchedChecked;



	public MultiImageLoaderFilter()
		{
		// If we exist, we don't need any inputs
		filterInputs = new FilterLink[0];

		dead = false;

		// Dummy name
		filterName = "Image Loader " + (int) (Math.random() * 1000);

		// Default position and size info
		guiWidth = 100;
		guiHeight = 100;

		guiX = 150;
		guiY = 150;

		// Dummy image info.
		loadedImage = new FloatImage();

		prefix = "image";
		suffix = ".png";

		numDigits = 3;

		leadingZeroes = true;
		loopImages = true;
		outputSynched = true;

		currentImage = 0;

		minImage = 0;
		maxImage = 10;

		millisPerImage = 10;


		// Builds internalBuffer and the Swing fields, which startAnimation reads, so this must run
		// before any button is used.
		rebuildFromSave();
		}

	public void rebuildFromSave()
		{
		// Initially we are not started
		started = false;

		// Set up the buffer to be used
		if (loadedImage != null)
			internalBuffer = loadedImage;
		else 
			internalBuffer = new FloatImage();

		// Set so the first getOutput after a rebuild may load a frame as soon as playback starts.
		needsProcessing = true;

		// Create the GUI internalFrame
		guiWindow = new JInternalFrame(filterName, true, true, true, true);
		guiWindow.setSize(guiWidth, guiHeight);
		guiWindow.setLocation(guiX,  guiY);

		// Add another panel to handle control buttons.
		// The default layout is flow layout, which should be okay.
		JPanel controlPanel = new JPanel();

		JButton startButton = new JButton("Start");
		startButton.addActionListener(
			new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					startAnimation();
					}
				}
			);
		
		controlPanel.add(startButton);

		JButton stopButton = new JButton("Stop");
		stopButton.addActionListener(
			new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					stopAnimation();
					}
				}
			);

		controlPanel.add(stopButton);

	


		// Start Image number
		minImageField = new JFormattedTextField(new Integer(minImage));
		minImageField.setBorder(BorderFactory.createTitledBorder("Start image number"));

		// End image number
		maxImageField = new JFormattedTextField(new Integer(maxImage));
		maxImageField.setBorder(BorderFactory.createTitledBorder("End image number"));

		// Number of digits
		numDigitsField = new JFormattedTextField(new Integer(numDigits));
		numDigitsField.setBorder(BorderFactory.createTitledBorder("Number of digits in number"));

		// MillisPerImage
		millisPerImageField = new JFormattedTextField(new Integer(millisPerImage));
		millisPerImageField.setBorder(BorderFactory.createTitledBorder("Millisecond per image"));

		// Prefix
		prefixField = new JTextArea(prefix);
		prefixField.setBorder(BorderFactory.createTitledBorder("Prefix"));

		// Suffix
		suffixField = new JTextArea(suffix);
		suffixField.setBorder(BorderFactory.createTitledBorder("Suffix"));

		// Leading zeroes checked
		leadingZeroesChecked = new JCheckBox("Leading Zeroes", leadingZeroes);

		// Looping checked
		loopImagesChecked = new JCheckBox("Loop Images", loopImages);

		// Output synched checked
		outputSynchedChecked = new JCheckBox("Synched to Output", outputSynched);
		


		controlPanel.add(minImageField);
		controlPanel.add(maxImageField);
		controlPanel.add(numDigitsField);
		controlPanel.add(millisPerImageField);
		controlPanel.add(prefixField);
		controlPanel.add(suffixField);
		controlPanel.add(leadingZeroesChecked);
		controlPanel.add(loopImagesChecked);
		controlPanel.add(outputSynchedChecked);

		guiWindow.add(controlPanel);
		guiWindow.setVisible(true);
		}

	public void startAnimation()
		{
		// Read in values
		minImage = ((Integer) minImageField.getValue()).intValue();
		maxImage = ((Integer) maxImageField.getValue()).intValue();

		prefix = prefixField.getText();
		suffix = suffixField.getText();
		numDigits = ((Integer) numDigitsField.getValue()).intValue();
		leadingZeroes = leadingZeroesChecked.isSelected();
		loopImages = loopImagesChecked.isSelected();

		// Every Start restarts the sequence at the start number rather than resuming from where
		// Stop left it.
		currentImage = minImage;

		started = true;
		}

	public void stopAnimation()
		{
		// currentImage and internalBuffer are left as they are, so the output freezes on the
		// current frame.
		started = false;
		}



	/**
	 * Cancelling the dialog changes nothing. A chosen file replaces the output directly and does
	 * not touch the sequence counter.
	 */
	public void doImageLoadDialog()
		{
		// Dialog for open file
		JFileChooser fc = new JFileChooser();
		int returnVal = fc.showOpenDialog(guiWindow);
		if (returnVal == JFileChooser.APPROVE_OPTION)
			{
			File imageFile = fc.getSelectedFile();

			if(imageFile != null)
				loadImage(imageFile.getPath());
			}
		}

	public void loadNextImage()
		{
		// With the defaults the paths run image000.png to image009.png and then wrap. For example,
		// with currentImage 9, min 0 and max 10, the index becomes (9+1-0)%10+0 = 0. An end number
		// no greater than the start shows the start image alone.
		loadImage(prefix + (leadingZeroes && numDigits > 0 ? String.format("%0" + numDigits + "d", currentImage) : "" + currentImage) + suffix);
		// Step through minImage .. maxImage - 1, wrapping back to minImage
		currentImage = ((currentImage + 1 - minImage) % Math.max(1, maxImage - minImage)) + minImage;
		// Without looping, playback stops once the sequence wraps back to its start
		if (!loopImages && currentImage == minImage)
			started = false;
		}

	public void loadImage(String imagePath)
		{
		// createImage returns without waiting for the image, so the MediaTracker wait below is
		// what makes the pixels and size available.
		Image myImage = Toolkit.getDefaultToolkit().createImage(imagePath);	
	
		MediaTracker myMediaTracker = new MediaTracker(guiWindow);
		int id = 0;

		myMediaTracker.addImage(myImage, id);
		try {
			// Blocks the calling thread until the file has loaded or failed.
			myMediaTracker.waitForID(id);
			// A missing or unreadable file keeps the previous image, and playback goes on.
			if (myMediaTracker.isErrorID(id))
				{
				System.out.println("Image loading failed");
				return;
				}
			// Starts from a new default image. A three-channel image is allocated only when the
			// decoded size differs from it.
			loadedImage = new FloatImage();
			if (myImage != null)
				{
				BufferedImage tempImage = createBufferedImage(myImage);
   
				if(tempImage.getWidth() != loadedImage.getWidth() || tempImage.getHeight() != loadedImage.getHeight())
					{
					loadedImage = new FloatImage(3, tempImage.getWidth(), tempImage.getHeight());
					}

				double[][] imageRed = loadedImage.getChannelData(0);
				double[][] imageGreen = loadedImage.getChannelData(1);
				double[][] imageBlue = loadedImage.getChannelData(2);


				int imgWidth = loadedImage.getWidth();
				int imgHeight = loadedImage.getHeight();

				int tempPixel;
	
				// Channel arrays are indexed [x][y], so the outer loop runs over width.
				for (int i=0; i<imgWidth; i++)
					{
					for (int j=0; j<imgHeight; j++)
						{
						tempPixel = tempImage.getRGB(i,j);
			       	
						// getRGB gives packed ARGB and the alpha byte is dropped. For example,
						// 0xFF80FF00 gives red 128 → 0.0, green 255 → 0.9921875 and blue 0 → -1.0,
						// so full intensity stays just below 1.0.
						int tempBlue = tempPixel & 0x000000FF;
						int tempGreen = (tempPixel & 0x0000FF00) >> 8;
						int tempRed = (tempPixel & 0x00FF0000) >> 16;
		       	
						// Map 0..255 onto -1.0..1.0
						imageRed[i][j] = (tempRed / 128.0) - 1.0;

						imageGreen[i][j] = (tempGreen / 128.0) - 1.0;

						imageBlue[i][j] = (tempBlue / 128.0) - 1.0;

						}
					}

				// Published only after every pixel is written, so readers never see a half-filled
				// frame.
				internalBuffer = loadedImage;
				}
			}
		catch (InterruptedException e) {System.out.println("Image loading failed");}
		}


	// Used for image loading
	public BufferedImage createBufferedImage(Image image)
		{
		// Width and height are read with a null observer. This relies on the MediaTracker wait
		// having completed, because before that they can be -1.
		if (image instanceof BufferedImage)
			return (BufferedImage) image;
		BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bufferedImage.createGraphics();
		g.drawImage(image,0,0,null);
		g.dispose();

		return bufferedImage;
		}



	/**
	 * Copies the live window geometry into the saved fields that rebuildFromSave applies.
	 */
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

	public int numOutputs()
		{
		return 1;
		}

	/**
	 * elapsedMillis is ignored, so playback advances at most one frame per update, however much
	 * time has passed.
	 */
	public void update(long elapsedMillis)
		{
		needsProcessing = true;
		}

	/**
	 * whichOutput is ignored. Repeated calls between updates return the same frame without
	 * advancing, because needsProcessing is cleared after a load.
	 */
	public FloatImage getOutput(int whichOutput)
		{
		if (started && needsProcessing)
			{
			loadNextImage();
			needsProcessing = false;
			}

		return internalBuffer;
		}
	}
