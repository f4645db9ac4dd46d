import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JSlider;

/**
 * Passes through whichever of its inputs (ten here) the slider selects. Nothing is processed here.
 */
public class TenWaySwitchFilter extends EffectFilter
{
    private transient JSlider switchSlider;
    private int switchPos;

    public TenWaySwitchFilter()
    {
        this(10, "Ten-Way Switch");
    }

    protected TenWaySwitchFilter(int numInputs, String name)
    {
        //Any initial settings that are required go here, and the rebuildFromSave()
        //command is used to construct required objects once the class has been deserialized

        super();

        // Indices match the slider range, since the slider value is used directly as the
        // array index.
        filterInputs = new FilterLink[numInputs]; //initialized array makes filter graph generation easier
        for(int i=0; i<numInputs; i++)
        {
            filterInputs[i] = null;
        }

        dead = false;
        filterName = name+((int) (Math.random() * 1000));
        guiWidth = 100;
        guiHeight = 100;
        guiX = 150;
        guiY = 150;

        switchPos = 0;
        
        rebuildFromSave();
    }

    public void prepareForSave()
    {
        super.prepareForSave();

        // The slider is read here so the chosen position is kept through a save and restore.
        switchPos = switchSlider.getValue();        //update the switch position so it gets saved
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

        //This is where the toggle switch is created
        switchSlider = new JSlider(JSlider.HORIZONTAL);
        switchSlider.setMajorTickSpacing(1);
        switchSlider.setMinimum(0);
        // The last input, so getOutput never indexes past the array.
        switchSlider.setMaximum(filterInputs.length-1);
        switchSlider.setPaintTicks(true);
        switchSlider.setBorder(BorderFactory.createTitledBorder("Input Select"));
        switchSlider.setValue(switchPos);

        guiWindow.add(switchSlider);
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
        return "Input "+i;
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
        //Returns the output of the currently selected input, or the internal
        //buffer if there is none.
        FloatImage inputBuffer = null;

        //first read the switch's state
        switchPos = switchSlider.getValue();

        //check the input corresponding to the current switch position
        if(filterInputs[switchPos] != null)
        {
            //got an input selected
            inputBuffer = filterInputs[switchPos].getOutput();
            //without an image from the input, we return the internalBuffer.
            if(inputBuffer == null)
                return internalBuffer;

            // The input's own image object is returned, with no copy made here.
            return inputBuffer;
        }
        
        // internalBuffer is never filled in this class, so it stays the minimal image made in
        // rebuildFromSave.
        return internalBuffer;
    }
}
