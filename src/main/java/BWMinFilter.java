/**
 * Black and white from the darkest of the three channels, written to all three.
 */
public class BWMinFilter extends InvertFilter
{
  public BWMinFilter()
  {
    super();
    setName("BWMin " + (int)(Math.random() * 1000));
  }

  protected void convert(double[] pixel)
  {
    double min = Math.min(pixel[0], Math.min(pixel[1], pixel[2]));
    pixel[0] = min;
    pixel[1] = min;
    pixel[2] = min;
  }
}
