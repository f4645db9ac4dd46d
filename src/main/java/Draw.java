import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;

//Drives the Roomba Robot so that its pen traces the points of a drawing file,
//	and shows the drawing, the robot path and the pen path in a window.
public class Draw implements Runnable{
	private RoombaControl control=RoombaControl.getInstance();
	private Particle robot;
	private double speed=1;
	private double scale;
	private Vector<Point2D.Double> penPoints = new Vector<Point2D.Double>();
	private Vector<Point2D.Double> robotPoints = new Vector<Point2D.Double>();
	private Drawing dr = new Drawing("box.rob");
	private JFrame frame;
	private boolean modified=false;
	private double penOffsetX=50;
	private double penOffsetY=20;

	public void run(){
		PlayingField.setBoundary(0, 0, 800, 480);
		scale = PlayingField.getSquareSize();
		// Odometry baseline taken before any motion, so each step applies only the change since
		// the previous reading.
		double currentDistance=control.distanceMoved();
		double currentAngle=control.angleRotatedInRadians();
		robot = new Particle(penOffsetX,penOffsetY,0);
		frame = new JFrame("Particles");
		frame.getContentPane().add(new Image());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize((int)PlayingField.getBoundary().width+15,(int)PlayingField.getBoundary().height+30);
		frame.setVisible(true);
		(new Thread(new updater())).start();
		while(dr.hasNextPoint()){
			DrawPoint target = (DrawPoint)dr.getNextPoint().clone();
			target.x *= scale;
			target.y *= scale;
			double nx = Math.cos(robot.theta);
			double ny = Math.sin(robot.theta);
			// The pen sits behind the robot by (dx,dy), so the robot aims at target+(dx,dy); at
			// theta 0 that is (tx+50, ty-20).
			double dx = nx*penOffsetX + ny*penOffsetY;
			double dy = ny*penOffsetX - nx*penOffsetY;
			Point2D.Double destination = new Point2D.Double(target.x+dx, target.y+dy);
			// A point counts as reached within 0.5 field units.
			while(robot.distance(destination)>.5){
				//Find a direction vector towards the destination
				nx = Math.cos(robot.theta);
				ny = Math.sin(robot.theta);
				dx = nx*penOffsetX + ny*penOffsetY;
				dy = ny*penOffsetX - nx*penOffsetY;
				destination = new Point2D.Double(target.x+dx, target.y+dy);
				double x = (destination.x-robot.x)/robot.distance(destination);
				double y = (destination.y-robot.y)/robot.distance(destination);
				//Rotate them to the orientation of the robot
				double velocity = nx*x + ny*y;
				double angular = (ny*x - nx*y)/penOffsetX;
				
				setVelocity(velocity, angular);
				
				//This thread waits for .1 seconds
				try { Thread.sleep(100); } catch (Exception e){  System.err.println(e); }
				
				//This section is here for dead reckoning
				//After waiting for .1 seconds, it gets the odometry data in smaller form
				double newDistance=control.distanceMoved();
				double newAngle=control.angleRotatedInRadians();
				
				//Apply the odometry change since the last step to the robot's position
				new MotionModel(newDistance-currentDistance, newAngle-currentAngle).exactMotion(robot);
				
				//Remember the current odometry readings for the next step
				currentDistance=newDistance;
				currentAngle=newAngle;
				
				//Record the robot and pen positions for display
				try{
					// penPoints also guards robotPoints; paint takes the same lock while
					// iterating.
					synchronized(penPoints){
						penPoints.add(new Point2D.Double(robot.x-dx, robot.y-dy));
						robotPoints.add((Point2D.Double) robot.clone());
						modified=true;
					}
				}catch(Exception e){System.err.println(e);}
			}
		}
	}

	private void setVelocity(double velocity, double angular){
		double vLeft = velocity - angular;
		double vRight = velocity + angular;
		// Scales so the faster wheel gets exactly speed: vLeft 0.2, vRight 0.8 gives 0.25 and 1.0.
		// max is never 0 because the direction is a unit vector.
		double max = Math.max(Math.abs(vLeft), Math.abs(vRight));
		control.directDrive(speed*vRight/max, speed*vLeft/max);
	}
	
	public synchronized void setPosition(double x, double y, double theta){
		robot = new Particle(x,y,theta);
	}

	class updater implements Runnable{
		public void run(){
			while(true){
				// Repaints at most every 500 ms, and only after new points are recorded.
				if(modified){
					frame.repaint();
					modified=false;
				}
				try { Thread.sleep(500); } catch (Exception  e){  System.err.println(e); }
			}
		}
	}
	class Image extends JComponent{
		private static final long serialVersionUID = 1L;
		public void paint(Graphics g){
			double height = PlayingField.getBoundary().height;
			try{
				synchronized(penPoints){
					g.setColor(Color.green);
					int targetSize= 6;
					for(DrawPoint p: dr.points){
						// Drawing points are in drawing units, so they are scaled; y is flipped
						// because screen y grows downward.
						g.fillOval((int)(scale*p.x)-targetSize/2, (int) (height-p.y*scale)-targetSize/2, targetSize, targetSize);
					}

					int dotSize = 2;
					g.setColor(Color.red);
					for(Point2D.Double p: robotPoints){
						// Recorded positions are already in field pixels, so only y is flipped.
						g.fillOval((int)(p.x)-dotSize/2, (int)(height-p.y)-dotSize/2, dotSize, dotSize);
					}
					g.setColor(Color.blue);
					for(Point2D.Double p: penPoints){
						g.fillOval((int)(p.x)-dotSize/2, (int)(height-p.y)-dotSize/2, dotSize, dotSize);
					}
				}
			}catch(Exception e){System.err.println(e);}
		}
	}
}
