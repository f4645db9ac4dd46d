/*
 * A drawing-space point that also carries an integer color code.
 */
import java.awt.geom.Point2D;

public class DrawPoint extends Point2D.Double{
	public int color;
	public DrawPoint(double x, double y, int c){
		setLocation(x,y);
		color = c;
	}
}
