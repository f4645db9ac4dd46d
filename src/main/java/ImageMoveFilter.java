/*
 * Copies a window out of the first input image into an output whose size is taken from the second
 * input's dimensions and whose offset is derived from a point in the third input, filling pixels
 * that fall outside the source with -1.0. All work happens lazily in getOutput when
 * needsProcessing is set and all three links are connected; the result is kept in internalBuffer
 * and returned on later calls.
 */
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

// this filter will position one image inside of an image
// then, it will return an image cut off at a particular size
// based on the coordinates of a particular point

// input 1 = image under consideration
// input 2 = output image size
// input 3 = center coordinates
// output 1 = Image with correct size, with correct center coordinates

public class ImageMoveFilter extends EffectFilter {

   public ImageMoveFilter() {
      filterInputs = new FilterLink[3];
      filterInputs[0] = null;
      filterInputs[1] = null;
      filterInputs[2] = null;
      dead = false;
      filterName = "Image Positioning Filter " + ((int) (Math.random() * 1000));
      guiWidth = 100;
      guiHeight = 100;
      guiX = 200;
      guiY = 200;
      
      rebuildFromSave();
   }
   
   public void rebuildFromSave() {
	  internalBuffer = new FloatImage();
	  
      needsProcessing = true;
      
      guiWindow = new JInternalFrame(filterName, true, true, true, true);
      guiWindow.setSize(guiWidth, guiHeight);
      guiWindow.setLocation(guiX, guiY);
      
      JLabel imagePositionLabel = new JLabel("Image Positioning");
      guiWindow.add(imagePositionLabel);
      
      guiWindow.setVisible(true);
   }
   
   public String getName() {
	  return filterName;
   }
   
   public String getInputName(int inputNum) {
      switch (inputNum) {
         case 0:
            return "ImageIn";
         case 1:
            return "OutputSizeIn";
         case 2:
        	return "CenterCoordinatesIn";
         default:
            return "Unknown input";
      }
   }

   public String getOutputName(int outputNum) {
      return "ImageOut";
   }

   public int numOutputs() {
      return 1;
   }
   
   public FloatImage getOutput(int outputNum) {
      if (needsProcessing) {
         FilterLink link0 = filterInputs[0];
         FilterLink link1 = filterInputs[1];
         FilterLink link2 = filterInputs[2];
         
         if (link0 != null && link1 != null && link2 != null) {
            FloatImage image = link0.getOutput();
            FloatImage outputRequest = link1.getOutput();
            FloatImage centerLoc = link2.getOutput();
            
            if (image != null && outputRequest != null && centerLoc != null) {
               // Only the dimensions of the size input are used; its pixel values are ignored.
               int outputWidth = outputRequest.getWidth();
               int outputHeight = outputRequest.getHeight();
               
               // Reallocates only on a size change, so repeated calls with the same size reuse the
               // same arrays.
               if (internalBuffer.getWidth() != outputWidth || internalBuffer.getHeight() != outputHeight) {
                  internalBuffer = new FloatImage(3, outputWidth, outputHeight);
               }
               
               double[][] or = internalBuffer.getChannelData(0);
               double[][] og = internalBuffer.getChannelData(1);
               double[][] ob = internalBuffer.getChannelData(2);
               
               double[][] ir = image.getChannelData(0);
               double[][] ig = image.getChannelData(1);
               double[][] ib = image.getChannelData(2);
              
               double[][] centerData = centerLoc.getChannelData(0);
              
              
               int wd = image.getWidth();
               int ht = image.getHeight();
               
               double wdDiv2 = wd / 2.0;
               double htDiv2 = ht / 2.0;
               
               // The center point is read from channel 0: x at column 0 and y at column 1 of row
               // 0.
               double centerX = centerData[0][0];
               double centerY = centerData[1][0];
               
               // Output pixel (x, y) reads source pixel (x + shiftX, y + shiftY); for a 320 by 240
               // source and center (200, 100), shiftX is 160 - 200 = -40 and shiftY is 120 - 100 =
               // 20, so output (0, 0) reads source (-40, 20), which is out of range. The cast
               // truncates toward zero, so 160 - 200.7 gives -40.
               int shiftX = (int)(wdDiv2 - centerX);
               int shiftY = (int)(htDiv2 - centerY);
               
               for (int x = 0; x < outputWidth; x++) {
                  for (int y = 0; y < outputHeight; y++) {
                     int tX = (x + shiftX);
                     int tY = (y + shiftY);
                     // Bounds check keeps reads inside the source; any shifted position off the
                     // source edge falls to the fill branch.
                     if (tX < wd && tX >= 0 && tY < ht && tY >= 0) {
                        or[x][y] = ir[tX][tY];
                        og[x][y] = ig[tX][tY];
                        ob[x][y] = ib[tX][tY];
                     }
                     else {
                        // -1.0 is the bottom of the -1..1 pixel scale used by the image loader, so
                        // uncovered areas come out black.
                        or[x][y] = -1.0;
                        og[x][y] = -1.0;
                        ob[x][y] = -1.0;
                     }
                  }
               }
            }
            needsProcessing = false;
         }
      }
      return internalBuffer;
   }
}
