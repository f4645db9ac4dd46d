import javax.swing.JInternalFrame;
import javax.swing.JLabel;

/**
 * Walks down each column from y = 0 and paints it white until the first pixel whose red value is
 * at least 0.9. That pixel and everything below it are painted -1.
 */
public class SkylightFilter extends EffectFilter
{
    public SkylightFilter()
    {
        super();

        filterInputs = new FilterLink[1];
        filterInputs[0] = null;

        dead = false;
        filterName = "Skylight "+((int) (Math.random() * 1000));
        guiWidth = 100;
        guiHeight = 100;
        guiX = 200;
        guiY = 200;

        // Builds the buffer and window from the fields set above.
        rebuildFromSave();
    }
    
    public void rebuildFromSave()
    {
        //called every time we make a clean startup - must put stuff back in the state it
        //was before saving
        
        //Create a new, minimal FloatImage that is used as our output buffer.
        //This gets initialized to reasonable values when we do our first draw.
        internalBuffer = new FloatImage();

        //Set the needsProcessing to true so we get a new output
        needsProcessing = true;
        
        //also, recreate the gui
        guiWindow = new JInternalFrame(filterName, true, true, true, true);
        guiWindow.setSize(guiWidth, guiHeight);
        guiWindow.setLocation(guiX, guiY);
        guiWindow.add(new JLabel("Skylight"));
        guiWindow.setVisible(true);
    }
    
    public String getName()
    {
        //return the name of the filter, to be displayed on
        //its window title bar
        return filterName;
    }
    
    public String getInputName(int i)
    {
        //return the name corresponding to input 'i'
        return "Input";
    }
    
    public String getOutputName(int i)
    {
        //return the name corresponding to output 'i'
        return "Output";
    }
    
    public int numOutputs()
    {
        return 1;
    }
    
    public FloatImage getOutput(int i)
    {
        //Checks to see if pixels have to be recalculated, then returns the
        //contents of the FloatImage buffer corresponding to the given output number.
        if(needsProcessing && filterInputs[0] != null)
        {
            FloatImage inputBuffer = filterInputs[0].getOutput();
            
            //If there is no input image, just return the current buffer
            if(inputBuffer == null)
            {
                // The flag is cleared even though nothing was computed. No retry happens until
                // something sets it again.
                needsProcessing = false;
                return internalBuffer;
            }
            
            //we'll be processing the image now, so there's no need to ask again
            needsProcessing = false;
        
            //if the internal buffer image is the wrong size, recreate it
            //to match the size of the input
            if(inputBuffer.getWidth() != internalBuffer.getWidth() ||
              inputBuffer.getHeight() != internalBuffer.getHeight())
            {
                // Every pixel of every column is written below, so a reused buffer never keeps
                // stale values.
                internalBuffer = new FloatImage(3, inputBuffer.getWidth(), inputBuffer.getHeight());
            }
    
            //store links to internal buffer locally for speed and convenience
            int width = internalBuffer.getWidth();
            int height = internalBuffer.getHeight();
            double red[][] = internalBuffer.getChannelData(0);
            double green[][] = internalBuffer.getChannelData(1);
            double blue[][] = internalBuffer.getChannelData(2);
    
            //store links to input image buffer locally too
            double inred[][] = inputBuffer.getChannelData(0);
            double ingreen[][] = inputBuffer.getChannelData(1);
            double inblue[][] = inputBuffer.getChannelData(2);

            //Do the actual processing here, to get the SkylightFilter effect.
            for(int x = 0; x < width; x++)
            {
                // y is declared outside the loop so the second loop carries on from the row where
                // the first one stopped.
                int y;

                for(y = 0; y < height; y++)
                {
                    // Only the red channel decides where the sky ends.
                    if(inred[x][y] < 0.9)
                    {
                        //************************//
                        //We are in the 'sky'
                        
                        red[x][y] = 1;
                        green[x][y] = 1;
                        blue[x][y] = 1;
    
                        //************************//
                    }
                    else
                    {
                        // Leaves y at the first non-sky row for the fill loop below.
                        break;
                    }
                }

                // When no pixel reached 0.9, y already equals height and this loop does nothing,
                // leaving the whole column white.
                for(; y < height; y++)
                {
                    red[x][y] = -1;
                    green[x][y] = -1;
                    blue[x][y] = -1;
                }
            }
        }
        
        //we ignore the output number (we have only one), and return the internal
        //FloatImage buffer.
        return internalBuffer;
    }
}
