/**
 * A GenericRobot whose methods ignore all arguments and do nothing.
 */
public class NullRobot implements GenericRobot
	{
	/** The following lines are just to be able to easily
          activate a Null moving object */

	public NullRobot()
		{
		// Do nothing!
		}

	public void init()
		{
		// Do nothing
		}

	public void update(long elapsedMillis, FilterLink[] filterSet)
		{
		// Do nothing
		}

	}
