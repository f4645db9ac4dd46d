import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Filter with three inputs: two point images at 0 and 1, and an alignment image at 2. It draws a
 * grid for a tilted plane over the alignment image, maps both input points into plane coordinates,
 * and stores them in internalBuffer.
 */
public class PlaneFilter extends EffectFilter implements ChangeListener {
	
	//Near plane distance of the image plane
	protected static final double F=0.1;
	/**
	 * DIVISIONS/2 lines lie on each side of the origin, DIVISION_SIZE plane units apart. With 10
	 * and 5.0 the grid spans -25 to 25.
	 */
	protected static final int DIVISIONS=10;
	protected static final double DIVISION_SIZE=5.0;
	
	protected FloatImage planeImage;
	protected FloatImage combinationImage;
	
	protected transient FloatImageScreen theScreen;
	
	protected transient JSlider slopeSlider;
	protected transient JSlider depthSlider;
	
	protected double slopeVal;
	protected double depthVal;
	
	protected transient ImagePlane imgTrans;
	
	protected transient JLabel p1Info;
	protected transient JLabel p2Info;
	
	protected double p1x;
	protected double p1y;
	protected double p2x;
	protected double p2y;
	
	public PlaneFilter(){
		filterInputs=new FilterLink[3];
		filterInputs[0]=null;
		filterInputs[1]=null;
		filterInputs[2]=null;
		dead=false;
		
		filterName="Plane Filter "+(int)(Math.random()*1000);
		
		guiWidth=100;
		guiHeight=100;
		guiX=150;
		guiY=150;
		planeImage=null;
		combinationImage=null;
		slopeVal=0.0;
		depthVal=10.0;
		
		p1x=0;
		p1y=0;
		p2x=0;
		p2y=0;
		
		// Must run last, because it reads filterName, the GUI geometry and planeImage set above.
		rebuildFromSave();
	}
	
	public void stateChanged(ChangeEvent e){
		redrawGrid();
	}
	
	public void rebuildFromSave(){
		//Make the image/buffer
		internalBuffer=new FloatImage(3,2,2);
		needsProcessing=true;
		
		//Make the GUI (estimates for size mainly)
		guiWindow=new JInternalFrame(filterName,true,true,true,true);
		guiWindow.setSize(guiWidth,guiHeight);
		guiWindow.setLocation(guiX,guiY);
		
		JPanel mainPanel=new JPanel();
		
		//Build the sliders
		slopeSlider=new JSlider(JSlider.HORIZONTAL);
		slopeSlider.setMajorTickSpacing(200);
		slopeSlider.setMinorTickSpacing(100);
		slopeSlider.setMinimum(-2000);
		slopeSlider.setMaximum(2000);
		slopeSlider.setPaintTicks(true);
		slopeSlider.setBorder(BorderFactory.createTitledBorder("Slope"));
		// Set from the saved slope (tenths of a degree) before the listener reads it back
		slopeSlider.setValue((int)Math.round(slopeVal*10.0));
		slopeSlider.addChangeListener(this);
		
		depthSlider=new JSlider(JSlider.HORIZONTAL);
		depthSlider.setMajorTickSpacing(200);
		depthSlider.setMinorTickSpacing(100);
		depthSlider.setMinimum(0);
		depthSlider.setMaximum(2000);
		depthSlider.setPaintTicks(true);
		depthSlider.setBorder(BorderFactory.createTitledBorder("Depth"));
		depthSlider.setValue((int)Math.round(depthVal*100.0));
		depthSlider.addChangeListener(this);
		
		System.out.println("Got this far1!");
		
		System.out.println("Got this far2!");
		
		theScreen=new FloatImageScreen();
		theScreen.setPreferredSize(new Dimension(320,240));
		
		System.out.println("Got this far3!");
		
		//Info labels
		p1Info=new JLabel("P1: (-1,-1)");
		p2Info=new JLabel("P2: (-1,-1)");
		
		//Add stuff to the main panel
		mainPanel.add(theScreen);
		mainPanel.add(slopeSlider);
		mainPanel.add(depthSlider);
		mainPanel.add(p1Info);
		mainPanel.add(p2Info);
		
		System.out.println("Got this far4!");
		
		guiWindow.add(mainPanel);
		
		System.out.println("Got this far5!");
		
		//Set some defaults and show the GUI window
		if(planeImage!=null) theScreen.imgUpdate(planeImage);
		else theScreen.imgUpdate(internalBuffer);
		
		guiWindow.setVisible(true);
		
		System.out.println("About to build grid...");
		
		redrawGrid();
		
		System.out.println("Done building grid...");
	}
	
	protected void setLabels(double p1x, double p1y, double p2x, double p2y){
		p1Info.setText("P1: ("+p1x+", "+p1y+")");
		p2Info.setText("P2: ("+p2x+", "+p2y+")");
	}
	
	protected void writeSliders(){
		// Slider units, so after readSliders this is depth 1.0 and slope 0 degrees.
		depthSlider.setValue(100);
		slopeSlider.setValue(0);
	}
	
	protected void readSliders(){
		// Depth is in hundredths, so 0..2000 gives 0.0..20.0. Slope is in tenths of a degree, so
		// -2000..2000 gives -200..200 degrees.
		depthVal=depthSlider.getValue()/100.0;
		slopeVal=slopeSlider.getValue()/10.0;
	}
	
	public void redrawGrid(){
		// Cleared first so that an early return leaves no stale transform. getOutput then skips
		// the point mapping.
		imgTrans=null;
		
		FloatImage inputImg=null;
		FTriple pos,targ,right,up;
												
		if(filterInputs[2]==null) return;
		inputImg=filterInputs[2].getOutput();
		if(inputImg==null) return;
		
		//If we get here then we've got a valid image to make the grid in
		readSliders();
		
		//Make the coordinate frame for the plane
		pos=new FTriple(0,0,-depthVal);
		// Degrees to radians. Slope 0 gives targ (0,0,1); slope 90 gives (0,1,0).
		double slopeDT=slopeVal/180.0*Math.PI;
		targ=new FTriple(0,Math.sin(slopeDT),Math.cos(slopeDT));
		right=new FTriple(1,0,0);
		// up is perpendicular to both targ and right.
		up=targ.crossProduct(right).norm();
		
		//Check some stuff
		double aspect=((double)inputImg.getWidth())/((double)inputImg.getHeight());
		// One plane unit per image height. A 320x240 input gives aspect 1.333 and 240 pixels per
		// unit.
		double pixelsPerUnit=inputImg.getHeight();
		
		imgTrans=new ImagePlane(pos,targ,right,up,F,aspect,pixelsPerUnit);
		
		//If we've passed this point we are ready to draw, we start with the plane mask
		if(planeImage==null || (!planeImage.copyFrom(inputImg)))
			planeImage=inputImg.duplicate();
		// Only the grid lines drawn below are left nonzero, since getOutput treats mask values
		// above 0.9 as grid.
		planeImage.zeroOut();
		
		//Draw a bunch of lines
		int sideDivs=DIVISIONS/2;
		double minDist=-sideDivs*DIVISION_SIZE; //In uv space
		double maxDist=sideDivs*DIVISION_SIZE;
		
		double loU=minDist;
		double hiU=maxDist;
		
		double imgCtrY=inputImg.getHeight()/2.0;
		double imgCtrX=inputImg.getWidth()/2.0;
		
		// i runs from -sideDivs to sideDivs-1, so 10 lines are drawn each way and the line at +25
		// is not.
		for(int i=-sideDivs;i<sideDivs;i++){
			//Get the world coordinates
			
			//Vertical (for horizontal it'd be (minDist, ithLine, 0) )
			FTriple pLPntW=new FTriple(i*DIVISION_SIZE,loU,0);
			FTriple pHPntW=new FTriple(i*DIVISION_SIZE,hiU,0);
			
			//Convert into image coordinates
			pLPntW=imgTrans.UVtoXY(pLPntW);
			pHPntW=imgTrans.UVtoXY(pHPntW);
			
			//Convert into screen coordinates
			if(pLPntW!=null && pHPntW!=null){
				double scrX1=pLPntW.val[0]+imgCtrX;
				// Image rows grow downward while plane y grows upward, so y is negated and shifted
				// by the centre. In a 240-high image, y=20 lands on row 100.
				double scrY1=-pLPntW.val[1]+imgCtrY;
				double scrX2=pHPntW.val[0]+imgCtrX;
				double scrY2=-pHPntW.val[1]+imgCtrY;
			
				//Draw the line on the output
				OUtil.drawLine(planeImage,(int)scrX1,(int)scrX2,(int)scrY1,(int)scrY2,1.0);
			}
			
			//Horizontal line
			FTriple pLPntH=new FTriple(minDist,i*DIVISION_SIZE,0);
			FTriple pHPntH=new FTriple(maxDist,i*DIVISION_SIZE,0);
			
			pLPntH=imgTrans.UVtoXY(pLPntH);
			pHPntH=imgTrans.UVtoXY(pHPntH);
			
			if(pLPntH!=null && pHPntH!=null){
				double scrX1=pLPntH.val[0]+imgCtrX;
				double scrY1=-pLPntH.val[1]+imgCtrY;
				double scrX2=pHPntH.val[0]+imgCtrX;
				double scrY2=-pHPntH.val[1]+imgCtrY;
			
				OUtil.drawLine(planeImage,(int)scrX1,(int)scrX2,(int)scrY1,(int)scrY2,1.0);
			}
			else{
				System.out.println("Double null!");
			}
		}
		
	}
	
	/**
	 * Keeps window geometry so rebuildFromSave reopens the window where it was.
	 */
	public void prepareForSave(){
		guiWidth=guiWindow.getWidth();
		guiHeight=guiWindow.getHeight();
		guiX=guiWindow.getX();
		guiY=guiWindow.getY();
	}
	
	public String getOutputName(int i){
		return "DATA:Points Out";
	}
	
	public String getInputName(int i){
		if(i==0) return "DATA:Point1 In";
		if(i==1) return "DATA:Point2 In";
		return "Alignment Image In";
	}
	
	public int numOutputs(){
		return 1;
	}
	
	/**
	 * Only flags the work; the computation happens lazily in getOutput.
	 */
	public void update(long ms){
		needsProcessing=true;
	}
	
	/**
	 * Draws two 20-pixel strokes centred on the point.
	 */
	public void drawCross(double x, double y, FloatImage dest){
		OUtil.drawLine(dest,(int)x-10,(int)x+10,(int)y,(int)y,1.0);
		OUtil.drawLine(dest,(int)x,(int)x,(int)y-10,(int)y+10,1.0);
	}
	
	/**
	 * Always returns internalBuffer, whatever outNum is.
	 */
	public FloatImage getOutput(int outNum){
		FloatImage inputImg;
	
		if(needsProcessing){
			//If we have a grid in place, grab an image from it
			if(filterInputs[2]!=null){
				inputImg=filterInputs[2].getOutput();
				if(inputImg!=null && planeImage!=null){
					// An alignment image of a new size needs its own grid and transform
					if(inputImg.getWidth()!=planeImage.getWidth() || inputImg.getHeight()!=planeImage.getHeight())
						redrawGrid();
					double imgCtrY=inputImg.getHeight()/2.0;
					double imgCtrX=inputImg.getWidth()/2.0;
					
					//Output image basics, make on null or change w/h
					if(combinationImage==null || (!combinationImage.copyFrom(inputImg)))
						combinationImage=inputImg.duplicate();
					
					//Mask on
					for(int nC=0;nC<3;nC++){
						double[][] maskData=planeImage.getChannelData(nC);
						double[][] outData=combinationImage.getChannelData(nC);
						for(int mX=0;mX<planeImage.getWidth();mX++){
							for(int mY=0;mY<planeImage.getHeight();mY++){
								// Grid pixels, drawn at 1.0, turn white in all three channels.
								if(maskData[mX][mY]>0.9){
									outData[mX][mY]=1.0;
								}
							}
						}
					}
					
					//Get the stuff to draw on the image
					if(filterInputs[0]!=null && filterInputs[1]!=null){
						inputImg=filterInputs[0].getOutput();
						FloatImage inputImg2=filterInputs[1].getOutput();
						if(inputImg!=null && inputImg2!=null){
							//Set the variables
							double[][] inCoords=inputImg.getChannelData(0);
							double[][] inCoords2=inputImg2.getChannelData(0);		
							// Point inputs carry x at [0][0] and y at [1][0] of channel 0, in
							// pixels.
							p1x=inCoords[0][0];
							p2x=inCoords2[0][0];
							p1y=inCoords[1][0];
							p2y=inCoords2[1][0];
							
							//Draw a cross for each one (and do the cool transformation to world coordinates)
							FTriple p1Pnt=new FTriple(p1x-imgCtrX,-p1y+imgCtrY,0);
							FTriple p2Pnt=new FTriple(p2x-imgCtrX,-p2y+imgCtrY,0);
							
							// Without a transform, the labels and buffer keep their previous
							// values, but the crosses are still drawn.
							if(imgTrans!=null){
								p1Pnt=imgTrans.XYtoUV(p1Pnt);
								p2Pnt=imgTrans.XYtoUV(p2Pnt);
								
								//Our point should be set
								if(p1Pnt!=null && p2Pnt!=null){
									setLabels(p1Pnt.val[0],p1Pnt.val[1],p2Pnt.val[0],p2Pnt.val[1]);
									
									//Remember to set the actual point data
									double[][] buf1=internalBuffer.getChannelData(0);
									buf1[0][0]=p1Pnt.val[0];
									buf1[1][0]=p1Pnt.val[1];
									buf1[0][1]=p2Pnt.val[0];
									buf1[1][1]=p2Pnt.val[1];
								}
							}
							
							drawCross(p1x,p1y,combinationImage);
							drawCross(p2x,p2y,combinationImage);
						}
					}
					
					theScreen.imgUpdate(combinationImage);
				}
				
				// Cleared whenever the alignment input is linked, even if its image or the mask
				// was null.
				needsProcessing=false;
			}//else no grid in place, nothing to process yet
		}
		
		return internalBuffer;
	}
}
