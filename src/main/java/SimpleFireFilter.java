/*
 * Wraps SimpleFire as an effect node with three inputs, whose window offers Capture Colors and
 * Capture Cooling buttons. The first channel of input 0 becomes the hot spots on every processed
 * frame. Inputs 1 and 2 are sampled only on a button press, and their duplicates become the
 * cooling source and the colour strip. getOutput sets the hot spots, advances the fire one step
 * and renders it once each time needsProcessing is raised, and otherwise returns the cached
 * buffer.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

public class SimpleFireFilter extends EffectFilter
{
  private FloatImage fireColors;
  private FloatImage coolingImage;
  /**
   * This field is transient and is rebuilt in rebuildFromSave, while the captured images are
   * ordinary fields that are reapplied to the new fire.
   */
  private transient SimpleFire theFire;
  
  public SimpleFireFilter()
  {
    filterInputs = new FilterLink[3];
    filterInputs[0] = null;
    filterInputs[1] = null;
    filterInputs[2] = null;
    dead = false;
    filterName = "Fire Effect " + (int)(Math.random() * 1000);
    guiWidth = 100;
    guiHeight = 100;
    guiX = 200;
    guiY = 200;
    
    // This is called before coolingImage is set, so a new filter's fire gets null cooling and
    // falls back to the uniform default.
    rebuildFromSave();
    coolingImage = new FloatImage();
  }

  public void rebuildFromSave()
  {
    internalBuffer = new FloatImage();
    fireColors = new FloatImage();
    // The new fire starts with an empty heat field and random hot spots in the bottom row until
    // input 0 supplies its own.
    theFire = new SimpleFire();
    theFire.setCoolingField(coolingImage);
        
    needsProcessing = true;
    
    guiWindow = new JInternalFrame(filterName,
        true, true, true, true);
    guiWindow.setSize(guiWidth, guiHeight);
    guiWindow.setLocation(guiX, guiY);
    
    JPanel theButtons = new JPanel();
    JButton theButton = new JButton("Capture Colors");
    theButton.addActionListener(new ActionListener()
                                {
                                  public void actionPerformed(ActionEvent e)
                                  {
                                    doColorCapture();
                                  }
                                });
    theButtons.add(theButton);
    
    theButton = new JButton("Capture Cooling");
    theButton.addActionListener(new ActionListener()
              {
                public void actionPerformed(ActionEvent e)
                {
                  doCoolingCapture();
                }
              });
    theButtons.add(theButton);

    guiWindow.add(theButtons);          
    
    guiWindow.setVisible(true);
  }
  
  public void doColorCapture()
  {
    // An unconnected or null Colors input leaves the previous colours in place.
    if (filterInputs[2] != null)
    {
      FloatImage image = filterInputs[2].getOutput();
      if (image != null)
        fireColors = image.duplicate();
    }
  }
  
  public void doCoolingCapture()
  {
    if (filterInputs[1] != null)
    {
      FloatImage image = filterInputs[1].getOutput();
      if (image != null)
      {
        coolingImage = image.duplicate();
        // The cooling takes effect at once, and cells outside the captured image's size get zero
        // cooling.
        theFire.setCoolingField(coolingImage);
      }
    }
  }

  public String getName()  { return filterName; }

  public String getInputName(int index)
  {
    switch (index)
    {
      case (0) : return "HotSpot in";
      case (1) : return "Cooling in";
      case (2) : return "Colors in";
      default : return "input";
    }
  }

  public String getOutputName(int index) { return "Output"; }
  
  public int numOutputs() { return 1; }

  public FloatImage getOutput(int index)
  {
    if ((needsProcessing) && (filterInputs[0] != null) && (theFire != null))
    {
      FloatImage rawImage = filterInputs[0].getOutput();
      if (rawImage != null)
      {
        // Only the red channel drives the hot spots, and the fire keeps this array.
        double red[][] = rawImage.getChannelData(0);
        
        theFire.setHotSpots(red);
        // setHotSpots runs first so that any resize happens before the update and the render read
        // the arrays.
        theFire.updateFire();
        internalBuffer = theFire.getFireImage(fireColors);
      }
      // The flag is cleared even when the upstream gave null, so the previous frame is returned
      // unchanged.
      needsProcessing = false;
    }
    
    return internalBuffer;
  }
}
