import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * Maps every channel of every pixel through sin(PI * wavelength * value + frequency * time). With
 * frequency 0 the output stays the same from call to call; otherwise it shifts with the clock.
 */
public class SineFilter extends EffectFilter
{
    private transient JSlider wavelengthSlider;
    private transient JSlider frequencySlider;

    private double wavelength, frequency;

    public SineFilter()
    {
        super();

        filterInputs = new FilterLink[1];
        filterInputs[0] = null;

        dead = false;
        // The random suffix runs from 0 to 999, so two filters can end up with the same name.
        filterName = "Sine Filter "+((int) (Math.random() * 1000));
        guiWidth = 100;
        guiHeight = 100;
        guiX = 150;
        guiY = 150;

        wavelength = 1.0;
        frequency = 0.0;

        // The GUI is built from the fields set above, so the sliders start at wavelength 1.0 and
        // frequency 0.0.
        rebuildFromSave();
    }

    public void prepareForSave()
    {
        super.prepareForSave();

        // The sliders hold the value times 100. A reading of 150 is saved as 1.5.
        wavelength = wavelengthSlider.getValue()/100.0;
        frequency = frequencySlider.getValue()/100.0;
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

        JPanel p = new JPanel();
        
        wavelengthSlider = new JSlider(JSlider.HORIZONTAL);
        wavelengthSlider.setMajorTickSpacing(100);
        wavelengthSlider.setMinorTickSpacing(50);
        wavelengthSlider.setPaintTicks(true);
        wavelengthSlider.setBorder(BorderFactory.createTitledBorder("Wavelength"));
        wavelengthSlider.setMinimum(-1000);
        wavelengthSlider.setMaximum(1000);
        // The cast truncates toward zero. Over -1000..1000 this gives wavelengths from -10 to 10
        // in steps of 0.01.
        wavelengthSlider.setValue((int) (wavelength * 100.0));
        p.add(wavelengthSlider);

        frequencySlider = new JSlider(JSlider.HORIZONTAL);
        frequencySlider.setMajorTickSpacing(100);
        frequencySlider.setMinorTickSpacing(50);
        frequencySlider.setPaintTicks(true);
        frequencySlider.setBorder(BorderFactory.createTitledBorder("Frequency"));
        // This range gives frequencies from -50 to 50.
        frequencySlider.setMinimum(-5000);
        frequencySlider.setMaximum(5000);
        frequencySlider.setValue((int) (frequency * 100.0));
        p.add(frequencySlider);

        guiWindow.add(p);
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

        wavelength = wavelengthSlider.getValue()/100.0;
        // Both values are read from the sliders on every call. They only affect the output when a
        // recompute happens below.
        frequency = frequencySlider.getValue()/100.0;

        // Pixels are only recomputed when the flag is set and an input is linked. Otherwise the
        // last computed buffer is returned unchanged.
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
                // The buffer always has three channels. It is only recreated when the width or
                // height changes.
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

            // Milliseconds wrap every 1,000,000 and are then scaled, so time runs from 0 up to 200
            // and jumps back to 0 every 1000 seconds. For example, 12,345,678 ms gives 345,678 /
            // 5000 = 69.1356.
            double globalTime = System.currentTimeMillis() % 1000000 / 5000.0;

            for(int x = 0; x < width; x++)
            {
                // Output stays within -1 to 1. With wavelength 1, frequency 0 and an input of 0.5,
                // the result is sin(PI/2) = 1.
                for(int y = 0; y < height; y++)
                {
                    //***************************************//
                    //Setting internal buffer "image" pixels
                    red[x][y] = Math.sin(Math.PI * wavelength * inred[x][y] + frequency * globalTime);
                    green[x][y] = Math.sin(Math.PI * wavelength * ingreen[x][y] + frequency * globalTime);
                    blue[x][y] = Math.sin(Math.PI * wavelength * inblue[x][y] + frequency * globalTime);
                    //***************************************//
                }
            }
        }
        
        //we ignore the output number (we have only one), and return the internal
        //FloatImage buffer.
        return internalBuffer;
    }
}
