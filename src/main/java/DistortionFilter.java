import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JSlider;

//////////////////////////////////////////////////////////////////////
//Filter operation to distort an image using a displacement map
////////////////////////////////////////////////////////////////////// 
public class DistortionFilter extends EffectFilter{
	/**
	 * Rebuilt by rebuildFromSave after loading; only distortionLevel is saved, so the slider
	 * position survives through that field.
	 */
	private transient JSlider distortionSlider;
	private double distortionLevel; //current value of distortionSlider	
	
	public DistortionFilter(){
		//Set up the underlying EffectFilter class with the correct number of inputs and type of outputs
		filterInputs=new FilterLink[3];
		filterInputs[0]=null;
		filterInputs[1]=null;
		filterInputs[2]=null;
		dead=false;  //This filter is NOT dead on creation!
		filterName="Distortion Filter "+((int) (Math.random()*1000));	
		//Set the size of the filter box and starting location     
		guiWidth=100;
		guiHeight=100;
		guiX=150;
		guiY=150;	
		// Must be set before rebuildFromSave, which copies it into the slider position.
		distortionLevel =5.0;
		rebuildFromSave(); //Call this from here to avoid duplicated pieces of code
	}
	
	//This is called when the filter is about to be saved.  This is when we want to store all the current settings
	// into easy to get at locations so we can write it all to disk. 
	public void prepareForSave(){
		super.prepareForSave();
		//Pull critical settings out of the GUI and into data structures
		distortionLevel=distortionSlider.getValue()/10.0;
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
		distortionSlider=new JSlider(JSlider.HORIZONTAL);		
		distortionSlider.setMajorTickSpacing(10);
		distortionSlider.setMinorTickSpacing(5);
		// Slider runs from -500 to 500 and is divided by 10, so the level spans -50.0 to 50.0.
		distortionSlider.setMinimum(-5*100);
		distortionSlider.setMaximum(5*100);				
		distortionSlider.setPaintTicks(true);	
		distortionSlider.setBorder(BorderFactory.createTitledBorder("Distortion Level"));		
		// Level 5.0 becomes slider value 50, the inverse of the divide by 10 on read.
		distortionSlider.setValue((int) (distortionLevel*10));		
		guiWindow.add(distortionSlider);		
		guiWindow.setVisible(true);		
	}
	
	public String getName(){
		return filterName;
	}
	//Return a description of the named input (0 is the first input)
	public String getInputName(int inputNumber){
		switch(inputNumber){
			case 0: return "ImageIn"; 
			case 1: return "DistortionXIn";
			case 2: return "DistortionYIn";
		}
		return "UnknownInput";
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
		FloatImage theDistortionXImage;
		FloatImage theDistortionYImage;
		
		//Read the current distortion level from the slider
		distortionLevel=distortionSlider.getValue()/10.0;	
		
		//If this filter needs to be evaluated, re-evaluate it
		if(needsProcessing){
			// All three inputs are required; otherwise the previous buffer is returned unchanged.
			if(filterInputs[0]!=null && filterInputs[1]!=null && filterInputs[2]!=null){
				//Grab the output of the previous filter
				theInputImage=filterInputs[0].getOutput();
				theDistortionXImage=filterInputs[1].getOutput();
				theDistortionYImage=filterInputs[2].getOutput();
				
				if(theInputImage != null && theDistortionXImage !=null && theDistortionYImage != null){
					//Make sure the internal buffer is set up correctly:			
					int mWidth,mHeight;
					// Loops run only over the area covered by all three images, so map and source
					// indexing stay in range.
					mWidth=Math.min(theDistortionXImage.getWidth(),Math.min(theDistortionYImage.getWidth(),
						theInputImage.getWidth()));
					mHeight=Math.min(theDistortionXImage.getHeight(),Math.min(theDistortionYImage.getHeight(),
						theInputImage.getHeight()));
					if(mWidth !=internalBuffer.getWidth() || mHeight !=internalBuffer.getHeight()) 
					internalBuffer=
							new FloatImage(3,theInputImage.getWidth(),theInputImage.getHeight());
					
					// All images are read as three channels; each colour channel is displaced by
					// its own map channel.
					double[][] iData0=internalBuffer.getChannelData(0);
					double[][] iData1=internalBuffer.getChannelData(1);
					double[][] iData2=internalBuffer.getChannelData(2);			
					
					//Make local pointers for the input, output data		
					double[][] iData00=theInputImage.getChannelData(0);
					double[][] iData01=theInputImage.getChannelData(1);
					double[][] iData02=theInputImage.getChannelData(2);
					
					double[][] iDatax0=theDistortionXImage.getChannelData(0);
					double[][] iDatax1=theDistortionXImage.getChannelData(1);
					double[][] iDatax2=theDistortionXImage.getChannelData(2);	
					
					double[][] iDatay0=theDistortionYImage.getChannelData(0);
					double[][] iDatay1=theDistortionYImage.getChannelData(1);
					double[][] iDatay2=theDistortionYImage.getChannelData(2);	
					
					//Locals for the offsets of each point:
					int x0,x1,x2; //X-values
					int y0,y1,y2; //Y-values
										
					//Do the actual filter operation					
					for(int i=0;i<mWidth;i++){
	        			for(int j=0;j<mHeight;j++){
		        			// Offset is map value times level, truncated toward zero: 0.5 at level
		        			// 5.0 gives 2.5, so x0 = i+2.
		        			x0=i+(int) (iDatax0[i][j] * distortionLevel );
		        			x1=i+(int) (iDatax1[i][j] * distortionLevel );        			
		        			x2=i+(int) (iDatax2[i][j] * distortionLevel );
		        			y0=j+(int) (iDatay0[i][j] * distortionLevel );
		        			y1=j+(int) (iDatay1[i][j] * distortionLevel );        			
		        			y2=j+(int) (iDatay2[i][j] * distortionLevel );
		        			
		        			//Do some quick bounds checking to make sure we don't start looking outside
		        			//	the image.
		        			if(x0 >=mWidth || x0 <0) x0=0;
		        			if(x1 >=mWidth || x1 <0) x1=0;
		        			if(x2 >=mWidth || x2 <0) x2=0;
		        			if(y0 >=mHeight || y0 <0) y0=0;
		        			if(y1 >=mHeight || y1 <0) y1=0;
		        			if(y2 >=mHeight || y2 <0) y2=0;
		        			
		        			//Spew it all out into the destination image:
		        			iData0[i][j]=iData00[x0][y0];
		        			iData1[i][j]=iData01[x1][y1];
		        			iData2[i][j]=iData02[x2][y2];					
		        		}//End of for loop
	        		}//End of for loop	
				}//end of if images have CORRECT DATA in them
			}//end of if images have ALL DATA in them
			// Cleared even when inputs were missing, so nothing is recomputed until update() is
			// called again.
			needsProcessing=false; //Don't need more processing until another change occurs
		}//end of if we need processing
		
		//Spew back the output of the hard work we did up above!
		return (internalBuffer);
	}
}
