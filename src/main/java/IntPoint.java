import java.io.Serializable;

/**
 * A pixel position with a weight; the calibration tables hold one per pixel, and they are saved
 * with their filters.
 */
public class IntPoint implements Serializable {
	public int x, y;
	public double weight;

	public IntPoint() {
	}

	public IntPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
