/*
 * Holds a pose hypothesis: a Point2D location, a heading theta in radians and a probability
 * weight. Every constructor but the copy constructor sets the weight to 1.0. The no-argument form
 * takes a random centered point and a heading of 2π·randUniform() from PlayingField.
 */
import java.awt.geom.Point2D;
import java.text.DecimalFormat;

public class Particle extends Point2D.Double
{
  public double theta;
  public double probability;

  public Particle(Point2D pt, double angle)
  {
    setLocation(pt);
    theta = angle;
    probability = 1.0;
  }

  public Particle(double inx, double iny, double angle)
  {
    setLocation(inx,iny);
    theta = angle;
    probability = 1.0;
  }

  public Particle()
  {
    setLocation(PlayingField.randomCenteredPoint());
    //Angle uniform
    theta = 2*Math.PI*PlayingField.randUniform();
    probability = 1.0;
  }

  public Particle(Particle p)
  {
    setLocation(p);
    theta = p.theta;
    probability = p.probability;
  }

  /**
   * Shows x and y to one decimal, the heading in whole degrees truncated toward zero and the
   * weight to two decimals, e.g. [(3.0,4.5,90), 1.00].
   */
  public String toString()
  {
    DecimalFormat d = new DecimalFormat("#0.00");
    DecimalFormat pf = new DecimalFormat("#0.0");
    return "["+"("+pf.format(x)+","+pf.format(y)+","+((int)(theta*180/Math.PI))+ "), "+ d.format(probability)+"]";
  }
}
