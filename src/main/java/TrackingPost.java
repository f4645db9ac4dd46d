/**
 * A marker post found in an image by PostIdentifyUtils.findPosts.
 */
public class TrackingPost {
	// Which of the four posts (0..3), from its two stripes
	public int postNum;
	// Distance from the camera and height in pixels
	public double distance;
	public double height;
	// Top centre of the post in the image (the drawer turns cx into an angle)
	public double cx;
	public double cy;
	// The Gray-code bits read down the post (bit 0 most significant) and their value
	public int[] grayCode;
	public int angleCode;
}
