/**
 * Multiplies two inputs as brightnesses in 0..1, so black times anything stays black.
 */
public class ZMultiplyFilter extends MultiplyFilter
	{
	public ZMultiplyFilter()
		{
		super();
		setName("ZMultiply Filter " + (int) (Math.random() * 1000));
		}

	protected double combine(double a, double b)
		{
		// -1..1 to 0..1 and back: -1 * anything gives -1, 1 * 1 gives 1.
		return ((a + 1) / 2 * (b + 1) / 2) * 2 - 1;
		}
	}
