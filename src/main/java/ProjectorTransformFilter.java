import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

// A filter that partners with a camera to undo distortions.

public class ProjectorTransformFilter extends EffectFilter {

  // For each output pixel, the input pixel it is copied from.
  protected IntPoint[][] transformTable;
  /**
   * Transient fields are recreated in rebuildFromSave after loading.
   */
  protected transient Calibrator theCalibrator;
  protected transient int status;
  protected int pauseFrames;
  
  // Frames to wait between calibration steps
  private static final int NUM_PAUSE = 20;
  
  /**
   * These values only need to differ from each other.
   */
  private static final int STATUS_TRANSFORM = 23;
  private static final int STATUS_CALIBRATE = 67;
  
  public ProjectorTransformFilter() {
    filterInputs = new FilterLink[2];
    filterInputs[0] = null;
    filterInputs[1] = null;
    dead = false;
    filterName = "Projector Transform " + (int) (Math.random() * 1000);
    guiWidth = 300;
    guiHeight = 300;
    guiX = 200;
    guiY = 200;
    transformTable = null;
    pauseFrames = 0;
    rebuildFromSave();
  }
  
  /**
   * Status is reset to STATUS_TRANSFORM, so a loaded filter never resumes a calibration. The saved
   * transformTable is kept.
   */
  public void rebuildFromSave() {
    internalBuffer = new FloatImage();
    theCalibrator = null;
    status = STATUS_TRANSFORM;
    needsProcessing = true;
    guiWindow = new JInternalFrame(filterName, true, true,
            true, true);
    guiWindow.setSize(guiWidth, guiHeight);
    guiWindow.setLocation(guiX, guiY);
    JPanel jp = new JPanel();
    JButton calibrateButton = new JButton("Calibrate");
    calibrateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              startCalibration();
            }
          });
    jp.add(calibrateButton);
    guiWindow.add(jp);
    guiWindow.setVisible(true);
  }
  
  /**
   * Stores the window geometry so rebuildFromSave can restore it.
   */
  public void prepareForSave() {
    guiWidth = guiWindow.getWidth();
    guiHeight = guiWindow.getHeight();
    guiX = guiWindow.getX();
    guiY = guiWindow.getY();
  }
  
  public void startCalibration() {
    String[] choices = {"Gradient",
                        "Sweep",
                        "Binary",
                        "TranslateScale",
                        "Click TS"};
    JComboBox choicesCB = new JComboBox(choices);
    choicesCB.setEditable(false);
    
    // The combo box is the dialog's message. The selected method is read from it, and the dialog's
    // return value only tells OK from cancel.
    int choice = JOptionPane.showOptionDialog(guiWindow,
              new Object[] {choicesCB},
              "Select Calibration Method",
              JOptionPane.OK_CANCEL_OPTION,
              JOptionPane.QUESTION_MESSAGE,
              null,
              null,
              null);
   int index = choicesCB.getSelectedIndex();
   if (choice == JOptionPane.OK_OPTION && index != -1) {
     System.out.println("Attempting to start calibration");
     
     // Might be nice to be able to configure a calibrator after
     // its instantiated, better to have a by name lookup table and
     // the ability to get configuration panels for each calibrator.
     switch(index) {
       case 0:
         System.out.println("Attempting gradient calibration");
         
         break;
       case 1:
         System.out.println("Attempting sweep calibration");
         theCalibrator = new SweepCalibration();
         break;
       case 2:
         System.out.println("Attempting binary calibration");
         theCalibrator = new BinaryCalibration();
         break;
       case 3:
         System.out.println("Attempting translate scale calibration");
         theCalibrator = new TranslateScaleCalibration();
         break;
       case 4:
         System.out.println("Attempting translate scale calibration with clicking");
         theCalibrator = new TranslateScaleCalibration(guiWindow);
         break;
       default:
         // No-op
         break;
     }
   }
   
   // Calibration mode starts only if a calibrator is set. The first calibration image is delayed
   // by NUM_PAUSE frames.
   if (theCalibrator != null) {
     status = STATUS_CALIBRATE;
     pauseFrames = NUM_PAUSE;
     // The blank first pattern, made once doTransform no longer writes into the buffer.
     internalBuffer = new FloatImage();
   }
   
   
  }
  
  public String getOutputName(int i) {
    return "ImageOut";
  }
  
  /**
   * Every index other than 0 is the camera feed used by doCalibrate.
   */
  public String getInputName(int i) {
    if (i == 0) {
      return "ImageIn";
    } else {
      return "CalibrationInput";
    }
  }
  
  public int numOutputs() {
    return 1;
  }
  
  /**
   * Marks the output stale on every frame, so doTransform recomputes it on its next call.
   */
  public void update(long frame) {
    needsProcessing = true;
  }
  
  /**
   * While calibrating, each pattern is held for NUM_PAUSE + 1 calls. With NUM_PAUSE = 20, 20 calls
   * count pauseFrames down to 0 and the 21st call captures the camera and advances. The pause lets
   * the camera see the projected pattern before it is sampled.
   */
  public FloatImage getOutput(int oNum) {
    if (status != STATUS_CALIBRATE) {
      return doTransform();
    } else {
      if (pauseFrames > 0) {
        pauseFrames -= 1;
        return internalBuffer;
      } else {
        pauseFrames = NUM_PAUSE;
        return doCalibrate();
      }
    }
  }
  
  private FloatImage doCalibrate() {
    if (theCalibrator == null) {
      // Catch the error and return to normal operation
      status = STATUS_TRANSFORM;
      return internalBuffer;
    }
    
    // Without a camera image the current pattern is shown again. The calibrator is not advanced.
    if (filterInputs[1] == null) {
      return internalBuffer;
    }
    FloatImage inputImage = filterInputs[1].getOutput();
    if (inputImage == null) {
      return internalBuffer;
    }
    // Read before the calibrator runs, because these sizes set the blank buffer made when
    // calibration ends.
    int inputImageWidth = inputImage.getWidth();
    int inputImageHeight = inputImage.getHeight();
    
    // The camera frame is passed in as the result of the pattern currently in internalBuffer. The
    // calibrator then supplies the next pattern to project.
    theCalibrator.processResults(inputImage);
    internalBuffer = theCalibrator.getNextImage();
    
    // A null next image ends calibration. The finished table replaces the old one even when it is
    // null, and then the transform mode copies input straight through.
    if (internalBuffer == null) {
      // We're done with calibration, cleanup.
      System.out.println("Done calibrating");
      transformTable = theCalibrator.getTransform();
      // Forgotten once its table is taken, so a later Cancel or Gradient keeps this transform.
      theCalibrator = null;
      if (transformTable == null) {
        System.out.println("Warning! Null transform!");
      }
      status = STATUS_TRANSFORM;
      internalBuffer = new FloatImage(3, 
                                      inputImageWidth,
                                      inputImageHeight);
      return internalBuffer;
    }
    
    return internalBuffer;
  }
  
  private FloatImage doTransform() {
    // Scaling down is not implemented.
    
    // This is a pretty inefficient filter, I guess I should implement it
    // as a pure lookup table filter in hardware, but for now it's not.

    if (needsProcessing && filterInputs[0] != null) {
      FloatImage inputImage = filterInputs[0].getOutput();
      if (inputImage != null) {
        // Comparing against the buffer size also allocates the buffer on the first frame.
        if (inputImage.getWidth() != internalBuffer.getWidth() ||
                inputImage.getHeight() != internalBuffer.getHeight()) {
          // Any change of input size invalidates the transform;
          // scaling is not implemented, so a re-calibration is needed.
          internalBuffer = new FloatImage(3, 
                                          inputImage.getWidth(), 
                                          inputImage.getHeight());
          transformTable = null;
        }
      
        // Do the actual transform
        
        int width = internalBuffer.getWidth();
        int height = internalBuffer.getHeight();
        
        double[][] intBufferC0 = internalBuffer.getChannelData(0);
        double[][] intBufferC1 = internalBuffer.getChannelData(1);
        double[][] intBufferC2 = internalBuffer.getChannelData(2);
        double[][] iImgC0 = inputImage.getChannelData(0);
        double[][] iImgC1 = inputImage.getChannelData(1);
        double[][] iImgC2 = inputImage.getChannelData(2);
        
        if (transformTable != null) {
        
          for (int w = 0; w < width; w++) {
            for (int h = 0; h < height; h++) {
              // Output pixels with a null entry or an out-of-range source keep whatever value the
              // buffer held before. The bounds are the buffer's, which match the input after the
              // check above.
              if (transformTable[w][h] != null) {
                int x = transformTable[w][h].x;
                int y = transformTable[w][h].y;
                if (x >= 0 && y >= 0 && x < width && y < height) {
                  intBufferC0[w][h] = iImgC0[x][y];
                  intBufferC1[w][h] = iImgC1[x][y];
                  intBufferC2[w][h] = iImgC2[x][y];
                }
              }
            }
          }
          
        } else {
          // No transform, just copy.
          for (int w = 0; w < width; w++) {
            for (int h = 0; h < height; h++) {
              intBufferC0[w][h] = iImgC0[w][h];
              intBufferC1[w][h] = iImgC1[w][h];
              intBufferC2[w][h] = iImgC2[w][h];  
            }
          }
        }
        
      }
      // Cleared even when the input image is null, so nothing is retried until update marks the
      // output stale.
      needsProcessing = false;
    }
    return internalBuffer;
  }
}
