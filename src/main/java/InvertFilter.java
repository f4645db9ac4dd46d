/*
 * Makes a one-input filter whose output is the input passed pixel by pixel through convert, which
 * subclasses replace to make other per-pixel effects. The constructor sets the input slot and
 * window geometry, then calls rebuildFromSave to make the transient buffer and window. getOutput
 * computes at most once while needsProcessing is set and otherwise returns the cached buffer.
 */
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

/**
 * Inverts an image: each channel value v becomes -v, so black and white swap.
 */
public class InvertFilter extends EffectFilter
{
  public InvertFilter()
  {
    filterInputs = new FilterLink[1];
    filterInputs[0] = null;
    dead = false;
    filterName = "Invert " + (int)(Math.random() * 1000);
    guiWidth = 100;
    guiHeight = 100;
    guiX = 200;
    guiY = 200;

    // A subclass override of rebuildFromSave runs here too, before the subclass constructor body.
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

    guiWindow.add(new JLabel(getClass().getName()));

    guiWindow.setVisible(true);
  }

  public String getName()  { return filterName; }

  public String getInputName(int index) { return "Input"; }

  public String getOutputName(int index) { return "Output"; }

  public int numOutputs() { return 1; }

  /**
   * Turns one pixel's three channel values into the output's, in place.
   */
  protected void convert(double[] pixel)
  {
    for (int c = 0; c < 3; c++)
      pixel[c] = -pixel[c];
  }

  public FloatImage getOutput(int index)
  {
    if ((needsProcessing) && (filterInputs[0] != null))
    {
      FloatImage rawImage = filterInputs[0].getOutput();
      if (rawImage != null)
      {
        if ((rawImage.getWidth() != internalBuffer.getWidth()) ||
            (rawImage.getHeight() != internalBuffer.getHeight()))
        {
          internalBuffer = new FloatImage(3, rawImage.getWidth(), rawImage.getHeight());
        }

        // One scratch array serves every pixel, and only channels 0 to 2 are read and written.
        double[] pixel = new double[3];
        for (int x = 0; x < internalBuffer.getWidth(); x++)
        {
          for (int y = 0; y < internalBuffer.getHeight(); y++)
          {
            for (int c = 0; c < 3; c++)
              pixel[c] = rawImage.getChannelData(c)[x][y];
            convert(pixel);
            for (int c = 0; c < 3; c++)
              internalBuffer.getChannelData(c)[x][y] = pixel[c];
          }
        }
      }
      // Cleared even when the input returned null, so the buffer keeps its last result.
      needsProcessing = false;
    }

    return internalBuffer;
  }
}
