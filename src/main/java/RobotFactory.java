/**
 * Build a robot class according to whatever methodology we're currently pushing
 */
public class RobotFactory {
	/**
	 * Returns a new SimpleDrawerRobot on each call; change the class here.
	 */
	public static GenericRobot getDefaultRobot() {
		return new SimpleDrawerRobot();
	}
}
