/*
 * Filter node that pulls one RGB image from its input link, copies the first three channels into
 * its own buffer and converts that copy to HSV. The buffer is built in rebuildFromSave and
 * reallocated only when the input size changes. needsProcessing gates the work, so repeated
 * getOutput calls return the cached result.
 */
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

/**
 *  HSVConversionFilter converts RGB to HSV
 */
public class HSVConversionFilter extends EffectFilter {

	public HSVConversionFilter () {
		filterInputs = new FilterLink[1];
		filterInputs[0] = null;
		dead = false;
		filterName = "HSV Conversion (min) " + ((int)(Math.random() * 1000));
		guiWidth = 100;
		guiHeight = 100;
		guiX = 200;
		guiY = 200;
		rebuildFromSave();
	}
	
	public void rebuildFromSave () {
		internalBuffer = new FloatImage();
		needsProcessing = true;
		// Build GUI
		guiWindow = new JInternalFrame(filterName, true, true, true, true);
		guiWindow.setSize(guiWidth, guiHeight);
		guiWindow.setLocation(guiX, guiY);
		guiWindow.add(new JLabel("HSV Conversion"));
		guiWindow.setVisible(true);
	}
	
	public String getName () {
		return filterName;
	}
	
	public String getInputName (int port) {
		return "Input";
	}
	
	public String getOutputName (int port) {
		return "Output";
	}
	
	public int numOutputs () {
		return 1;
	}
	
	public FloatImage getOutput (int port) {
		
		if (needsProcessing && (filterInputs[0] != null)) {
			
			// Need to pull input and process
			FloatImage fi = filterInputs[0].getOutput();
			if (fi != null) {
				
				// Copy data
				// If needed, alloc new buffer for image
				if ((internalBuffer.getWidth() != fi.getWidth()) ||
				 	(internalBuffer.getHeight() != fi.getHeight())) {
					// The new buffer has three channels whatever the input has; the input itself
					// needs at least three, or getChannelData throws.
					internalBuffer = new FloatImage(3, fi.getWidth(), fi.getHeight());
				}
				for (int c = 0; c < 3; c ++) {
					double[][] src = fi.getChannelData(c);
					double[][] dst = internalBuffer.getChannelData(c);
					for (int y = 0; y < fi.getHeight(); y ++) {
						for (int x = 0; x < fi.getWidth(); x ++) {
							dst[x][y] = src[x][y];
						}
					}
				}
				
				// Process
				HSVUtils.RGBtoHSVinPlace(internalBuffer);
			}
			
			// This is cleared even when the input returned null, so the old buffer is returned
			// until the flag is set again.
			needsProcessing = false;
		}
		
		return internalBuffer;
		
	}
	
}
