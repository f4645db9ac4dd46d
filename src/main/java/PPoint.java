/**
 * A mutable 2-D point of doubles with Euclidean distance to another point.
 */
class PPoint
{
  public double x;
  public double y;

  public PPoint(double inx, double iny)
  {
    x = inx;
    y=iny;
  }

  public double distanceTo(PPoint p)
  {
    double dx = this.x-p.x;
    double dy = this.y-p.y;
    return Math.sqrt(dx*dx+dy*dy);
  }
}
