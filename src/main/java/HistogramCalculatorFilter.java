/*
 * Filter node that turns its input image into a per-channel histogram of NUM_BINS bins, stored as
 * a three-channel image NUM_BINS wide and 1 high. getOutput recomputes only while needsProcessing
 * is set and an input is linked; otherwise it returns the last histogram.
 */
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

/**
 *  HistogramCalculatorFilter calculates a histogram on an image
 */
public class HistogramCalculatorFilter extends EffectFilter {
	
	public static final int NUM_BINS = 200;

	public HistogramCalculatorFilter () {
		filterInputs = new FilterLink[1];
		filterInputs[0] = null;
		dead = false;
		filterName = "Histogram Calculator " + ((int)(Math.random() * 1000));
		guiWidth = 100;
		guiHeight = 100;
		guiX = 200;
		guiY = 200;
		rebuildFromSave();
	}
	
	public void rebuildFromSave () {
		internalBuffer = new FloatImage(3, NUM_BINS, 1);
		needsProcessing = true;
		// Build GUI
		guiWindow = new JInternalFrame(filterName, true, true, true, true);
		guiWindow.setSize(guiWidth, guiHeight);
		guiWindow.setLocation(guiX, guiY);
		guiWindow.add(new JLabel("Histogram Calculator"));
		guiWindow.setVisible(true);
	}
	
	public String getName () {
		return filterName;
	}
	
	public String getInputName (int port) {
		return "Input";
	}
	
	public String getOutputName (int port) {
		return "DATA: Histogram Out";
	}
	
	public int numOutputs () {
		return 1;
	}
	
	/**
	 * The bins split [-1, +1] evenly: with 200 bins each is 0.01 wide, so a sample of 0.0 lands in
	 * bin 100 and a sample of 1.0 is clamped into bin 199.
	 */
	public FloatImage getOutput (int port) {
		
		if ((internalBuffer == null) || (internalBuffer.getWidth() != NUM_BINS)) {
			internalBuffer = new FloatImage(3, NUM_BINS, 1);
		}
		
		if (needsProcessing && (filterInputs[0] != null)) {
			
			// Need to pull input and process
			FloatImage fi = filterInputs[0].getOutput();
			
			if (fi != null) {
				
				// Build histogram in internal buffer, then return internal buffer
				HistogramUtils.calculateHistogram(fi, internalBuffer);
				
			}
			
			// This is cleared even on a null input, which leaves the previous counts in place.
			needsProcessing = false;
		}
		
		return internalBuffer;
		
	}
	
}
