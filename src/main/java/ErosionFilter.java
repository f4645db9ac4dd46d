import javax.swing.JInternalFrame;
import javax.swing.JLabel;

//////////////////////////////////////////////////////////////////////
//Filter that erodes the image, preserving all one color regions
////////////////////////////////////////////////////////////////////// 
public class ErosionFilter extends EffectFilter{
	
	public ErosionFilter(){
		//Set up the underlying EffectFilter class with the correct number of inputs and type of outputs
		filterInputs=new FilterLink[1];
		filterInputs[0]=null;
		dead=false;  //This filter is NOT dead on creation!
		filterName="Erosion "+((int) (Math.random()*1000));	
		//Set the size of the filter box and starting location     
		guiWidth=100;
		guiHeight=100;
		guiX=200;
		guiY=200;	
		rebuildFromSave(); //Call this from here to avoid duplicated pieces of code
	}
	
	//This is called to restore all the data structures and the filter interface from a saved value
	//This method must do everything to set the filter up except provide the links between filters		
	public void rebuildFromSave(){		
		//Make all the filter data structures
		internalBuffer=new FloatImage(); //This will be automatically re-sized, later on...!
		needsProcessing=true; //We need to run the processing later on since all our inputs are blank at this point...
		//Make the GUI elements as needed
		guiWindow=new JInternalFrame(filterName,true,true,true,true);
		guiWindow.setSize(guiWidth,guiHeight);
		guiWindow.setLocation(guiX,guiY);		
		//Put additional GUI elements into the window as required		
		guiWindow.add(new JLabel("Erosion"));
		guiWindow.setVisible(true);		
	}
	
	public String getName(){
		return filterName;
	}
	//Return a description of the named input (0 is the first input)
	public String getInputName(int inputNumber){
		return "Input"; 		
	}	
	//Return a description of the named output (0 is the first output)
	public String getOutputName(int outputNumber){
		return "Output";
	}	
	public int numOutputs(){
		return 1;
	}	
	
	//Get the named output from this filter (assuming it has multiple outputs)
	public FloatImage getOutput(int outputNumber){		
		FloatImage theInputImage;
		
		//If this filter needs to be evaluated, re-evaluate it
		if(needsProcessing){
			if(filterInputs[0]!=null){
				//Grab the output of the previous filter
				theInputImage=filterInputs[0].getOutput();
				if (theInputImage!=null){
					//Make sure the internal buffer is set up correctly:										
					if(theInputImage.getWidth() != internalBuffer.getWidth() || 
							theInputImage.getHeight() != internalBuffer.getHeight()){
						// Reallocated only when the size changes; otherwise cells not written
						// below keep their earlier values.
						internalBuffer=new FloatImage(3,theInputImage.getWidth(),theInputImage.getHeight());
					}		
					//Make local pointers for the output data		
					int mWidth=internalBuffer.getWidth();
					int mHeight=internalBuffer.getHeight();
					double[][] iData0=internalBuffer.getChannelData(0);			
					double[][] iData1=internalBuffer.getChannelData(1);
					double[][] iData2=internalBuffer.getChannelData(2);		
					//Make a local pointer for the single input
					double[][] iData00=theInputImage.getChannelData(0);
					
					
					//Do the actual filter operation - excluding a 1 pixel border around each edge
					for(int i=1;i<mWidth-1;i++){
	        			for(int j=1;j<mHeight-1;j++){
	        				//If the pixel and its 4 neighbours are all WHITE in color...	
	        				if((iData00[i][j]>.9)&&(iData00[i+1][j]>.9)&&
	        				(iData00[i-1][j]>.9)&&(iData00[i][j+1]>.9)&&(iData00[i][j-1]>.9)){
	        					// A pixel stays white only if it and all four neighbours are
	        					// white, so white regions shrink by one pixel per pass.
	        					iData0[i][j]=1;			
		        				iData1[i][j]=1;
		        				iData2[i][j]=1;
	        				//If any of those points was black in color...	
	        				}else{
	        					iData0[i][j]=-1;			
		        				iData1[i][j]=-1;
		        				iData2[i][j]=-1;
        					}
        				}//end of inner for loop
        			}//end of outer for loop
        		}//end of if we have data to process
			}
			// Cleared even without an input, so no retry happens until update() is called.
			needsProcessing=false; //Don't need more processing until another change occurs
		}//end of if we need processing
		
		//Spew back the output of the hard work we did up above!
		return (internalBuffer);
	}
}
