import javax.swing.JInternalFrame;
import javax.swing.JLabel;

/**
 * I2CFilters
 * SelectRangeFilter.java
 * A filter that outputs white where every channel of the image falls in the range
 * given by data sent to the second input, and black elsewhere.
 */

public class SelectRangeFilter extends EffectFilter {
	public SelectRangeFilter() {
		filterInputs = new FilterLink[2];
		// Only slot 0 is cleared here, and slot 1 starts null as a new array element.
		filterInputs[0] = null;
		dead = false;
		
		filterName = "Select Range " + (int)(Math.random() * 1000);
		
		guiWidth = 100;
		guiHeight = 100;
		guiX = 200;
		guiY = 200;
		
		rebuildFromSave();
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
		guiWindow.add(new JLabel("SelectRange"));	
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
		if (index == 0)
			return "Image In";
		else
			return "DATA:Range In";
	}
	
	/* (non-Javadoc)
	 * @see EffectFilter#getOutputName(int)
	 */
	public String getOutputName(int index) {
		return "Image Out";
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
		if (needsProcessing && filterInputs[0] != null && filterInputs[1] != null) {
			FloatImage inp = filterInputs[0].getOutput();
			FloatImage controlSignal = filterInputs[1].getOutput();
			if (inp != null && controlSignal != null) {
				if (inp.getWidth() != internalBuffer.getWidth() || inp.getHeight() != internalBuffer.getHeight()) {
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

				for (int i = 0; i < width; i++) {
					for (int j = 0; j < height; j++) {
						// Every pixel starts white (1). Any channel out of range turns it black
						// (-1), and later channels never turn it back.
						dest0[i][j] = 1;
						dest1[i][j] = 1;
						dest2[i][j] = 1;
					}
				}
				
				
				// Blank out pixels outside the range in any channel; min > max selects the wrapped range
				for (int c = 0; c < 3; c++) {
					double[][] controls = controlSignal.getChannelData(c);
					double[][] srcChan = inp.getChannelData(c);
					// For each channel, min is at [0][0] and max at [1][0] of the control image,
					// so that image needs width at least 2.
					double min = controls[0][0];
					double max = controls[1][0];
					// Bounds are inclusive, so min equal to max keeps only that exact value.
					if (min <= max) {
						for (int i = 0; i < width; i++) {
							for (int j = 0; j < height; j++) {
								if (srcChan[i][j] < min || srcChan[i][j] > max) {
									dest0[i][j] = -1;
									dest1[i][j] = -1;
									dest2[i][j] = -1;
								}
							}
						}
					}
					else {
						for (int i = 0; i < width; i++) {
							for (int j = 0; j < height; j++) {
								// Wrapped range: with min 0.8 and max -0.2, values at least 0.8 or
								// at most -0.2 are kept, and -0.1 is blanked.
								if (srcChan[i][j] < min && srcChan[i][j] > max) {
									dest0[i][j] = -1;
									dest1[i][j] = -1;
									dest2[i][j] = -1;
								}
							}
						}
					}
				}
			}

			// Set even when an input returned null, so the old buffer is returned until
			// needsProcessing is set again.
			needsProcessing = false;
		}

		return internalBuffer;
	}
}
