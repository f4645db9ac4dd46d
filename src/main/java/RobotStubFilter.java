import javax.swing.JInternalFrame;
import javax.swing.JLabel;

/**
 * SerVisFilters
 * RobotStubFilter.java
 * Passes its inputs to the default robot on every update.
 */

public class RobotStubFilter extends EffectFilter {
	// The robot for this filter
	protected transient GenericRobot robot;
	
	
	public RobotStubFilter() {
		// There are five input slots, all passed unchanged to the robot on update.
		filterInputs = new FilterLink[5];
		for (int i = 0; i < filterInputs.length; i++)
			filterInputs[i] = null;
		dead = false;
		
		robot = null;
		
		filterName = "Robot Control Stub " + (int)(Math.random() * 1000);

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
		
		// Robot init
		robot = RobotFactory.getDefaultRobot();
		// The robot field is transient, so rebuilding after a load must create and init it again.
		// Every rebuild makes a new robot.
		robot.init();

		//  set up the internal frame
		guiWindow = new JInternalFrame(filterName, true, true, true, true);
		guiWindow.setSize(guiWidth, guiHeight);
		guiWindow.setLocation(guiX, guiY);
		guiWindow.add(new JLabel("Robot Control Stub"));	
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
		return "Input " + index;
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
		// All five links are passed, and unconnected ones arrive as null.
		if (robot != null)
			robot.update(time, filterInputs);
	}	
}
