/*
 * Halves an image in both dimensions by copying every second pixel of each of the three colour
 * channels. The constructor sets the window geometry and a single input slot, then calls
 * rebuildFromSave, which creates an empty output buffer, raises needsProcessing and builds the
 * internal window. getOutput does the work lazily: it runs only while needsProcessing is set and
 * input 0 is connected, then clears the flag, so later calls return the cached buffer until the
 * flag is raised again.
 */
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

public class ShrinkFilter extends EffectFilter
{
  public ShrinkFilter()
  {
    filterInputs = new FilterLink[1];
    filterInputs[0] = null;
    dead = false;
    // A random number below 1000 is appended so that several shrinkers tend to get different
    // window titles, though two can still match.
    filterName = "Shrinker " + (int)(Math.random() * 1000);
    guiWidth = 100;
    guiHeight = 100;
    guiX = 200;
    guiY = 200;
    
    // Anything that is rebuilt rather than stored is set up in rebuildFromSave, so the constructor
    // and restoring a saved filter share it.
    rebuildFromSave();
  }

  public void rebuildFromSave()
  {
    internalBuffer = new FloatImage();
    needsProcessing = true;
    
    guiWindow = new JInternalFrame(filterName,
        true, true, true, true);
    guiWindow.setSize(guiWidth, guiHeight);
    guiWindow.setLocation(guiX, guiY);
    
    guiWindow.add(new JLabel("Shrinker"));          
    
    guiWindow.setVisible(true);
  }

  public String getName()  { return filterName; }

  public String getInputName(int index) { return "Input"; }

  public String getOutputName(int index) { return "Output"; }
  
  public int numOutputs() { return 1; }

  public FloatImage getOutput(int index)
  {
    // The index is ignored because there is only one output.
    if ((needsProcessing) && (filterInputs[0] != null))
    {
      FloatImage rawImage = filterInputs[0].getOutput();
      if (rawImage != null)
      {
        // The buffer is reallocated only when the halved size changes, so frames of the same size
        // reuse it. Integer division drops an odd last row or column: a 5x3 source gives a 2x1
        // buffer.
        if (((rawImage.getWidth() / 2) != internalBuffer.getWidth()) ||
            ((rawImage.getHeight() / 2) != internalBuffer.getHeight()))

        {
          internalBuffer = new FloatImage(3, rawImage.getWidth() / 2, 
                                             rawImage.getHeight() / 2);
        }
        
        int width = internalBuffer.getWidth();
        int height = internalBuffer.getHeight();
        
        double red[][] = internalBuffer.getChannelData(0);
        double green[][] = internalBuffer.getChannelData(1);
        double blue[][] = internalBuffer.getChannelData(2);
        
        double rawRed[][] = rawImage.getChannelData(0);
        double rawGreen[][] = rawImage.getChannelData(1);
        double rawBlue[][] = rawImage.getChannelData(2);
        
        for (int x = 0; x < width; x++)
        {
          for (int y = 0; y < height; y++)
          {
            // Only even source coordinates are read, so output (1,1) takes source (2,2). The other
            // three pixels of each 2x2 block are discarded, not averaged.
            red[x][y] = rawRed[x * 2][y * 2];
            green[x][y] = rawGreen[x * 2][y * 2];
            blue[x][y] = rawBlue[x * 2][y * 2];
          }
        }
      }      
      // The flag is cleared even when the upstream output was null, so the previous buffer is
      // returned until processing is requested again.
      needsProcessing = false;
    }
    
    return internalBuffer;
  }
}
