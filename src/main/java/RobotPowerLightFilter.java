import javax.swing.JInternalFrame;
import javax.swing.JLabel;

/**
 * SerVisFilters
 * RobotPowerLightFilter.java
 * A filter that sets a power light spectrum & intensity according
 * to the image in
 */
public class RobotPowerLightFilter extends EffectFilter {
	public RobotPowerLightFilter() {
		filterInputs = new FilterLink[2];
		filterInputs[0] = null;
		filterInputs[1] = null;
		dead = false;
		
		// The random suffix only helps tell instances apart, so names can still collide.
		filterName = "Robot Power Light " + (int)(Math.random() * 1000);
		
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
		guiWindow.add(new JLabel("Robot Power Light"));	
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
		// Any index other than 0 is named as the intensity input.
		if (index == 0)
			return "DATA: Color in";
		else
			return "DATA: Intensity in";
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
		if (filterInputs != null) {
			if (filterInputs[0] != null && filterInputs[1] != null) {
				// Runs only when both inputs are connected. Each input gives only its top-left
				// sample of channel 0, mapped from -1..1 to 0..1, so -1 gives 0, 0 gives 0.5 and 1
				// gives 1.
				RoombaControl.getInstance().setPowerLEDState((filterInputs[0].getOutput().getChannelData(0)[0][0] + 1) / 2,
						(filterInputs[1].getOutput().getChannelData(0)[0][0] + 1) / 2);
			}
		}
	}
}
