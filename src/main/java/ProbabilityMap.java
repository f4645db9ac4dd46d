import java.awt.geom.Point2D;

/**
 *
 * Create a class in which you input an array of doubles and
 * create a pseudo-probability distribution and allow the user
 * to select a random pixel according to that function.  This
 * should be usable as a precomputed object to be queried from;
 * generating a probability distribution can take a bit of time.
 * It should work as follows:
 *
 * A 2D input array of values can be of any dimension;
 * PD = new ProbabilityMap(double[][] inputArray) will create a
 * probability map consisting of the given values. The value for
 * coordinate (i,j) is stored in array index array[i][j]. Negative
 * values are treated as zero.
 *
 * p = PD.getCumulativeSum() returns the sum of all the
 * non-negative input values.
 *
 * coords = PD.randPoint() returns a Point2D.Double that is a point
 * randomly selected from the list of probabilities. The point
 * will be chosen in continuous space i.e. in the range bounded
 * by [(0,0)-(x,y)] where x and y are the width and height of the
 * input array.
 *
 * coords = PD.randPoint(rx,ry) returns a random point derived from
 * the pseudorandom samples (rx,ry) given as input. Using this function,
 * the random samples can be chosen as quasi random values or
 * prechosen inside the filter. The function will return (-1,-1)
 * if rx or ry is not in [0.0,1.0].
 */
public class ProbabilityMap {
  // Stored as a 2D array rather than a flattened one.
  protected double[][] _prob;
  /**
   * Per-row sums, indexed by y: _cumX[y] is the sum of _prob[x][y] over all x.
   */
  protected double[] _cumX;
  /**
   * Sum of all clamped values; randPoint scales its first sample by this.
   */
  protected double _cumXY;
  protected int _width = -1;
  protected int _height = -1;
  
  public ProbabilityMap(double[][] input) {
    buildProb(input);
  }
  
  /**
   * Width comes from input.length and height from input[0].length, so an empty outer array throws.
   * Arrays are reallocated only when the size changes; same-size input is overwritten in place.
   */
  public void buildProb(double[][] input) {
    int nwidth = input.length;
    int nheight = input[0].length;
    
    if (nwidth != _width || nheight != _height)  {
      _width = nwidth;
      _height = nheight;
      _prob = new double[_width][_height];
      _cumX = new double[_height];
    }
    _cumXY = 0;
    // WARNING! Watch out, we're going to switch coordinates
    // here, y goes in the outer loop.
    for (int y = 0; y < _height; y++ ) {
      double cumY = 0;
      for (int x = 0; x < _width; x++) {
        if (input[x][y] < 0) {
          _prob[x][y] = 0;
        } else {
          _prob[x][y] = input[x][y];
        }
        cumY += _prob[x][y];
      }
      _cumX[y] = cumY;
      _cumXY += cumY;
    }
  }
  
  public double getCumulativeSum() {
    return _cumXY;
  }
  
  public Point2D.Double randPoint() {
    return randPoint(Math.random(), Math.random());
  }
  
  public Point2D.Double randPoint(double x, double y)  {
    if (x < 0 ||
        x > 1 ||
        y < 0 || 
        y > 1) {
      return new Point2D.Double(-1, -1);
    } 
    
    double normX = 0;
    double normY = 0;
    
    // Generate a single bin value for index i
    double randY = x * _cumXY;
    double sumY = 0;
    double prevSumY = 0;
    int i = 0;
    // A sample of 0 still takes the first row with any weight
    for (; randY >= sumY && i < _height; i++) {
      prevSumY = sumY;
      sumY += _cumX[i];      
    }
    // Subtract off one to get us back into the for loop
    i--;
    // When randY lands exactly on a bin's upper edge, the next row is taken, at its start.
    if (sumY > randY) {
      normY = (randY - prevSumY) / (sumY - prevSumY);
    }
    // x,y are now flipped because we're sampling rows.
    double randX = y * _cumX[i];
    double sumX = 0;
    double prevSumX = 0;
    int j = 0;
    for (; randX >= sumX && j < _width; j++) {
      prevSumX = sumX;
      sumX += _prob[j][i];  
    }
    j--;
    if (sumX > randX) {
      normX = (randX - prevSumX) / (sumX - prevSumX);
    }
    
    return new Point2D.Double((j + normX), i + normY);
  }
  
}
