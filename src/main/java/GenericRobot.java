/**
 *  GenericRobot prototype
 */
public interface GenericRobot {
	
	/**
	 * Takes a time in nanoseconds and an array of filter links.
	 */
	public void update(long timeInNanoseconds, FilterLink[] filterInputs);
	
	public void init();
	
}
