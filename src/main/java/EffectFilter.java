import java.io.Serializable;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;

//////////////////////////////////////////////////////////////////////
//EffectFilter is a class to allow for the evaluation of the complex functions
//	that we need to make the interface do their jobs!  This class also has a reference to the
//	Java interface elements needed for the user to setup, save, and load parameters about this filter.
////////////////////////////////////////////////////////////////////// 
public class EffectFilter implements Serializable{
	
	//Because the internal bits of data are moved to subclasses, this class must be designed so that it can do it best to 
	//  move data in a generic sort of way.
	protected FilterLink[] filterInputs=new FilterLink[1];
	protected boolean dead;
	
	/**
	 * Transient, so after loading, rebuildFromSave must recreate the window and buffer.
	 */
	protected transient JInternalFrame guiWindow;  //Each filter has it's own Java internal window...
	protected String filterName;
		
	//This is where the filter stores it's data, it is a FloatImage and can be changed at any time.
	protected transient FloatImage internalBuffer;  //Holds the results of filters so things can be quickly re-used if they don't change
	
	//These hold the basic information required to load & re-set up all of the Java interface bits
	protected int guiWidth,guiHeight,guiX,guiY;
	
	/**
	 * Set by update() and rebuildFromSave, cleared by getOutput; while false, the cached buffer is
	 * returned as is.
	 */
	protected boolean needsProcessing;

	public EffectFilter(){
		//Set up the underlying EffectFilter class with the correct number of inputs and type of outputs
		filterInputs[0]=null;
		dead=false;  //This filter is NOT dead on creation!
		filterName="Base Filter "+((int) (Math.random()*1000));	
		//Set the size of the filter box and starting location     
		guiWidth=100;
		guiHeight=100;
		guiX=50;
		guiY=50;
		//Make all the filter data structures
		needsProcessing=true;
		internalBuffer=new FloatImage();		
		//Make the GUI elements as needed
		guiWindow=new JInternalFrame(filterName,true,true,true,true);
		guiWindow.setSize(guiWidth,guiHeight);
		guiWindow.setLocation(guiX,guiY);
		//Put additional GUI elements into the window as required
		guiWindow.add(new JLabel("Default Filter: No Options"));
		guiWindow.setVisible(true);
	}
	
	//EffectFilter has to make all of it's links available to the caller directly
	public FilterLink[] getInputs(){
		// Returns the array itself, so writes by callers change this filter's inputs.
		return (filterInputs);
	}
	
	//This is called to restore all the data structures and the filter interface from a saved value
	//This method must do everything to set the filter up except provide the links between filters		
	public void rebuildFromSave(){
		//Make all the filter data structures
		internalBuffer=new FloatImage();
		needsProcessing=true;
		//Make the GUI elements as needed
		guiWindow=new JInternalFrame(filterName,true,true,true,true);
		guiWindow.setSize(guiWidth,guiHeight);
		guiWindow.setLocation(guiX,guiY);
		//Put additional GUI elements into the window as required
		guiWindow.add(new JLabel("Default Filter: No Options"));
		guiWindow.setVisible(true);
	}
	
	//This is called when the filter is about to be saved.  This is when we want to store all the current settings
	// into easy to get at locations so we can write it all to disk.
	public void prepareForSave(){
		//Pull the x-position, y-position, width, and height information out of the GUI
		guiWidth=guiWindow.getWidth();
		guiHeight=guiWindow.getHeight();
		guiX=guiWindow.getX();
		guiY=guiWindow.getY();
	}		
		
	public void setName(String name){
		//Change all references to this filter's name.
		filterName=name;
		guiWindow.setTitle(filterName);
	}
	
	public String getName(){
		return filterName;
	}
	//Return a description of the named input (0 is the first input)
	public String getInputName(int inputNumber){
		return "InputName";
	}	
	//Return a description of the named output (0 is the first output)
	public String getOutputName(int outputNumber){
		return "OutputName";
	}	
	
	public int numInputs(){
		// A null input array counts as zero inputs.
		if(filterInputs !=null){
			return filterInputs.length;
		}else{
			return(0);
		}
	}
	public int numOutputs(){		
		return 1;
	}
	
	public void update(long sTime){
		// Only marks the filter dirty; the work is deferred to the next getOutput.
		needsProcessing=true;
	}
	
	public boolean isDead(){
		return(dead);
	}
	
	public int setInput(int inputNum,FilterLink theLink){
		if(filterInputs!=null){
			// Returns 0 on success and -1 for an out-of-range index or no input array; a null link
			// disconnects the input.
			if(inputNum>=0 && inputNum<filterInputs.length){
				filterInputs[inputNum]=theLink;
				return 0;
			}else{
				return -1;
			}
		}else{
			return -1;
		}
	}
	
	//Get the named output from this filter (assuming it has multiple outputs)
	public FloatImage getOutput(int outputNumber){	
		//If this filter needs to be evaluated, re-evaluate it
		if(needsProcessing){
			//Give them random data so we can make sure it is working correctly!
			double[][] iData0=internalBuffer.getChannelData(0);			
			double[][] iData1=internalBuffer.getChannelData(1);
			double[][] iData2=internalBuffer.getChannelData(2);
			int mWidth=internalBuffer.getWidth();
			int mHeight=internalBuffer.getHeight();
			for(int i=0;i<mWidth;i++){
	        	for(int j=0;j<mHeight;j++){
	        		// Fills with random values in [-1, 1).
	        		iData0[i][j]= Math.random()*2-1;
	        		iData1[i][j]= Math.random()*2-1;
	        		iData2[i][j]= Math.random()*2-1;	        		
	        	}
			}
			
			needsProcessing=false;
		}
		//Spew back the output of the hard work we did up above!
		return (internalBuffer);
	}
	
	//Returns a reference to it's own GUI interface window
	public JInternalFrame getWindow(){
		return guiWindow;
	}

}
