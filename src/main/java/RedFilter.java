/*
 * Turns the first input into a grayscale map of how far channel 2 exceeds channel 0, writing that
 * value into all three channels of a buffer the input's size. The result is cached in
 * internalBuffer and recomputed only while needsProcessing is set, and rebuildFromSave recreates
 * the buffer and window.
 */
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

public class RedFilter extends EffectFilter {
  public RedFilter() {
    filterInputs = new FilterLink[1];
    filterInputs[0] = null;
    dead = false;
    filterName = "Just red " + (int) (Math.random() * 1000);
    guiWidth = 100;
    guiHeight = 100;
    guiX = 200;
    guiY = 200;
    rebuildFromSave();
  }
  
  public void rebuildFromSave() {
    internalBuffer = new FloatImage();
    needsProcessing = true;
    guiWindow = new JInternalFrame(filterName, true, true,
            true, true);
    guiWindow.setSize(guiWidth, guiHeight);
    guiWindow.setLocation(guiX, guiY);
    guiWindow.add(new JLabel("Red"));
    guiWindow.setVisible(true);
  }
  
  public String getName() {
    return filterName;
  }
  
  public String getInputName(int i) {
    return "Input";
  }
  
  public String getOutputName(int i) {
    return "Output";
  }
  
  public int numOutputs() {
    return 1;
  }
  
  public FloatImage getOutput(int oNum) {
    if (needsProcessing && filterInputs[0] != null) {
      FloatImage inputImage = filterInputs[0].getOutput();
      if (inputImage != null) {
        // A new buffer is made only when the input size changes.
        if (inputImage.getWidth() != internalBuffer.getWidth() ||
                inputImage.getHeight() != internalBuffer.getHeight()) {
          internalBuffer = new FloatImage(3,
                                          inputImage.getWidth(),
                                          inputImage.getHeight());
        }
        
        int width = internalBuffer.getWidth();
        int height = internalBuffer.getHeight();
        
        double[][] intBufferC0 = internalBuffer.getChannelData(0);
        double[][] intBufferC1 = internalBuffer.getChannelData(1);
        double[][] intBufferC2 = internalBuffer.getChannelData(2);
        double[][] iImgC0 = inputImage.getChannelData(0);
        double[][] iImgC1 = inputImage.getChannelData(1);
        double[][] iImgC2 = inputImage.getChannelData(2);
        
        for (int w = 0; w < width; w++) {
          for (int h = 0; h < height; h++) {
            double val;
            // Pixels where channel 2 is below channel 0 are marked -1; otherwise the difference is
            // kept, so 0.8 and 0.3 give 0.5, while 0.2 and 0.5 give -1.
            if (iImgC2[w][h] < iImgC0[w][h]) {
              val = -1;
            } else {
              val = iImgC2[w][h] - iImgC0[w][h];
            }
            // Only the upper end is clamped, so outputs are either -1 or between 0 and 1.
            if (val > 1) val = 1;
            intBufferC0[w][h] = val;
            intBufferC1[w][h] = val;
            intBufferC2[w][h] = val;
          }
        }
        
      }
      // The flag is cleared even when the input image was null, so the old buffer is returned
      // until needsProcessing is set again.
      needsProcessing = false;
    }
    return internalBuffer;
  }
}
