/*
 * Steers a robot toward a target chosen on a display, using two tracked points from input 0 to
 * estimate its position and heading. init must run first: it starts the robot control interface in
 * safe mode, opens a frame holding the RobotDisplay and sets the stopped mode. update returns
 * early if the display is missing. Each update shows the measured pose on the display, reads the
 * target back and runs a three-mode state machine. The robot stops within TARGET_DISTANCE, rotates
 * in place while the heading error is large, and drives straight at a speed that grows with
 * distance once the error is small.
 */
import javax.swing.JFrame;

public class SimpleDrawerRobot implements GenericRobot
{
  protected static final int MODE_ROTATE = 1;
  protected static final int MODE_GO = 2;
  protected static final int MODE_STOPPED = 3;
  
  protected static final double ROTATE_SPEED_FACTOR = 0.002;
  protected static final double MIN_ROTATE_SPEED = 0.1;
  protected static final double THETA_LIMIT = 0.5;
  protected static final double MAX_THETA_ERROR = 0.5;
  protected static final double MAX_SPEED = 0.5;
  protected static final double MIN_SPEED = 0.1;
  protected static final double GO_SPEED_FACTOR = 0.003;
  protected static final double TARGET_DISTANCE = 1.0;
  
  /**
   * lastTime starts at 0, so the first update sees a huge delta, which the range check replaces
   * with 20 ms.
   */
  long lastTime;
  
  protected int mode;
  
  protected double targetX;
  protected double targetY;
  
  protected JFrame theFrame;
  protected RobotDisplay roboDisplay;
  
  public void update(long milliTimeDelta, FilterLink inputs[])
  {
    System.out.println("Update!");
    RoombaControl control = RoombaControl.getInstance();
    
    long currentTime = System.currentTimeMillis();
    long timeDelta = currentTime - lastTime;
    lastTime = currentTime;
    
    if ((timeDelta < 0) || (timeDelta > 1000))
      timeDelta = 20;
    
    double xPos = -1000;
    double yPos = -1000;
    double theta = 0;
    
    if (inputs[0] != null)
    {
      FloatImage input = inputs[0].getOutput();
      if (input != null)
      {
        // The first channel holds coordinates: the first index selects x (0) or y (1), and the
        // second index selects one of the two tracked points.
        double points[][] = input.getChannelData(0);
        double x1 = points[0][0];
        double y1 = points[1][0];
        double x2 = points[0][1];
        double y2 = points[1][1];
        
        // The position is the midpoint of the two points.
        xPos = (x1 + x2) / 2.0;
        yPos = (y1 + y2) / 2.0;
        // heading is taken perpendicular to the line between the two tracked points
        theta = Math.atan2(y2 - y1, x2 - x1) - Math.PI / 2;
        
        // atan2 minus π/2 lies in (-3π/2, π/2], so this loop brings the heading into [0, 2π), the
        // same range as targetTheta.
        while (theta < 0)
          theta += Math.PI * 2;
      }
      else
      {
        System.out.println("Null input!");
        return;
      }
    }
    else
    {
      System.out.println("Null image!");
      return;
    }
    
    if (roboDisplay == null)
    {
      System.out.println("Null display!");
      return;
    }
    
    roboDisplay.setRobotPos(xPos, yPos, theta);
    roboDisplay.repaint();
    
    targetX = roboDisplay.getTargetX();
    targetY = roboDisplay.getTargetY();
    
    double targetTheta = Math.atan2(targetY - yPos, targetX - xPos);
    if (targetTheta < 0)
      targetTheta += Math.PI * 2;
    
    // The turn to the target the shorter way round, within -π to π
    double thetaErr = targetTheta - theta;
    // Example: a target angle of 0.1 and a heading of 6.2 give an error of -6.1, which becomes
    // about 0.18 instead of a near-full turn.
    if (thetaErr > Math.PI)
      thetaErr -= Math.PI * 2;
    else if (thetaErr < -Math.PI)
      thetaErr += Math.PI * 2;
    
    
    // calculate the distance to the target.
    double xDelta = targetX - xPos;
    double yDelta = targetY - yPos;
    
    double fDist = Math.sqrt(xDelta * xDelta + yDelta * yDelta);
    
    // This check comes before the mode dispatch, so being close to the target switches to stopped
    // from any mode.
    if (fDist < TARGET_DISTANCE)
      mode = MODE_STOPPED;
    
    if (mode == MODE_STOPPED)
    {
      System.out.println("Stopped Mode");
      control.directDrive(0.0, 0.0);
      // Leaving stopped mode only changes the mode. This update still sends a zero-speed command,
      // and motion begins on the next update.
      if (fDist > TARGET_DISTANCE)
      {
        mode = MODE_ROTATE;
      }
    }
    else if (mode == MODE_GO)
    {
      System.out.println("Go Mode");
      // Switching to rotate returns without sending a new command, so the previous straight drive
      // continues until the next update.
      if (Math.abs(thetaErr) > THETA_LIMIT)
      {
        mode = MODE_ROTATE;
        return;
      }
    
      // The speed is the distance times 0.003, clamped to 0.1..0.5: a distance of 100 gives 0.3,
      // 10 gives 0.1 and 200 gives 0.5.
      double speed = Math.max(Math.min(fDist * GO_SPEED_FACTOR, MAX_SPEED),
                            MIN_SPEED);
    
      System.out.println("Going with speed " + speed);
      control.directDrive(speed, speed); 
    }
    else if (mode == MODE_ROTATE)
    {
      System.out.println("Rotate Mode");
      // Both mode switches use the same THETA_LIMIT, so there is no band of error between them
      // where the current mode is held.
      if (Math.abs(thetaErr) < THETA_LIMIT)
      {
        mode = MODE_GO;
        return;
      }
      // The error lies within -π to π, so times 0.002 it stays below 0.0063. The speed is
      // therefore always 0.1.
      double speed = Math.max(Math.abs(thetaErr) * ROTATE_SPEED_FACTOR, MIN_ROTATE_SPEED);
      
      // This keeps only the sign of the error, and the error is at least THETA_LIMIT here, so it
      // is never zero. Opposite wheel speeds turn the robot in place.
      speed = (thetaErr / Math.abs(thetaErr)) * speed;
      System.out.println("Rotating with speed " + speed);
      
      control.directDrive(speed, -speed);
    }
  }
  
  public void init()
  {
    RoombaControl control = RoombaControl.getInstance();
    control.startOI();
    control.setSafeMode();
    mode = MODE_STOPPED;
    
    JFrame frame = new JFrame("Frame!");
    frame.setSize(300, 300);
    roboDisplay = new RobotDisplay();
    
    frame.getContentPane().add(roboDisplay);
    frame.setVisible(true);
  }
}
