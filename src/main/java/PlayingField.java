import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Random;

/**
 * Static geometry, so one boundary is shared by every caller.
 */
public class PlayingField {
	/**
	 * Posts go clockwise from the top-left. DOWN adds the height, so y grows downward.
	 */
	public static final int[] posts = { 0, 1, 2, 3 };
	public static final int UP_LEFT = 0;
	public static final int UP_RIGHT = 1;
	public static final int DOWN_RIGHT = 2;
	public static final int DOWN_LEFT = 3;

	private static Random rand = new Random();
	private static Rectangle2D.Double bound = new Rectangle2D.Double();

	// Set and return the field boundary
	public static void setBoundary(double x, double y, double width,
			double height) {
		bound.setRect(x, y, width, height);
	}

	public static void setBoundary(double width, double height) {
		bound.setRect(0,0, width, height);
	}

	public static Rectangle2D.Double getBoundary() {
		// Returns the live rectangle; changes made by a caller alter the field.
		return bound;
	}

	public static double getSquareSize() {
		return Math.min(bound.width, bound.height);
	}

	// True if point is on the playing field
	public static boolean isInBounds(Point2D point) {
		return (bound.contains(point));
	}


	// Calculate the coordinates of a given post
	private static Point2D.Double getPostCoords(int post) {
		// Get absolute position of the 4 posts
		double x = bound.x;
		double y = bound.y;
		if (post == UP_RIGHT || post == DOWN_RIGHT)
			x += bound.width;
		if (post == DOWN_LEFT || post == DOWN_RIGHT)
			y += bound.height;

		// Return post coordinates
		return new Point2D.Double(x, y);
	}

	// Angle to a post in relative robot coords
	public static double angleToPost(Particle particle, int post) {
		// Bearing relative to the particle's heading, normalized to 0..2PI.
		return (normalizeAngle(calcAngle(particle, getPostCoords(post))
				- particle.theta));
	}

	// Angle of robot relative to a post
	public static double angleOnPost(Particle particle, int post) {
		// Direction from the post to the particle, independent of heading.
		return (calcAngle(getPostCoords(post), particle));
	}

	// Distance to a post
	public static double distanceToPost(Particle particle, int post) {
		return (particle.distance(getPostCoords(post)));
	}

	// Generate a random point on the field
	public static Point2D.Double randomPoint() {
		double x = bound.getX() + bound.getWidth() * rand.nextDouble();
		double y = bound.getY() + bound.getHeight() * rand.nextDouble();
		return new Point2D.Double(x, y);
	}

	// Generate a clustered, random point in the field
	public static Point2D.Double randomCenteredPoint() {
		double cx = bound.getX() + (bound.getWidth() / 2);
		double cy = bound.getY() + (bound.getHeight() / 2);
		// Standard deviation is a tenth of each side, so points can fall outside the bounds.
		double x = cx + PlayingField.randGaussian() * bound.getWidth() / 10;
		double y = cy + PlayingField.randGaussian() * bound.getHeight() / 10;
		return new Point2D.Double(x, y);
	}
	
	public static double randUniform() {
		return rand.nextDouble();
	}

	// Generate Gaussian normal distributed random number, mean 0 and
	// standard deviation 1
	public static double randGaussian() {
		return rand.nextGaussian();
	}

	// Convenience function to calculate angle between two points.
	public static double calcAngle(Point2D.Double p1, Point2D.Double p2) {
		double dx = p2.x - p1.x;
		double dy = p2.y - p1.y;
		return normalizeAngle(Math.atan2(dy, dx));
	}

	// Normalize an angle to the range 0.0 - 2PI
	public static double normalizeAngle(double a) {
		// The result lies in [0, 2PI]; exactly 2PI is kept rather than mapped to 0.
		while (a < 0.0) {
			a += 2 * Math.PI;
		}
		while (a > 2 * Math.PI) {
			a -= 2 * Math.PI;
		}
		return a;
	}

	// Normalize distance by diagonal length of the field
	public static double normalizeDistance(double distance) {
		// A 300x400 field has a diagonal of 500, so 250 maps to 0.5. A zero-size field divides by
		// zero.
		return (distance / Math.sqrt(Math.pow(bound.height, 2)
				+ Math.pow(bound.width, 2)));
	}
}
