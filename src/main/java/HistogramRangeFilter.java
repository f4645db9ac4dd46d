/*
 * Filter node that reads a histogram and outputs a value range as a three-channel image 2 wide and
 * 1 high, with x=0 holding the lower bound and x=1 the upper. Only channel 0 is measured, from
 * where its cumulative count first reaches 10% and 90% of the total, widened by a margin. Channels
 * 1 and 2 are set to the full range -1 to 1.
 */
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

/**
 *  HistogramRangeFilter calculates a range on a passed in histogram
 */
public class HistogramRangeFilter extends EffectFilter {
	
	public static final double MIN_FRAC = 0.10;
	public static final double MAX_FRAC = 0.90;

	public HistogramRangeFilter () {
		filterInputs = new FilterLink[1];
		filterInputs[0] = null;
		dead = false;
		filterName = "Histogram Range " + ((int)(Math.random() * 1000));
		guiWidth = 100;
		guiHeight = 100;
		guiX = 200;
		guiY = 200;
		rebuildFromSave();
	}
	
	public void rebuildFromSave () {
		internalBuffer = new FloatImage(3, 2, 1);
		needsProcessing = true;
		// Build GUI
		guiWindow = new JInternalFrame(filterName, true, true, true, true);
		guiWindow.setSize(guiWidth, guiHeight);
		guiWindow.setLocation(guiX, guiY);
		guiWindow.add(new JLabel("Histogram Range"));
		guiWindow.setVisible(true);
	}
	
	public String getName () {
		return filterName;
	}
	
	public String getInputName (int port) {
		return "DATA: Histogram In";
	}
	
	public String getOutputName (int port) {
		return "DATA: Range Out";
	}
	
	public int numOutputs () {
		return 1;
	}
	
	public FloatImage getOutput (int port) {
		
		if ((internalBuffer == null) || (internalBuffer.getWidth() != 2) ||
			(internalBuffer.getHeight() != 1)) {
			internalBuffer = new FloatImage(3, 2, 1);
		}
		
		// A null input returns before needsProcessing is cleared, so the next call pulls again.
		if (needsProcessing && (filterInputs[0] != null)) {
			
			// Need to pull input and process
			FloatImage fi = filterInputs[0].getOutput();
			// No histogram yet: the range stays as it was until one comes.
			if (fi == null)
				return internalBuffer;
			
			// Iterate over histogram
			double sum = 0.0;
			double[][] src = fi.getChannelData(0);
			for (int x = 0; x < fi.getWidth(); x ++) {
				sum += src[x][0];
			}
			
			double minLimit = sum * MIN_FRAC;
			double maxLimit = sum * MAX_FRAC;
			// Converts a bin index back to [-1, +1]: with 200 bins, index 50 gives 50 * 0.01 - 1 =
			// -0.5 before the margin.
			double scale = 2.0 / fi.getWidth();
			double margin = 0.2;	// Margin that widens the range on both sides
			
			for (int i = 0; i < 3; i ++) {
				double[][] dst = internalBuffer.getChannelData(i);
				src = fi.getChannelData(i);
				if (i >= 1) {
					// Only do R, not GB, for this...
					dst[0][0] = -1.0;
					dst[1][0] = 1.0;
					continue;
				}
				int minIndex = 0, maxIndex = 0;
				double currSum = 0.0;
				int x = 0;
				while ((x < fi.getWidth()) && (currSum < minLimit)) {
					currSum += src[x][0];
					x ++;
				}
				// minIndex is one past the bin whose count crossed minLimit, since x advances
				// after adding that bin.
				minIndex = x;
				while ((x < fi.getWidth()) && (currSum < maxLimit)) {
					currSum += src[x][0];
					x ++;
				}
				maxIndex = x;
				
				// An empty histogram leaves both indices at 0, giving -1.2 and -0.8.
				dst[0][0] = (minIndex * scale) - 1.0 - margin;
				dst[1][0] = (maxIndex * scale) - 1.0 + margin;
			}
			
			needsProcessing = false;
		}
		
		return internalBuffer;
		
	}
	
}
