/*
 * Scores a candidate position (x, y) by the sum of squared differences between its distances to
 * the known posts and the observed distances, so 0 is a perfect fit. For a post at (0,0) observed
 * 5 away, (3,4) adds 0 and (6,8) adds 25. Observations whose postNum is outside 0..3 are ignored.
 */
import java.util.ArrayList;

class DistanceObj implements ObjectiveFunction
{
	protected ArrayList<TrackingPost> observedDistances;
	protected PPoint[] knownPosts;
	public DistanceObj(ArrayList<TrackingPost> observedDistances, PPoint[] knownPosts)
	{
		this.observedDistances = observedDistances;
		this.knownPosts = knownPosts;
	}
	/**
	 * @see ObjectiveFunction#evaluate(double, double)
	 */
	public double evaluate(double x, double y)
	{
		double eval = 0;
		TrackingPost curPost;
		PPoint knownPost;
		double xDif, yDif;
		for(int i = 0; i < observedDistances.size(); ++i)
		{
			curPost = observedDistances.get(i);
			if(curPost.postNum >= 0 && curPost.postNum < 4)
			{
				knownPost = knownPosts[curPost.postNum];
				xDif = x - knownPost.x;
				yDif = y - knownPost.y;
				eval += ((Math.sqrt(xDif*xDif + yDif*yDif) - curPost.distance) *
					(Math.sqrt(xDif*xDif + yDif*yDif) - curPost.distance));
			}
		}
		
		return eval;
	}
}
