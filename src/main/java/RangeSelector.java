// RangeSelector is a class which takes three double ranges and checks
// whether the elements of an input array fall inside them

class RangeSelector {
  double[] range1;
  double[] range2;
  double[] range3;
  
  /**
   * Each range needs at least two elements, read as {min, max}. The arrays are kept as given, not
   * copied.
   */
  public RangeSelector(double[] range1, double[] range2, double[] range3) {
    this.range1 = range1;
    this.range2 = range2;
    this.range3 = range3;
    
    System.out.println("Range1: " + range1[0] + "," + range1[1]);
    System.out.println("Range2: " + range2[0] + "," + range2[1]);
    System.out.println("Range3: " + range3[0] + "," + range3[1]);
  }
  
  // Return 1 if every input element lies in its range, 0 otherwise.
  // A range whose minimum exceeds its maximum wraps around.
  public int check(double[] input) {
    int result = 1;
    
    double min = 0;
    double max = 0;
    
    // Each of the first three input elements is tested against its own range. One failure makes
    // the result 0.
    for (int i = 0; i < 3; i++) {
      switch (i) {
        case 0:
          min = range1[0];
          max = range1[1];
          break;
        case 1:
          min = range2[0];
          max = range2[1];
          break;
        case 2:
          min = range3[0];
          max = range3[1];
          break;
      }
      if (min <= max) {
        if (input[i] < min || input[i] > max) {
          result = 0;
        }
      } else {
        // Wrapped range example: {0.9, 0.1} accepts 0.95 and 0.05 but rejects 0.5.
        if (input[i] < min && input[i] > max) {
          result = 0;
        }
      }
    }
    
    return result;
  }
}
