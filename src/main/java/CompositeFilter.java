/*
 * Blends two colour images pixel by pixel, using the red channel of a third image as a per-pixel
 * mix weight. The constructor sizes three input links and calls rebuildFromSave, which creates an
 * empty buffer, marks the filter dirty and opens its window. getOutput recomputes only while
 * needsProcessing is set and all three links exist, writing into internalBuffer and returning it;
 * otherwise it returns the last buffer unchanged.
 */
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

public class CompositeFilter extends EffectFilter {
	

	
	public CompositeFilter() {
		
		
		
        filterInputs = new FilterLink[3];		
        filterInputs[0] = null;  
        filterInputs[1] = null;  
        filterInputs[2] = null;  //this one's red channel determines the blend of A and B
        
        dead = false;        
        filterName = "Composite Filter "+((int)(1000*Math.random()));
        guiWidth=100;
        guiHeight=100;
        guiX = 200;
        guiY = 200;
        
        // rebuildFromSave builds the buffer and window from the GUI geometry fields, so it has to
        // run after they are set.
        rebuildFromSave();
        
	}
	
	public void rebuildFromSave() {
			
			internalBuffer = new FloatImage();
	        needsProcessing = true;
		   
			guiWindow = new JInternalFrame(filterName, true, true, true, true);
			guiWindow.setSize(guiWidth, guiHeight);
			guiWindow.setLocation(guiX,guiY);	        
	        guiWindow.add(new JLabel("Compositer"));
	        // Finish up
	        guiWindow.setVisible(true);			
	}	


	public String getName() {
		return filterName;
	}

	public String getInputName(int i) {
		switch(i) {
		case 0: return "Input A";
		case 1: return "Input B";
		case 2: return "Mask Input";
		default: return "Unknown Input";
		}
	}

	public String getOutputName(int i) {
		return "Output";
	}

	public int numOutputs() {
		return 1;
	}

	public FloatImage getOutput(int i) {
		if (needsProcessing) {
			// The flag is cleared only when every link is connected; with any link missing, the
			// work is tried again on the next call.
			if( (filterInputs[0] !=null) &&  (filterInputs[1] !=null) &&  (filterInputs[2] !=null) ) {
                FloatImage in0 = filterInputs[0].getOutput();
                FloatImage in1 = filterInputs[1].getOutput();
                FloatImage in2 = filterInputs[2].getOutput();

			      
                if( (in0 !=null) && (in1 !=null) && (in2 !=null) ) {
	                    // Resize if needed
                	int sx = Math.min(in2.getWidth(), Math.min(in0.getWidth(), in1.getWidth()));
                	// Output takes the smallest width and height of the three inputs, so every
                	// [x][y] read below stays inside all arrays; the buffer is reallocated only
                	// when that size changes.
                	int sy = Math.min(in2.getHeight(), Math.min(in0.getHeight(), in1.getHeight()));
	                
	                if (internalBuffer.getWidth() != sx || internalBuffer.getHeight() != sy)
	                    internalBuffer = new FloatImage(3, sx, sy);
	                
	                double[][] output_r = internalBuffer.getChannelData(0);
	                double[][] output_g = internalBuffer.getChannelData(1);
	                double[][] output_b = internalBuffer.getChannelData(2);
	                
	                double[][] inputA_r = in0.getChannelData(0);
	                double[][] inputA_g = in0.getChannelData(1);
	                double[][] inputA_b = in0.getChannelData(2);
                
	                double[][] inputB_r = in1.getChannelData(0);
	                double[][] inputB_g = in1.getChannelData(1);
	                double[][] inputB_b = in1.getChannelData(2);
	  
	                double[][] mask_r = in2.getChannelData(0);
	  
	                double weightA;
	                double weightB;
                
	               for (int x = 0; x < sx; x++) {
		                for (int y = 0; y < sy; y++) {
		               	 // A mask value of -1 gives weightA 0 (pure B), 0 gives 0.5 each, and 1
		               	 // gives weightA 1 (pure A); the two weights always sum to 1.
		               	 weightA = (mask_r[x][y] + 1.0)/2.0;
		               	 weightB = 1.0 - weightA;
		               	 output_r[x][y] = (weightA * inputA_r[x][y]) + (weightB * inputB_r[x][y]);
		               	 output_g[x][y] = (weightA * inputA_g[x][y]) + (weightB * inputB_g[x][y]);
		               	 output_b[x][y] = (weightA * inputA_b[x][y]) + (weightB * inputB_b[x][y]);
		                }
	               }
         
                }
				// Also reached when an input returns null, in which case the previous buffer is
				// kept and the blend is not retried.
				needsProcessing=false;
			}
		}
		
		return internalBuffer;
	}
}
