/*
 * Reduces an image to one number: the mean of its red, green and blue values over all pixels,
 * stored in the single pixel of a 1x1 one-channel buffer. getOutput recomputes only while
 * needsProcessing is set and an input link exists, then clears the flag and returns that buffer.
 */
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

public class ComputeAverageFilter  extends EffectFilter {
	public ComputeAverageFilter() {
        filterInputs = new FilterLink[1];		
        filterInputs[0] = null;   
        
        dead = false;        
        filterName = "Image Average "+((int)(1000*Math.random()));
        guiWidth=100;
        guiHeight=100;
        guiX = 200;
        guiY = 200;
        
        rebuildFromSave();
	}	

	public void rebuildFromSave() {
		// The 1x1 buffer is made here and never resized; getOutput only overwrites its [0][0]
		// value.
		internalBuffer = new FloatImage(1, 1, 1);
        needsProcessing = true;
	   
		guiWindow = new JInternalFrame(filterName, true, true, true, true);
		guiWindow.setSize(guiWidth, guiHeight);
		guiWindow.setLocation(guiX,guiY);	        
        guiWindow.add(new JLabel("Image Average"));
        // Finish up
        guiWindow.setVisible(true);			
	}
	
	public String getName() {
		return filterName;
	}

	public String getInputName(int i) {
		return "Image In";
	}

	public String getOutputName(int i) {
		return "DATA: Avg Brightness";
	}

	public int numOutputs() {
		return 1;
	}

	
	public FloatImage getOutput(int i) {
		if (needsProcessing) {
			if(filterInputs[0]!=null) {
				
                FloatImage inputV = filterInputs[0].getOutput();
                if(inputV !=null) {
                	
                	int cx = inputV.getWidth();
                	int cy = inputV.getHeight();
                	
                	double[][] input_r = inputV.getChannelData(0);
                	double[][] input_g = inputV.getChannelData(1);
                	double[][] input_b = inputV.getChannelData(2);
               	
                	double sum = 0.0;
                	

	                // Sum all three channels over the whole image
	                for(int x=0; x<cx; x++) {
	                    for(int y=0; y<cy; y++) {
	                    	sum = sum + input_r[x][y] + input_g[x][y] + input_b[x][y];
	                    }
	                }
	                
	                
	                // Dividing the grand sum by 3 and by the pixel count gives the per-channel
	                // mean: a 2x2 image whose values total 6.0 yields 6/3/4 = 0.5. A zero-sized
	                // input gives NaN.
	                internalBuffer.getChannelData(0)[0][0] = sum/3.0/(cx*cy);
                }
				needsProcessing=false;
			}
		}
		
		return internalBuffer;
	}	
}
