import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * SerVisFilters
 * ScrollFilter.java
 * Scroll an image with wraparound at a velocity set by sliders.
 */
public class ScrollFilter extends EffectFilter {
	// GUI
	private transient JSlider xSlider;
	private transient JSlider ySlider;

	// Velocity params
	private double xPos;
	private double yPos;
	private double vx;
	private double vy;
	
	
	/**
	 * Constructor
	 */
	public ScrollFilter() {
		filterInputs = new FilterLink[1];
		filterInputs[0] = null;
		dead = false;
		
		filterName = "Scroll Filter " + (int)(Math.random() * 1000);
		guiWidth = 100;
		guiHeight = 100;
		guiX = 150;
		guiY = 150;
		
		xPos = 0;
		yPos = 0;
		vx = 1.0;
		vy = 1.0;
		
		rebuildFromSave();
	}
	
	/* (non-Javadoc)
	 * @see EffectFilter#prepareForSave()
	 */
	public void prepareForSave() {
		super.prepareForSave();
		// The sliders are transient, so their values are copied into vx and vy to survive saving.
		vx = xSlider.getValue() / 100.0;
		vy = ySlider.getValue() / 100.0;
	}
	
	/* (non-Javadoc)
	 * @see EffectFilter#rebuildFromSave()
	 */
	public void rebuildFromSave() {
		// Create the temp buffer
		internalBuffer = new FloatImage();
		needsProcessing = true;
		
		//  set up the internal frame
		guiWindow = new JInternalFrame(filterName, true, true, true, true);
		guiWindow.setSize(guiWidth, guiHeight);
		guiWindow.setLocation(guiX, guiY);
		JPanel panel = new JPanel();

		// Set up the X sliders
		xSlider = new JSlider(JSlider.HORIZONTAL);
		xSlider.setMajorTickSpacing(100);
		xSlider.setMinorTickSpacing(50);
		xSlider.setPaintTicks(true);
		xSlider.setBorder(BorderFactory.createTitledBorder("X Scroll Velocity"));
		xSlider.setMinimum(-1000);
		xSlider.setMaximum(1000);
		// The slider holds velocity times 100. Its range of -1000..1000 means -10..10 pixels per
		// processed frame.
		xSlider.setValue((int)(vx * 100));
		
		// Add it to the panel
		panel.add(xSlider);
		
		// Set up the Y sliders
		ySlider = new JSlider(JSlider.HORIZONTAL);
		ySlider.setMajorTickSpacing(100);
		ySlider.setMinorTickSpacing(50);
		ySlider.setPaintTicks(true);
		ySlider.setBorder(BorderFactory.createTitledBorder("Y Scroll Velocity"));
		ySlider.setMinimum(-1000);
		ySlider.setMaximum(1000);
		ySlider.setValue((int)(vy * 100));
		
		// Add it to the panel
		panel.add(ySlider);
		
		//  Add the panel to the window
		guiWindow.add(panel);
		
		// Show the window
		guiWindow.setVisible(true);	
	}
	
	/* (non-Javadoc)
	 * @see EffectFilter#getName()
	 */
	public String getName() {
		return filterName;
	}
	
	/* (non-Javadoc)
	 * @see EffectFilter#getInputName(int)
	 */
	public String getInputName(int index) {
		return "Input";
	}
	
	/* (non-Javadoc)
	 * @see EffectFilter#getOutputName(int)
	 */
	public String getOutputName(int index) {
		return "Output";
	}
	
	/* (non-Javadoc)
	 * @see EffectFilter#numOutputs
	 */
	public int numOutputs() {
		return 1;
	}
	
	/* (non-Javadoc)
	 * @see EffectFilter#getOutput(int)
	 */
	public FloatImage getOutput(int index) {
		// Velocity is reread from the sliders on every call, even when no new frame is processed.
		vx = xSlider.getValue() / 100.0;
		vy = ySlider.getValue() / 100.0;
		if (needsProcessing && filterInputs[0] != null) {
			FloatImage inp = filterInputs[0].getOutput();
			if (inp != null) {
				if (inp.getWidth() != internalBuffer.getWidth() || inp.getHeight() != internalBuffer.getHeight()) {
					// The buffer always has three channels, and channels 0-2 of the input are
					// read.
					internalBuffer = new FloatImage(3, inp.getWidth(), inp.getHeight());
				}
				int width = internalBuffer.getWidth();
				int height = internalBuffer.getHeight();
				double[][] dest0 = internalBuffer.getChannelData(0);
				double[][] dest1 = internalBuffer.getChannelData(1);
				double[][] dest2 = internalBuffer.getChannelData(2);
				double[][] src0 = inp.getChannelData(0);
				double[][] src1 = inp.getChannelData(1);
				double[][] src2 = inp.getChannelData(2);	
				
				// Get positions
				xPos += vx;
				yPos += vy;
				// One wrap per step keeps the position in [0, size) only while the velocity is at
				// most the image size. For example, width 100 and xPos 99.5 plus 1.0 gives 100.5,
				// which wraps to 0.5.
				if (xPos < 0)
					xPos += width;
				if (xPos >= width)
					xPos -= width;
				if (yPos < 0)
					yPos += height;
				if (yPos >= height)
					yPos -= height;
				
				// Assign the int offsets
				int xOffset = (int)(xPos);
				int yOffset = (int)(yPos);
				
				// Do the copy with rollover
				for (int i = 0; i < width; i++) {
					for (int j = 0; j < height; j++) {
						// Output pixel i reads source pixel i plus offset, modulo size. With width
						// 100 and offset 30, dest 80 reads src 10.
						int x = (i + xOffset) % width;
						int y = (j + yOffset) % height;
						
						dest0[i][j] = src0[x][y];
						dest1[i][j] = src1[x][y];
						dest2[i][j] = src2[x][y];
					}
				}
			}

			// Cleared even when the input returned null, so nothing recomputes until
			// needsProcessing is set again.
			needsProcessing = false;
		}

		return internalBuffer;
	}
}
