import javax.swing.JInternalFrame;
import javax.swing.JLabel;

/**
 * I2CFilters
 * ServoControlFilter.java
 * A filter that sets servo positions from three data inputs...
 */

public class ServoControlFilter extends EffectFilter {
	
	public ServoControlFilter() {
		// There are three slots, one per servo, and unconnected slots are skipped.
		filterInputs = new FilterLink[3];
		filterInputs[0] = null;
		filterInputs[1] = null;
		filterInputs[2] = null;
		dead = false;
		
		filterName = "Servo Control " + (int)(Math.random() * 1000);
		
		guiWidth = 100;
		guiHeight = 100;
		guiX = 100;
		guiY = 100;
		
		rebuildFromSave();
	}
	
	/* (non-Javadoc)
	 * @see EffectFilter#rebuildFromSave()
	 */
	public void rebuildFromSave() {
		// No image output, so no buffer
		internalBuffer = null;
		needsProcessing = true;
		
		//  set up the internal frame
		guiWindow = new JInternalFrame(filterName, true, true, true, true);
		guiWindow.setSize(guiWidth, guiHeight);
		guiWindow.setLocation(guiX, guiY);
		guiWindow.add(new JLabel("Servo Control"));	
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
		// Any index above 1 is named as servo 3.
		if (index == 0)
			return "DATA: Servo 1 in";
		else if (index == 1)
			return "DATA: Servo 2 in";
		else
			return "DATA: Servo 3 in";
	}
	
	/* (non-Javadoc)
	 * @see EffectFilter#getOutputName(int)
	 */
	public String getOutputName(int index) {
		return "NONE";
	}
	
	/* (non-Javadoc)
	 * @see EffectFilter#update(long)
	 */
	public void update(long time) {
		// The first update creates the ServoControl singleton, which blocks about a second before
		// returning.
		if (filterInputs != null) {
			// Get servo instance
			ServoControl sc = ServoControl.getInstance();

			for (int i = 0; i < 3; i++) {
				// Input i drives servo i plus 1 from its top-left sample of channel 0. Values
				// outside -1..1 are ignored by setServo.
				if (filterInputs[i] != null) {
					// Get value
					double val = filterInputs[i].getOutput().getChannelData(0)[0][0];
					
					// Apply control
					sc.setServo(i + 1, val);
				}
			}
		}
	}
}
