/*
 * Filter node that renders a histogram input (bins along x, one row) into a 200 by 300
 * three-channel picture. Each channel gets its own 100-row band, with bars set to 1.0 on a -1.0
 * background, scaled so the tallest bin fills the band.
 */
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

/**
 *  HistogramDrawFilter draws a histogram on an image
 */
public class HistogramDrawFilter extends EffectFilter {
	
	public static final int HIST_WIDTH = 200;
	public static final int HIST_HEIGHT = 300;

	public HistogramDrawFilter () {
		filterInputs = new FilterLink[1];
		filterInputs[0] = null;
		dead = false;
		filterName = "Histogram Drawer " + ((int)(Math.random() * 1000));
		guiWidth = 100;
		guiHeight = 100;
		guiX = 200;
		guiY = 200;
		rebuildFromSave();
	}
	
	public void rebuildFromSave () {
		internalBuffer = new FloatImage(3, HIST_WIDTH, HIST_HEIGHT);
		needsProcessing = true;
		// Build GUI
		guiWindow = new JInternalFrame(filterName, true, true, true, true);
		guiWindow.setSize(guiWidth, guiHeight);
		guiWindow.setLocation(guiX, guiY);
		guiWindow.add(new JLabel("Histogram Drawer"));
		guiWindow.setVisible(true);
	}
	
	public String getName () {
		return filterName;
	}
	
	public String getInputName (int port) {
		return "Input";
	}
	
	public String getOutputName (int port) {
		return "Image Out";
	}
	
	public int numOutputs () {
		return 1;
	}
	
	public FloatImage getOutput (int port) {
		
		// Restores the fixed size if the buffer is missing or the wrong size, since drawHistogram
		// derives the band height and x scaling from it.
		if ((internalBuffer == null) ||	(internalBuffer.getWidth() != HIST_WIDTH) ||
			(internalBuffer.getHeight() != HIST_HEIGHT)) {
			internalBuffer = new FloatImage(3, HIST_WIDTH, HIST_HEIGHT);
		}
		
		if (needsProcessing && (filterInputs[0] != null)) {
			
			// Need to pull input and process
			FloatImage fi = filterInputs[0].getOutput();
			
			if (fi != null) {
				
				// Draw histogram into internal buffer, then return internal buffer
				HistogramUtils.drawHistogram(fi, internalBuffer);
				
			}
			
			needsProcessing = false;
		}
		
		return internalBuffer;
		
	}
	
}
