/*
 * Builds a solid-color image by picking one pixel at random from the first input and writing its
 * three channel values over a buffer sized like the second input. The result is cached in
 * internalBuffer and returned unchanged until needsProcessing is set again, and rebuildFromSave
 * recreates the buffer and window.
 */
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

// Fills an image the size of the second input with the color of a
// randomly chosen pixel from the first input.

public class RandomColorFilter extends EffectFilter {
  
  public RandomColorFilter() {
    filterInputs = new FilterLink[2];
    filterInputs[1] = null;
    filterInputs[0] = null;
    dead = false;
    filterName = "Random Color " + (int) (Math.random() * 1000);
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
    guiWindow.add(new JLabel("Random Color"));
    guiWindow.setVisible(true);
  }
  
  public String getName() {
    return filterName;
  }
  
  public String getInputName(int i) {
    switch(i) {
      case 0:
        return "Colors in";
      case 1:
        return "Size in";
      default:
        return "Unknown Input";
    }
  }
  
  public String getOutputName(int i) {
    return "Output";
  }
  
  public int numOutputs() {
    return 1;
  }
    
  public FloatImage getOutput(int oNum) {
    // Without pending work, or with either link missing, the last result is returned as is.
    if (!needsProcessing || filterInputs[0] == null || filterInputs[1] == null) {
      return internalBuffer;
    }
    
    FloatImage cImage = filterInputs[0].getOutput();
    FloatImage sImage = filterInputs[1].getOutput();
    if (cImage == null || sImage == null) {
      // Clearing the flag here means a missing image is not retried until needsProcessing is set
      // again, so the stale buffer is returned.
      needsProcessing = false;
      return internalBuffer;
    }
    
    // Only a size change allocates a new buffer, so same-size frames overwrite the old one.
    if (sImage.getWidth() != internalBuffer.getWidth() ||
            sImage.getHeight() != internalBuffer.getHeight()) {
      internalBuffer = new FloatImage(3, 
                                      sImage.getWidth(), 
                                      sImage.getHeight());
    }
    
    int width = internalBuffer.getWidth();
    int height = internalBuffer.getHeight();
    
    double[][] intBufferC0 = internalBuffer.getChannelData(0);
    double[][] intBufferC1 = internalBuffer.getChannelData(1);
    double[][] intBufferC2 = internalBuffer.getChannelData(2);
    double[][] cImgC0 = cImage.getChannelData(0);
    double[][] cImgC1 = cImage.getChannelData(1);
    double[][] cImgC2 = cImage.getChannelData(2);
    
    int cWidth = cImage.getWidth();
    int cHeight = cImage.getHeight();
    
    // Math.random() is below 1, so the index stays within 0 to cWidth-1; for cWidth 640 and a
    // sample of 0.999 it truncates to 639.
    int x = (int) (cWidth * Math.random());
    int y = (int) (cHeight * Math.random());
    
    double valI0 = cImgC0[x][y];
    double valI1 = cImgC1[x][y];
    double valI2 = cImgC2[x][y];
    // Every output pixel gets the same color, so only the second input's size matters.
    for (int w = 0; w < width; w++) {
      for (int h = 0; h < height; h++) {
        intBufferC0[w][h] = valI0;
        intBufferC1[w][h] = valI1;
        intBufferC2[w][h] = valI2;
      }
    }
    
    needsProcessing = false;
    return internalBuffer;
  }
}
