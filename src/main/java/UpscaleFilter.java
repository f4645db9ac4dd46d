/*
 * Makes a one-input filter whose output is the input at twice the width and height, computed at
 * most once while needsProcessing is set and cached otherwise. The constructor fills in the input
 * slot and window geometry, then calls rebuildFromSave, which makes the transient buffer and
 * window, so a loaded filter gets them the same way.
 */
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

/**
 * Doubles an image in both dimensions, each input pixel repeated over a 2x2 block. Only channels 0
 * to 2 are copied.
 */
public class UpscaleFilter extends EffectFilter
{
  public UpscaleFilter()
  {
    filterInputs = new FilterLink[1];
    filterInputs[0] = null;
    dead = false;
    filterName = "Upscaler " + (int)(Math.random() * 1000);
    guiWidth = 100;
    guiHeight = 100;
    guiX = 200;
    guiY = 200;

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

    guiWindow.add(new JLabel("Upscaler"));

    guiWindow.setVisible(true);
  }

  public String getName()  { return filterName; }

  public String getInputName(int index) { return "Input"; }

  public String getOutputName(int index) { return "Output"; }

  public int numOutputs() { return 1; }

  public FloatImage getOutput(int index)
  {
    if ((needsProcessing) && (filterInputs[0] != null))
    {
      FloatImage rawImage = filterInputs[0].getOutput();
      if (rawImage != null)
      {
        // Reallocated only when the input's doubled size differs from the buffer's, so a 160x120
        // input needs a 320x240 buffer and later 160x120 frames reuse it.
        if (((rawImage.getWidth() * 2) != internalBuffer.getWidth()) ||
            ((rawImage.getHeight() * 2) != internalBuffer.getHeight()))
        {
          internalBuffer = new FloatImage(3, rawImage.getWidth() * 2,
                                             rawImage.getHeight() * 2);
        }

        for (int c = 0; c < 3; c++)
        {
          double out[][] = internalBuffer.getChannelData(c);
          double raw[][] = rawImage.getChannelData(c);
          // Output (x,y) reads source (x/2,y/2).
          for (int x = 0; x < internalBuffer.getWidth(); x++)
            for (int y = 0; y < internalBuffer.getHeight(); y++)
              out[x][y] = raw[x / 2][y / 2];
        }
      }
      // Cleared even when the input gave null, which leaves the previous buffer as the output.
      needsProcessing = false;
    }

    return internalBuffer;
  }
}
