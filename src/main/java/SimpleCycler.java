/**
 * Keeps a field of per-cell values, indexed [x][y] and clipped to 0..1, that steps on each update
 * by its hot spot plus one minus a per-cell rate, and renders it by looking each cell up in a
 * colour strip. setHotSpots takes on the size of the hot-spot array and, when that size changes,
 * resets the field and the rates. setCyclingField can optionally replace the rates from an image.
 * For each frame, updateCycling and then getCyclingImage produce the output. cyclingField,
 * coolingField and hotSpots must all be fieldWidth by fieldHeight, and updateCycling relies on
 * that. The render buffer is reused between calls and returned to the caller.
 */
public class SimpleCycler
{
  private double[][] cyclingField;
  private double[][] coolingField;
  private double[][] hotSpots;
  private int fieldWidth = 100;
  private int fieldHeight = 100;

  private FloatImage internalBuffer;

  /**
   * This rate applies wherever no image gives one. With zero hot spots, a cell at 0 becomes 0.98
   * and then clips to 1 on the next step.
   */
  private static final double DEFAULT_CYCLING = 0.02;
  /**
   * Scales rates taken from an image: a channel mean of 0.5 gives (0.5 + 1) * 0.01 = 0.015.
   */
  private static final double CYCLING_MULT = 0.01;

  public SimpleCycler()
  {
    cyclingField = new double[fieldWidth][fieldHeight];
    createUniformCycling(DEFAULT_CYCLING);
    createDefaultHotspots();
  }
  
  public void setCyclingField(FloatImage cooling)
  {
    if (cooling == null)
    {
      createUniformCycling(DEFAULT_CYCLING);
      return;
    }
    
    // Only the overlap of the image and the field is filled from the image. Rate cells outside it
    // keep their previous values.
    int cWidth = Math.min(fieldWidth, cooling.getWidth());
    int cHeight = Math.min(fieldHeight, cooling.getHeight());
    
    double coolRed[][] = cooling.getChannelData(0);
    double coolGreen[][] = cooling.getChannelData(1);
    double coolBlue[][] = cooling.getChannelData(2);
    
    // The value field is zeroed here, so capturing new rates restarts the cycle from zero.
    cyclingField = new double[fieldWidth][fieldHeight];
    
    for (int x = 0; x < cWidth; x++)
    {
      for (int y = 0; y < cHeight; y++)
      {
        coolingField[x][y] = ((coolRed[x][y] + coolBlue[x][y] + coolGreen[x][y]) / 3.0 + 1) * CYCLING_MULT;
      }
    }    
  }

  /**
   * Sets the hotspots in the cycling field. Those are inputs that are combined
   * into the cycling effect.
   */
  public void setHotSpots(double[][] newHotSpots)
  {
    if (newHotSpots == null)
      return;
    
    // The width is the outer array length and the height the inner one, matching [x][y]. An empty
    // outer array makes the [0] access throw.
    int nHeight = newHotSpots[0].length;
    int nWidth = newHotSpots.length;
    
    // check if anything has changed
    if ((nHeight != fieldHeight) || (nWidth != fieldWidth))
    {
      // On a size change, the value field is zeroed and the rates go back to the default, dropping
      // any rates taken from an image. Hot spots of the same size keep both.
      fieldHeight = nHeight;
      fieldWidth = nWidth;
      cyclingField = new double[fieldWidth][fieldHeight];

      // create a default cooling field.
      createUniformCycling(DEFAULT_CYCLING);
    } 
    
    // The caller's array is kept by reference and read on every updateCycling, so the caller's
    // later writes to it affect the next update.
    hotSpots = newHotSpots;
  }
  
  public void createDefaultHotspots()
  {
    // With all-zero hot spots, each cell changes only by one minus its rate.
    hotSpots = new double[fieldWidth][fieldHeight];
  }
  
  public void createUniformCycling(double value)
  {
    coolingField = new double[fieldWidth][fieldHeight];
    for (int x = 0; x < fieldWidth; x++)
      for (int y = 0; y < fieldHeight; y++)
        coolingField[x][y] = value;
  }
  
  /**
   * Each cell becomes its previous value plus its hot spot plus one minus its rate, clipped to
   * 0..1. Cells do not depend on each other, so the loop order does not matter.
   */
  public void updateCycling()
  {
    for (int y = 0; y < fieldHeight; y++)
    {          
      for (int x = 0; x < fieldWidth; x++)
      {        
        // this value can be out of bounds -- we clip later
        double value = cyclingField[x][y] 
                       + hotSpots[x][y]
                       + 1
                       - coolingField[x][y];
        
        if (value > 1)
          value = 1;
        
        if (value < 0)
          value = 0;
        
        cyclingField[x][y] = value;
      }
    }
  }
  
  public FloatImage getCyclingImage(FloatImage bgImage)
  {
    // build the internal buffer.
    if ((internalBuffer == null) ||
        (internalBuffer.getWidth() != fieldWidth) ||
        (internalBuffer.getHeight() != fieldHeight))
      internalBuffer = new FloatImage(3, fieldWidth, fieldHeight);
    
    // Without a colour strip, the buffer is returned at the right size but with its contents
    // unchanged.
    if (bgImage == null)
      return internalBuffer;
    
    double redBuffer[][] = internalBuffer.getChannelData(0);
    double greenBuffer[][] = internalBuffer.getChannelData(1);
    double blueBuffer[][] = internalBuffer.getChannelData(2);
    
    double bgRed[][] = bgImage.getChannelData(0);
    double bgGreen[][] = bgImage.getChannelData(1);
    double bgBlue[][] = bgImage.getChannelData(2);
    
    int bgLast = bgImage.getWidth() - 1;
    
    for (int x = 0; x < fieldWidth; x++)
    {
      for (int y = 0; y < fieldHeight; y++)
      {
        // A value of 1 picks the first entry of the strip and a value of 0 the last. With a
        // 256-wide strip, bgLast is 255 and a value of 0.25 gives (int)(0.75 * 255) = 191. Only
        // row 0 of the strip is read, so it acts as a one-dimensional palette.
        int bgIndex = (int)((1.0 - cyclingField[x][y]) * bgLast);
        redBuffer[x][y] = bgRed[bgIndex][0];
        greenBuffer[x][y] = bgGreen[bgIndex][0];
        blueBuffer[x][y] = bgBlue[bgIndex][0];
      }
    }
    
    return internalBuffer;
  }
}
