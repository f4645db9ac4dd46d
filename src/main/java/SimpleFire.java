/**
 * Simulates a flame as a field of heat values in 0..1, indexed [x][y]. Each update rebuilds every
 * row from the five-cell average of the row below, plus a hot-spot term, minus a scrolling cooling
 * term, and the result is rendered through a colour strip. setHotSpots takes the hot-spot array
 * and its size, resetting the heat field and the cooling when the size changes. updateFire and
 * then getFireImage produce one frame. frameCounter advances on each update and offsets which
 * cooling row each cell uses, so the cooling pattern slides vertically over time. The render
 * buffer is reused across calls.
 */
public class SimpleFire
{
  private double[][] fireField;
  private double[][] coolingField;
  private double[][] hotSpots;
  private int fieldWidth, fieldHeight;
  
  private int frameCounter = 0;
  
  private FloatImage internalBuffer;

  /**
   * This value is both the uniform cooling value and the multiplier on the cooling term in
   * updateFire.
   */
  private static final double DEFAULT_COOLING = 0.2;

  public SimpleFire()
  {
    fieldWidth = 100;
    fieldHeight = 100;
    fireField = new double[fieldWidth][fieldHeight];
    createUniformCooling(DEFAULT_COOLING);
    createDefaultFireHotspots();
  }
  
  public void setCoolingField(FloatImage cooling)
  {
    if (cooling == null)
    {
      createUniformCooling(DEFAULT_COOLING);
      return;
    }
    
    // Only the overlap of the image and the field is filled, and every other cell of the new
    // cooling array stays 0.
    int cWidth = Math.min(fieldWidth, cooling.getWidth());
    int cHeight = Math.min(fieldHeight, cooling.getHeight());
    
    double coolRed[][] = cooling.getChannelData(0);
    double coolGreen[][] = cooling.getChannelData(1);
    double coolBlue[][] = cooling.getChannelData(2);
    
    coolingField = new double[fieldWidth][fieldHeight];
    
    for (int x = 0; x < cWidth; x++)
    {
      for (int y = 0; y < cHeight; y++)
      {
        // This is the channel mean plus one, so a mean of 0.5 gives 1.5, which updateFire scales
        // by DEFAULT_COOLING to 0.3 per update.
        coolingField[x][y] = (coolRed[x][y] + coolBlue[x][y] + coolGreen[x][y]) / 3.0+1;
      }
    }    
  }

  /**
   * Sets the hotspots in the fire field. Those are temperature inputs that are combined
   * to simulate the flame effect.
   */
  public void setHotSpots(double[][] newHotSpots)
  {
    if (newHotSpots == null)
      return;
    
    // An empty outer array makes the [0] access throw.
    int nHeight = newHotSpots[0].length;
    int nWidth = newHotSpots.length;
    
    // check if anything has changed
    if ((nHeight != fieldHeight) || (nWidth != fieldWidth))
    {
      // A size change zeroes the heat field and replaces any captured cooling with the uniform
      // default.
      fieldHeight = nHeight;
      fieldWidth = nWidth;
      fireField = new double[fieldWidth][fieldHeight];

      // create a default cooling field.
      createUniformCooling(DEFAULT_COOLING);
    } 
    
    // The array is kept by reference and read on each updateFire.
    hotSpots = newHotSpots;
  }
  
  public void createDefaultFireHotspots()
  {
    // The default hot spots are random values in the bottom row only, and every other cell is
    // zero.
    hotSpots = new double[fieldWidth][fieldHeight];
    
    for (int x = 0; x < fieldWidth; x++)
      hotSpots[x][fieldHeight - 1] = Math.random();
  }
  
  public void createUniformCooling(double value)
  {
    coolingField = new double[fieldWidth][fieldHeight];
    for (int x = 0; x < fieldWidth; x++)
      for (int y = 0; y < fieldHeight; y++)
        coolingField[x][y] = value;
  }
  
  public void updateFire()
  {
    // The last row and the two outermost columns on each side are never written, so they keep
    // their values, which are 0 in a fresh field. Rows are processed top-down, so row y+1 still
    // holds last frame's values when row y reads it.
    for (int y = 0; y < (fieldHeight - 1); y++)
    {     
      for (int x = 2; x < (fieldWidth - 2); x++)
      {        
        // this value can be out of bounds -- we clip later
        double value = (fireField[x-2][y+1]+fireField[x-1][y+1]+fireField[x][y+1]+
                        fireField[x+1][y+1]+fireField[x+2][y+1])/5.0
                       + (hotSpots[x][y]+1)
                       - (coolingField[x][(y + frameCounter) % fieldHeight] * DEFAULT_COOLING); 
        
        if (value > 1)
          value = 1;
        else if (value < 0)
          value = 0;
        
        fireField[x][y] = value;
      }
    }
    
    // The counter wraps at fieldHeight, so the cooling row offset stays within the field.
    frameCounter = (frameCounter + 1) % fieldHeight;
  }
  
  public FloatImage getFireImage(FloatImage fireColors)
  {
    // build the internal buffer.
    if ((internalBuffer == null) ||
        (internalBuffer.getWidth() != fieldWidth) ||
        (internalBuffer.getHeight() != fieldHeight))
      internalBuffer = new FloatImage(3, fieldWidth, fieldHeight);
    
    if (fireColors == null)
      return internalBuffer;
    
    double redBuffer[][] = internalBuffer.getChannelData(0);
    double greenBuffer[][] = internalBuffer.getChannelData(1);
    double blueBuffer[][] = internalBuffer.getChannelData(2);
    
    double fireRed[][] = fireColors.getChannelData(0);
    double fireGreen[][] = fireColors.getChannelData(1);
    double fireBlue[][] = fireColors.getChannelData(2);
    
    int fireLast = fireColors.getWidth() - 1;
    
    for (int x = 0; x < fieldWidth; x++)
    {
      for (int y = 0; y < fieldHeight; y++)
      {
        // Heat 1 maps to the strip's first entry and heat 0 to its last. With a 256-wide strip,
        // heat 0.6 gives (int)(0.4 * 255) = 102. Only row 0 of the strip is read.
        int fireIndex = (int)((1.0 - fireField[x][y]) * fireLast);
        redBuffer[x][y] = fireRed[fireIndex][0];
        greenBuffer[x][y] = fireGreen[fireIndex][0];
        blueBuffer[x][y] = fireBlue[fireIndex][0];
      }
    }
    
    return internalBuffer;
  }
}
