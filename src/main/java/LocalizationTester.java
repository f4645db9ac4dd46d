/*
 * Simulates one distance-based localization run: four posts sit at the corners of a square 182.88
 * units on a side, each post's distance to the point (90,90) gets random error in [-10, 10), and
 * the position that LocationUtils.distanceLocalize derives from those readings is printed.
 */
import java.util.ArrayList;

public class LocalizationTester
{
	public static void main(String args[])
	{
		PPoint[] posts;
		posts = new PPoint[4];
		posts[0] = new PPoint(0,0);
		posts[1] = new PPoint(182.88,0);
		posts[2] = new PPoint(182.88,182.88);
		posts[3] = new PPoint(0,182.88);
		PPoint rPoint = new PPoint(90,90); 
		ArrayList<TrackingPost> seenPosts = new ArrayList<TrackingPost>();
		for(int i=0; i< posts.length-1; i++)
		{
			TrackingPost p = new TrackingPost();
			p.postNum = i;
			double distFuzz = (Math.random()*2-1)*10;
			p.distance = posts[i].distanceTo(rPoint)+ distFuzz;
			seenPosts.add(p);
		}
		{
			TrackingPost p = new TrackingPost();
			p.postNum = 3;
			double distFuzz = (Math.random()*2-1)*10;
			p.distance = posts[3].distanceTo(rPoint)+ distFuzz;
			seenPosts.add(p);
		}
		PPoint derivedPoint = LocationUtils.distanceLocalize(seenPosts);
		
		System.out.println("x: "+ derivedPoint.x+", y: "+ derivedPoint.y);
		
	}
}
