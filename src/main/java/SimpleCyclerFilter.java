/*
 * Wraps SimpleCycler as an effect node with three inputs and a window holding two capture buttons.
 * Input 0 supplies hot spots through its first channel on every processed frame. Inputs 1 and 2
 * are read only when Capture Cycling or Capture Colors is pressed, which store duplicates of those
 * images as the rate source and the colour strip. getOutput feeds in the hot spots, steps the
 * cycler once and renders with the captured colours, at most once each time needsProcessing is
 * raised.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

public class SimpleCyclerFilter extends EffectFilter
{
  private FloatImage cyclingColors;
  private FloatImage cyclingImage;
  /**
   * This field is transient and is recreated in every rebuildFromSave, unlike the captured images,
   * which are plain fields.
   */
  private transient SimpleCycler theCycler;
  
  public SimpleCyclerFilter()
  {
    filterInputs = new FilterLink[3];
    filterInputs[0] = null;
    filterInputs[1] = null;
    filterInputs[2] = null;
    dead = false;
    filterName = "History/Cycling Effect " + (int)(Math.random() * 1000);
    guiWidth = 100;
    guiHeight = 100;
    guiX = 200;
    guiY = 200;
    
    // This runs before cyclingImage is assigned, so at construction the cycler receives null and
    // starts with its uniform default rate. A later rebuild passes the stored image instead.
    rebuildFromSave();
    cyclingImage = new FloatImage();
  }

  public void rebuildFromSave()
  {
    internalBuffer = new FloatImage();
    cyclingColors = new FloatImage();
    // A fresh cycler starts from a zero field, and only the captured rate image is reapplied, so
    // the cycle restarts after a rebuild.
    theCycler = new SimpleCycler();
    theCycler.setCyclingField(cyclingImage);
        
    needsProcessing = true;
    
    guiWindow = new JInternalFrame(filterName,
        true, true, true, true);
    guiWindow.setSize(guiWidth, guiHeight);
    guiWindow.setLocation(guiX, guiY);
    
    JPanel theButtons = new JPanel();
    JButton theButton = new JButton("Capture Colors");
    // The button handlers only forward to the capture methods, which can also be called directly.
    theButton.addActionListener(new ActionListener()
                                {
                                  public void actionPerformed(ActionEvent e)
                                  {
                                    doColorCapture();
                                  }
                                });
    theButtons.add(theButton);
    
    theButton = new JButton("Capture Cycling");
    theButton.addActionListener(new ActionListener()
              {
                public void actionPerformed(ActionEvent e)
                {
                  doCyclingCapture();
                }
              });
    theButtons.add(theButton);

    guiWindow.add(theButtons);          
    
    guiWindow.setVisible(true);
  }
  
  public void doColorCapture()
  {
    // Does nothing when Colors in is unconnected or yields null, so the previous colours stay in
    // place.
    if (filterInputs[2] != null)
    {
      FloatImage image = filterInputs[2].getOutput();
      if (image != null)
        cyclingColors = image.duplicate();
    }
  }
  
  public void doCyclingCapture()
  {
    if (filterInputs[1] != null)
    {
      FloatImage image = filterInputs[1].getOutput();
      if (image != null)
      {
        cyclingImage = image.duplicate();
        // Applying the new rates also zeroes the cycler's value field.
        theCycler.setCyclingField(cyclingImage);
      }
    }
  }

  public String getName()  { return filterName; }

  public String getInputName(int index)
  {
    switch (index)
    {
      case (0) : return "HotSpot in";
      case (1) : return "Cycling in";
      case (2) : return "Colors in";
      default : return "input";
    }
  }

  public String getOutputName(int index) { return "Output"; }
  
  public int numOutputs() { return 1; }

  public FloatImage getOutput(int index)
  {
    if ((needsProcessing) && (filterInputs[0] != null) && (theCycler != null))
    {
      FloatImage rawImage = filterInputs[0].getOutput();
      if (rawImage != null)
      {
        // Only the first channel of the hot-spot image is used, and its array is handed to the
        // cycler, which keeps it.
        double red[][] = rawImage.getChannelData(0);
        
        theCycler.setHotSpots(red);
        // setHotSpots may resize the cycler, so it must run before updateCycling and rendering
        // read arrays of matching size.
        theCycler.updateCycling();
        internalBuffer = theCycler.getCyclingImage(cyclingColors);
      }
      // The flag is cleared even if input 0 gave null, so the last buffer is returned.
      needsProcessing = false;
    }
    
    return internalBuffer;
  }
}
