import java.util.ArrayList;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;

//////////////////////////////////////////////////////////////////////
//Filter operation to locate the largest region of a perticular hue
////////////////////////////////////////////////////////////////////// 
public class DotLocatorFilter extends EffectFilter{
	
	public DotLocatorFilter(){
		//Set up the underlying EffectFilter class with the correct number of inputs and type of outputs
		filterInputs=new FilterLink[1];
		filterInputs[0]=null;
		dead=false;  //This filter is NOT dead on creation!
		filterName="Dot Locator "+((int) (Math.random()*1000));	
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
		internalBuffer=new FloatImage(3,2,1); //Holds a single X/Y coordinate pair
		needsProcessing=true; //We need to run the processing later on since all our inputs are blank at this point...
		//Make the GUI elements as needed
		guiWindow=new JInternalFrame(filterName,true,true,true,true);
		guiWindow.setSize(guiWidth,guiHeight);
		guiWindow.setLocation(guiX,guiY);		
		//Put additional GUI elements into the window as required		
		guiWindow.add(new JLabel("Dot Locator"));
		guiWindow.setVisible(true);		
	}
	
	public String getName(){
		return filterName;
	}
	//Return a description of the named input (0 is the first input)
	public String getInputName(int inputNumber){
		return "SegmentedColorIn"; 		
	}	
	//Return a description of the named output (0 is the first output)
	public String getOutputName(int outputNumber){
		return "DATA: Pixel Coordinate Out";
	}	
	public int numOutputs(){
		return 1;
	}	
	
	//Get the named output from this filter (assuming it has multiple outputs)
	public FloatImage getOutput(int outputNumber){		
		FloatImage theInputImage;
		// -1000 marks "no dot found" for consumers of this output.
		double maxXCoord=-1000;
		double maxYCoord=-1000;
		
		//If this filter needs to be evaluated, re-evaluate it
		if(needsProcessing){
			if(filterInputs[0]!=null){
				//Grab the output of the previous filter
				theInputImage=filterInputs[0].getOutput();
				// A null input leaves the coordinates from the last successful run in the buffer.
				if (theInputImage!=null){
					OUtil.EdgeField theEdgeField=new OUtil.EdgeField();
	                theEdgeField.makeEdgeField(theInputImage);
				    ArrayList theContours=theEdgeField.getOutlines();
				    // This early return skips clearing needsProcessing, so the next call searches
				    // again.
				    if (theContours.size()==0){
				    	//We don't have any edges at all... send invalid coordinates out.
				    	maxXCoord=-1000;
						maxYCoord=-1000;
						double[][]outputData=internalBuffer.getChannelData(0);
						
						//Give back the invalid coordinates:			
			            outputData[0][0]=maxXCoord;
			            outputData[1][0]=maxYCoord;
			            
			            return internalBuffer;
				    }				    
				    
				    OUtil.Contour maxContour=null;
				    							
					//Find the contour with the most points on its path
					for(int cIter=0;cIter<theContours.size();cIter++){					
       	   				OUtil.Contour evalContour=(OUtil.Contour)theContours.get(cIter);									
       	   				
       	   				// Strict comparison keeps the first contour when several have the same
       	   				// length.
       	   				if (maxContour==null || evalContour.path.size()>maxContour.path.size()){
       	   					maxContour=evalContour;
       	   				}
       	   			}
					//So we've found the Object, now average the points along its edge
					double centerX=0;
					double centerY=0;
					OUtil.Point currentPoint=null;
					// The centre is the mean of edge points, not of the enclosed area; an empty
					// path gives 0/0, which is NaN.
					for(int pIter=0;pIter<maxContour.path.size();pIter++){
						//For each pixel in this path...
						currentPoint=maxContour.path.get(pIter);
	       	   			centerX=centerX+currentPoint.x;	       	   			
	       	   			centerY=centerY+currentPoint.y;
					}
					
					//Divide by the number of points on the edge to get the average value
					centerX=centerX/(maxContour.path.size());
					centerY=centerY/(maxContour.path.size());
										
					double[][]outputData=internalBuffer.getChannelData(0);
					
					//Give back the pixel coordinates of the center:			
		            outputData[0][0]=centerX;
		            outputData[1][0]=centerY;
				}//end of if images have ALL DATA in them
			}//end of if images have ALL DATA in them
			needsProcessing=false; //Don't need more processing until another change occurs
		}//end of if we need processing
		
		//Spew back the output of the hard work we did up above!
		return (internalBuffer);
	}
}
