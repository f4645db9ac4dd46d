import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JSlider;

/**
 * Outputs its input delayed by the slider's number of updates, using a ring of frames.
 */
public class DelayFilter extends EffectFilter {
    private transient JSlider delaySlider;
    
    private int delayAmount;
    
    private FloatImage dbuffer[];
    private int inHead; // where you write
    private int outHead; // where you read

    
	public DelayFilter() {
        filterInputs = new FilterLink[1];		
        filterInputs[0] = null;   

        
        dead = false;        
        filterName = "Delay Filter "+((int)(1000*Math.random()));
        guiWidth=100;
        guiHeight=100;
        guiX = 150;
        guiY = 150;
        
        // There are 15 slots and the delay is 1..14, so the write slot never equals the read slot.
        dbuffer = new FloatImage[15];
        for (int i = 0; i < dbuffer.length; i++) {
        	dbuffer[i]= new FloatImage();
        }
        
        delayAmount = 6;
        
        //set our head positions for the input and output frames
        inHead = 0;
        // Writes go delay slots ahead of reads. With delay 6 and outHead 3, inHead is 9, and
        // outHead reaches 9 six updates later.
        outHead = (inHead+delayAmount)% dbuffer.length;

        
        rebuildFromSave();
        
	}
	
    public void prepareForSave() {
        super.prepareForSave(); // Pick up everything the Superclass does
        // The slider value is saved so rebuildFromSave restores it.
        delayAmount = delaySlider.getValue();
    }	
	
	public void rebuildFromSave() {		
		internalBuffer = new FloatImage();
        needsProcessing = true;
		

        guiWindow = new JInternalFrame(filterName, true, true, true, true);
        // Set the window size
        guiWindow.setSize(guiWidth, guiHeight);
        // Put the window in place
        guiWindow.setLocation(guiX,guiY);
 
        delaySlider = new JSlider(JSlider.HORIZONTAL);	  

        delaySlider.setMajorTickSpacing(2);
        delaySlider.setMinorTickSpacing(1);
        delaySlider.setMaximum(14);
        delaySlider.setMinimum(1);
        delaySlider.setPaintTicks(true);
        delaySlider.setBorder(BorderFactory.createTitledBorder("Delay Amount"));
        delaySlider.setValue(delayAmount);
        guiWindow.add(delaySlider);
        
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


	public void update(long elapsedTime) {
		//everytime we update, we take what's in the input, and store it into the input frame
		// and we set the new output head
		//modulo to give us a circular queue
		outHead = (outHead + 1)%dbuffer.length;	
		// This uses the live slider value, so a change moves the write slot at once. Slots in
		// between keep older frames.
		inHead = (outHead+delaySlider.getValue())% dbuffer.length;
		// Heads advance even without input, so the output keeps cycling through stored frames.
		if (filterInputs[0] ==null)
			return;
		FloatImage inputV = filterInputs[0].getOutput();
		if (inputV ==null)
			return;
		int xsize = inputV.getWidth();
		int ysize = inputV.getHeight();
		// Slots start as empty FloatImages and are reallocated whenever the input size differs.
		if (dbuffer[inHead].getWidth() != xsize || dbuffer[inHead].getHeight() != ysize) {
			dbuffer[inHead] = new FloatImage(3,xsize,ysize);
		}
				//copy over the input to the appropriate inhead
		double input_r[][] = inputV.getChannelData(0);
		double input_g[][] = inputV.getChannelData(1);
		double input_b[][] = inputV.getChannelData(2);
		double output_r[][] = dbuffer[inHead].getChannelData(0);
		double output_g[][] = dbuffer[inHead].getChannelData(1);
		double output_b[][] = dbuffer[inHead].getChannelData(2);
		for (int x = 0; x < xsize; x++) {
			for (int y = 0; y < ysize; y++) {
				output_r[x][y] = input_r[x][y];
				output_g[x][y] = input_g[x][y];
				output_b[x][y] = input_b[x][y];
			}
		}
		

	}

	public FloatImage getOutput(int i) {
		// Returns the read slot whatever i is. The slot is an empty FloatImage until something is
		// written there.
		return dbuffer[outHead];
	}	
	
	
}
