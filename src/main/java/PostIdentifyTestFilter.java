/*
 * Draws a debug view of post detection. When both inputs are linked and processing is pending,
 * getOutput copies three intensity channels into a three-channel buffer of the same size, then
 * passes the segmented image, the intensity image and that buffer to PostIdentifyUtils.findPosts,
 * which draws onto the buffer.
 */
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

public class PostIdentifyTestFilter extends EffectFilter{
	public PostIdentifyTestFilter(){
		filterInputs=new FilterLink[2];
		filterInputs[0]=null;
		filterInputs[1]=null;
		dead=false;
		
		filterName="Post Identify Test "+(int)(Math.random()*1000);
		
		guiWidth=100;
		guiHeight=100;
		guiX=200;
		guiY=200;
		
		rebuildFromSave();
	}
	
	public void rebuildFromSave(){
		// Placeholder only; getOutput replaces it once the intensity image's width or height
		// differs.
		internalBuffer=new FloatImage();
		needsProcessing=true;
		
		guiWindow=new JInternalFrame(filterName,true,true,true,true);
		guiWindow.setSize(guiWidth,guiHeight);
		guiWindow.setLocation(guiX,guiY);
		guiWindow.add(new JLabel("Post Identify Test"));
		guiWindow.setVisible(true);
	}
	
	public String getName(){
		return filterName;
	}
	
	public String getInputName(int nInputNum){
		if(nInputNum==0) return "SegmentedColorIn";
		return "IntensityIn";
	}
	
	public String getOutputName(int nOutputNum){
		return "Output";
	}
	
	public int numOutputs(){
		return 1;
	}
	
	public FloatImage getOutput(int whichOutput){
		FloatImage inputImage1,inputImage2;
		if(needsProcessing && filterInputs[0]!=null && filterInputs[1]!=null){
			//Get color image
			inputImage1=filterInputs[0].getOutput();
			
			//Get intensity image
			inputImage2=filterInputs[1].getOutput();
			
			if(inputImage1!=null && inputImage2!=null){
				// Reallocating only on a size change lets frames of a fixed size reuse one buffer.
				if(internalBuffer.getWidth()!=inputImage2.getWidth() || internalBuffer.getHeight()!=inputImage2.getHeight()){
					internalBuffer=new FloatImage(3,inputImage2.getWidth(),inputImage2.getHeight());
				}
				
				//Toss in grayscale
				for(int nC=0;nC<3;nC++){
					// Three channels are read, so the intensity input must carry at least three.
					double[][] inData=inputImage2.getChannelData(nC);
					double[][] outData=internalBuffer.getChannelData(nC);
					
					for(int y=0;y<inputImage2.getHeight();y++){
						for(int x=0;x<inputImage2.getWidth();x++){
							outData[x][y]=inData[x][y];
						}
					}
				}
				
				//Callout to PostIdentifyUtils.findPosts()
				PostIdentifyUtils.findPosts(inputImage1,inputImage2,internalBuffer);
			}
			
			// This is cleared even when an input returned null, so nothing is recomputed until
			// needsProcessing is set true again.
			needsProcessing=false;
		}
		return internalBuffer;
	}
}
