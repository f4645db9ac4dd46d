import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;

//////////////////////////////////////////////////////////////////////
//Robot that reads its pose from the filter input and runs the drawing routine
////////////////////////////////////////////////////////////////////// 
public class DrawRobot implements GenericRobot{
	long lastTime;
	Draw drawer = new Draw();
	Thread drawThread;
	
	protected JFrame theFrame;    
	
	protected static final double CONST_ADD=5.0,MULTIPLIER=40;
	
	public void update(long sTime, FilterLink filters[]){
		//Time delta for prediction purposes
		long modTime=System.currentTimeMillis();
		long timeDelta=modTime-lastTime;
		lastTime=modTime;	
		// The first call sees lastTime 0, so the delta is huge and falls back to 20 ms.
		if(timeDelta<0 || timeDelta>1000) timeDelta=20; //Default to defaultUpdateRate ms
		
		double heading = 0;
		double midX=-1000;
		double midY=-1000;
		//Read from each required input link and stick it into a local data structure
	    if(filters[0]!=null){ //The first link is the position of the robot
	    	FloatImage theImage=filters[0].getOutput();
	    	if(theImage!=null){
				// The input holds two points: the first in column 0, the second in column 1.
				double[][] inputData=theImage.getChannelData(0);
				double point1X = inputData[0][0];
				double point1Y = inputData[1][0];
				double point2X = inputData[0][1];
				double point2Y = inputData[1][1];
				
				midX = (point1X+point2X)/2;
				midY = (point1Y+point2Y)/2;
				
				// Heading is the point1-to-point2 direction minus 90 degrees, wrapped to [0, 2π);
				// point2 straight above point1 gives 0.
				heading = Math.atan2((point2Y-point1Y),(point2X-point1X))-(Math.PI/2);
			    while(heading<0)
			    	heading+=2*Math.PI;
			    
			    //Hand the scaled position over to the drawing routine
			    drawer.setPosition((midX+CONST_ADD)*MULTIPLIER,(midY+CONST_ADD)*MULTIPLIER,heading);
	    	}
        }
	}
	
	public void startRobot(){
		System.out.println("Starting robot!");
		// A click while the drawing runs starts nothing more.
		if(drawThread != null && drawThread.isAlive())
			return;
		drawThread = new Thread(drawer);
		drawThread.start();
	}
	
	public void init(){
		//Start up the GUI elements
	    JFrame frame = new JFrame("Frame!");
	    frame.setSize(300,300);
		JButton button = new JButton("Start Robot");
        button.addActionListener( 
			new ActionListener() { 
				public void actionPerformed( ActionEvent e ) { 			  
					startRobot();
				} 
			});   
		frame.getContentPane().add(button);			
	    frame.setVisible(true);		
	}
	
}
