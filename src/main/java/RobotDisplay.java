import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JFrame;

// Rendering will be in screen coordinates so everything will
// be a bit backwards from a user's perspective, in that
// larger y's translate to lesser screen y coordinates

public class RobotDisplay extends JComponent implements MouseListener {
  
  protected static final double HALF_WIDTH = 5;
  protected static final double HALF_HEIGHT = 5;
  protected static final int ROBOT_PRAD = 20;
  
  protected double robotX;
  protected double robotY;
  protected double robotTheta;
  protected double targetX;
  protected double targetY;
  
  protected int pheight;
  protected int pwidth;
  
  public RobotDisplay() {
    super();
    initialize();
  }
  
  public void initialize() {
    robotTheta = 0;
    robotX = 0;
    robotY = 0;
    targetX = 0;
    targetY = 0;
    addMouseListener(this);
    System.out.println("Initialized!");
  }
  
  /**
   * World coordinates span -5..5 across the component. In a 300-pixel-wide view, x = -2.5 maps to
   * -2.5 / 5 * 150 + 150 = 75.
   */
  protected double convertXToScreen(double inX) {
    // Converts from world coords to screen
    return ((inX / HALF_WIDTH * (pwidth / 2)) + (pwidth / 2));
  }
  
  /**
   * Flipped so larger world y is higher on screen. In a 300-pixel-tall view, y = 2.5 maps to 300 -
   * (75 + 150) = 75.
   */
  protected double convertYToScreen(double inY) {
    // Converts from world coords to screen
    return pheight - ((inY / HALF_HEIGHT * (pheight / 2)) + (pheight / 2));
  }
  
  public void paint(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;
    
    // The size is cached here because mousePressed uses it to map clicks back to world
    // coordinates.
    pwidth = getWidth();
    pheight = getHeight();
    
    // Draw the robot circle
    // in screen coordinates
    
    int rx = (int) convertXToScreen(robotX);
    int ry = (int) convertYToScreen(robotY);
    
    g2d.drawOval(rx - ROBOT_PRAD, ry - ROBOT_PRAD,
                 ROBOT_PRAD * 2, ROBOT_PRAD * 2);
    
    // Draw an arm sticking out
    int rfx = (int) (Math.cos(robotTheta) * ROBOT_PRAD);
    // Y is to the bottom in screen space, so switch
    int rfy = - (int) (Math.sin(robotTheta) * ROBOT_PRAD);
    g2d.drawLine(rx, ry, rx + rfx, ry + rfy);
    
    // Draw an X for a target
    int tx = (int) convertXToScreen(targetX);
    int ty = (int) convertYToScreen(targetY);
    
    g2d.drawLine(tx - ROBOT_PRAD, ty - ROBOT_PRAD,
                 tx + ROBOT_PRAD, ty + ROBOT_PRAD);
    g2d.drawLine(tx + ROBOT_PRAD, ty - ROBOT_PRAD,
                 tx - ROBOT_PRAD, ty + ROBOT_PRAD);
  }
    
  public void setRobotPos(double x, double y, double theta) {
    robotX = x;
    robotY = y;
    robotTheta = theta;
  }
  
  public void setTargetPos(double tx, double ty) {
    targetX = tx;
    targetY = ty;
  }
  
  public double getTargetX() {
    return targetX;
  }
  
  public double getTargetY() {
    return targetY;
  }
  
  /**
   * Inverse of the convert methods. In a 300 by 300 view, a click at (225, 75) gives a target of
   * (2.5, 2.5). pwidth and pheight are integer-halved, so an odd size rounds the centre down.
   */
  public void mousePressed(MouseEvent e) {
    System.out.println("Clicked " + e.getX() + ", " +
            e.getY());
    targetX = ((double) (e.getX() - (pwidth / 2)) / 
            (double) (pwidth / 2)) * HALF_WIDTH;
    targetY = - (((double) (e.getY() - (pheight / 2)) /
            (double) (pheight / 2)) * HALF_HEIGHT);
    // Only the target is repainted here. setRobotPos and setTargetPos leave repainting to the
    // caller.
    repaint();
  }
  
  public void mouseReleased(MouseEvent e) {
  }
  
  public void mouseClicked(MouseEvent e) {
  }
  
  public void mouseEntered(MouseEvent e) {
  }
  
  public void mouseExited(MouseEvent e) {
  }
  
  public static void main(String[] args) {
    JFrame frame = new JFrame("Frame!");
    frame.setSize(300,300);
    
    RobotDisplay rd = new RobotDisplay();
    rd.setRobotPos(-2.5, -2.5, Math.PI / 4);
    rd.setTargetPos(2.5, 0);
    frame.getContentPane().add(rd);
    frame.setVisible(true);
  }
}
