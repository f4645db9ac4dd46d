public class Orientation
{
  public double theta;
  public double x;
  public double y;

  public Orientation()
  {
    theta = 0.0;
    x = 0.0;
    y = 0.0;
  }

  public Orientation(double inx, double iny, double newtheta)
  {
    x=inx;
    y=iny;
    theta = newtheta;
  }

  /**
   * theta is the heading from (inx,iny) toward (cx,cy). ny is negated so y grows upward in the
   * angle.
   */
  public Orientation(double inx, double iny, double cx, double cy)
  {
    //x and y are consistent with center of mass, the other pair should
    //describe a point at its front.
    x=inx;
    y=iny;
    double nx = cx-inx;
    double ny = iny-cy;
    double anx = Math.abs(nx);
    double any = Math.abs(ny);
    // The angle from the x axis, in the first quadrant
    if(anx > any)
      theta = Math.atan(any/anx);
    else
      theta = Math.PI/2 - Math.atan(anx/any);

    // Moves the reference angle into its quadrant, giving theta within 0 to 2π. Coincident points
    // give 0/0, so theta is NaN.
    if(nx>=0 && ny>=0)
      theta = theta;
    else if(nx<0 && ny>=0)
      theta = Math.PI - theta;
    else if(nx<0 && ny<0)
      theta = Math.PI + theta;
    else if(nx>=0 && ny<0)
      theta = Math.PI*2 - theta;

  }


}
