/*
 * Estimates a position from distance readings to four fixed posts by a coarse-to-fine grid search.
 * distanceLocalize fills the shared static post table on first use and hands a DistanceObj built
 * from the readings and posts to objhelper. objhelper scores a 40×40 grid, keeps the lowest score
 * and recurses on a window 40 times smaller around that point.
 */
import java.util.ArrayList;

public class LocationUtils
{
	protected static PPoint[] _posts;
	protected static boolean _postsSetup = false;
	protected static final double SEARCH_SX = 91.0;
	protected static final double SEARCH_SY = 91.0;
	protected static final double SEARCH_SR = 100;
	protected static final int SEARCH_BRANCH = 40;
	protected static final int SEARCH_LEVELS = 3;
	
	public static void setupPosts()
	{
		_posts = new PPoint[4];
		_posts[0] = new PPoint(0,0);
		_posts[1] = new PPoint(182.88,0);
		_posts[2] = new PPoint(182.88,182.88);
		_posts[3] = new PPoint(0,182.88);
		_postsSetup = true;
	}
	
	public static PPoint angleLocalize(ArrayList<TrackingPost> seenPosts)
	{
		return null;
		
		// TODO, finish this
	}
	
	public static PPoint distanceLocalize(ArrayList<TrackingPost> seenPosts)
	{
		if(!LocationUtils._postsSetup)
			LocationUtils.setupPosts();
		DistanceObj dobj = new DistanceObj(seenPosts, _posts);
		return LocationUtils.objhelper(new PPoint(SEARCH_SX, SEARCH_SY), 
				SEARCH_SR, SEARCH_LEVELS, dobj);
	}
	
	public static double calculateTheta(TrackingPost post, PPoint rPoint)
	{
		return angleBetween(rPoint, _posts[post.postNum])+ post.cx;
	}
	
	public static double angleBetween(PPoint p1, PPoint p2)
	{
		// dy is p1.y minus p2.y, so a p2 with smaller y gives a positive angle; the first-quadrant
		// angle comes from atan of the smaller ratio and is then mapped by sign, e.g. p1=(0,0),
		// p2=(-1,-1) gives dx=-1, dy=1, π/4, then 3π/4 (135 degrees).
		double dx = p2.x-p1.x;
		double dy = p1.y-p2.y;
		double angle = Math.PI/2;
		if(Math.abs(dy)< Math.abs(dx))
			angle = Math.atan(Math.abs(dy)/Math.abs(dx));
		else
		{
			angle = Math.PI/2 -Math.atan(Math.abs(dx)/Math.abs(dy));
		}
		if(dx>=0 && dy>=0)
		{}
		else if(dx<0 && dy>=0)
			angle = Math.PI- angle;
		else if(dx<0 && dy<0)
			angle = Math.PI + angle;
		else if(dx>=0 && dy<0)
			angle = 2*Math.PI - angle;
		System.out.println("Calculated roomba-to-post theta: "+ angle*180/Math.PI);
		return angle;
	}
	
	public static PPoint objhelper(PPoint sp, double sr, int levels, ObjectiveFunction obj)
	{
		double sx = sp.x-sr;
		double sy = sp.y-sr;
		double div = (sr*2)/SEARCH_BRANCH;
		double x = sx;
		PPoint best = new PPoint(0,0);
		double bscore = 1000000;
		for(int i=0; i< SEARCH_BRANCH; i++)
		{
			double y = sy;
			for(int ii=0; ii< SEARCH_BRANCH; ii++)
			{
				double score = obj.evaluate(x, y);
				if(score < bscore)
				{
					bscore = score;
					best.x = x;
					best.y = y;
				}
				y += div;
			}
			x += div;
		}
		// With SEARCH_LEVELS 3 the search scans four grids, with half-widths 100, 2.5, 0.0625 and
		// 0.0015625 and a first step of 5.
		if(levels<=0)
			return best;
		return objhelper(best, sr/ SEARCH_BRANCH, levels-1, obj);
	}
}
