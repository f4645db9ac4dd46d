import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Robot behaviour run one tick at a time by update(). The mode field picks the step. MODE_PAUSE
 * waits, then takes the next mode from the front of modeStack.
 */
public class ImageDrawer implements GenericRobot {

   protected static final int SERVO_CAMERA_AZI = 1, SERVO_PEN = 2, SERVO_CAMERA_TILT = 3;
   protected static final int NUM_PARTICLES = 1000;
   protected static final double SQUARE_WIDTH = 182.88, SQUARE_HEIGHT = 182.88;
   protected static final double IMAGE_HALF_WIDTH = 160.0;

   // modes
   protected static final int MODE_NONE = 0, 
         MODE_START_LOOKING = 3, MODE_KEEP_LOOKING = 4, MODE_GOTO_LINE_START = 5,
         MODE_DRAW_LINE = 6, MODE_PAUSE = 7, MODE_READ_POSTS = 8, 
         MODE_FINISH_LOOKING = 9, MODE_COUNTDOWN = 10;

   protected static final int IMAGE_SEGMENT = 0, IMAGE_INTENSITY = 1, IMAGE_RESET = 2;

   protected static final boolean TESTING_LOCALIZATION = true;
   protected static final boolean USING_FULL_TURN = true;
   protected static final boolean USING_MONTE_CARLO = false;
   protected static final double CAMERA_INCREMENT = 0.3333333;
   /**
    * (int)(2 / 0.3333333) is 6, because the quotient is just above 6. A sweep reads posts at six
    * camera stops, from cameraPos about -0.667 up to about 1.0.
    */
   protected static final int NUM_CAMERA_STOPS = (int)(2/CAMERA_INCREMENT);
   protected static final double MAX_DIST_FROM_START = 20.0;
   protected static final double SPIN_SPEED = 0.2, DRIVE_SPEED = 0.3;

   protected static final double PEN_DOWN = -0.5, PEN_UP = 1.0;
   protected static final double MAGIC_OFFSET = 0;
   protected static final int PAUSE_TIME = 1000;

   // correction for rotation
   protected static final double ROTATION_CORRECTION_FACTOR = 35.0 / 38.0;

   // camera parameters
   protected static final double CAMERA_F = 440.0;  // in horizontal pixels
   protected static final double ANGLE_SIGN = -1.0;  // depends on the orientation of the system!
   protected static final double SERVO_TO_RADIAN = -1.7011724219188729;

   protected static final double SERVO_OFFSET = 0.0;

   /**
    * Starts at 0, so the first tick's delta is huge; update() clamps it.
    */
   long lastTime;

   protected int mode;
   protected int pauseTime;
   protected int rotateTime;
   protected int cameraStop;  // which pan camera is on
   protected double cameraPos; // what the servo value is for the pan camera
   protected double lastDistToMCL, lastAngleToMCL;

   protected ArrayList<ImageLineSegment> segments; // line segments left to draw
   protected ArrayList<Integer> modeStack;
   protected ArrayList<TrackingPost> seenPosts;
   protected Orientation lineStart, lineEnd;
   protected Orientation bestGuessOrientation;
   protected boolean bestGuessOrientationUpToDate;
   
   protected boolean accumulatePosts = false;
   
   protected int returnFromLookingMode;

   protected FloatImage scratchImage;

   // whether the first half turn of a look-around has been made
   protected boolean haveHalfTurned = false;
   protected JFrame theFrame;

   public void update(long time, FilterLink[] links) {
      RoombaControl roomba = RoombaControl.getInstance();
      
      long now = System.currentTimeMillis();
      long deltaTime = now - lastTime;
      lastTime = now;
      
      // Out-of-range gaps count as 20 ms, so a pause is not used up in a single tick. These
      // include the first tick and the tick after a blocking rotate() or drive().
      if (deltaTime < 0 || deltaTime > 1000) { 
         deltaTime = 20;
      }

      // check for bumps
      if (roomba.bumpLeft() || roomba.bumpRight()) {
         System.out.println("Bump!");
         // This stays in force unless the begin signal is above 0.5 on the same tick.
         mode = MODE_NONE;
      }

      // look for the "begin" signal
      if (links[IMAGE_RESET] != null) {
         // The drawer only runs while this input is linked and gives output; otherwise it is set
         // idle every tick. A signal held above 0.5 re-runs init() and restarts the countdown on
         // every tick it stays high.
         FloatImage image = links[IMAGE_RESET].getOutput();
         if (image != null) {
            double signal = image.getChannelData(0)[0][0];
            if (signal > 0.5) {
               init();
               bestGuessOrientationUpToDate = false;
               bestGuessOrientation = new Orientation(0, 0, 0);
               mode = MODE_COUNTDOWN;
            }
         }
         else {
            mode = MODE_NONE;
         }
      }
      else {
         mode = MODE_NONE;
      }

      if (mode == MODE_COUNTDOWN) {
         ServoControl sc = ServoControl.getInstance();
         modeStack.clear();
         modeStack.add(Integer.valueOf(MODE_START_LOOKING));
         // Waits 5 s, then starts the first sweep.
         pauseTime = 5000;
         mode = MODE_PAUSE;
         returnFromLookingMode = MODE_GOTO_LINE_START;
      }

      // whenever we start looking, we reset the list of posts
      else if (mode == MODE_START_LOOKING) {
         // set the camera to look as far to the left as possible
         ServoControl sc = ServoControl.getInstance();
         sc.setServo(SERVO_CAMERA_AZI, -1);
         cameraPos = -1;

         cameraStop = 0;
         
         // if we are starting at the first stop
         // make sure that we dont clear the seenPosts ArrayList
         if (!haveHalfTurned && !accumulatePosts) {
            // if we already have some posts, clear them out
            seenPosts.clear();
         }
         accumulatePosts = false;
         mode = MODE_KEEP_LOOKING;
      }
      else if (mode == MODE_KEEP_LOOKING) {
         ServoControl sc = ServoControl.getInstance();
         cameraStop ++;

         // move the camera to the next stop
         cameraPos += CAMERA_INCREMENT;
         sc.setServo(SERVO_CAMERA_AZI, cameraPos);

         // look for posts 1 second from now
         modeStack.clear();
         // The pause hands over to READ_POSTS, which then pops KEEP_LOOKING, so each stop runs
         // pause, read, advance.
         modeStack.add(Integer.valueOf(MODE_READ_POSTS));
         modeStack.add(Integer.valueOf(MODE_KEEP_LOOKING));
         mode = MODE_PAUSE;
         pauseTime = 1000;

         // if we have looked at all of the stops, rotate to the next orientation
         if (cameraStop > NUM_CAMERA_STOPS) {
            // check if this is our first spin, or our second spin
            if (haveHalfTurned) {
               // make a 180 degree turn and then localize and print stuff
               makeHalfTurn();
               // Cleared so the next look starts with a fresh post list.
               haveHalfTurned = false;
               
               // we're finished spinning around, time to do some localizing
               mode = MODE_FINISH_LOOKING;
            }
            else {
               // make a 180 degree turn and then fill up the other half of the posts
               makeHalfTurn();
               // Set before the second sweep, so READ_POSTS adds PI to bearings and START_LOOKING
               // keeps the first sweep's posts.
               haveHalfTurned = true;
               mode = MODE_START_LOOKING;
            }
         } 
      }
      
      else if (mode == MODE_FINISH_LOOKING) {
         // When no posts were seen, these placeholders are printed as they are.
         PPoint location = new PPoint(-1,-1);
         double ori = -10000.0;
         System.out.println("Total posts: " + seenPosts.size());        
         if (seenPosts.size() > 0) {
            location = LocationUtils.distanceLocalize(seenPosts);
            // The heading is taken from the last post in the list and the localized position.
            ori = LocationUtils.calculateTheta(seenPosts.get(seenPosts.size()-1), location) + Math.PI * MAGIC_OFFSET;            
         }
         
         System.out.println("--------POSTS-----------");
         for (int i=0; i<seenPosts.size(); i++) {
       	  TrackingPost post = seenPosts.get(i);
       	  System.out.println("PostId: " + post.postNum);
       	  System.out.println("Distance: " + post.distance);
       	  System.out.println("Height: " + post.height);
       	  System.out.println("Angle: " + post.cx);
       	  System.out.println("PostOrientation: " + post.angleCode);
       	  MonteCarlo.postSeen(post.postNum, post.cx, post.angleCode, post.distance);
         }
         System.out.println("-------------------------");
         
         // only accept the posts if we have seen at least
         // 3 distinct posts on our two spins
         if (!arePostsLegitimate()) {
       	  // The results above are printed before this check. On failure the robot turns 120
       	  // degrees and sweeps again, and accumulatePosts keeps the posts already collected.
       	  makeThirdTurn();
       	  mode = MODE_START_LOOKING;
       	  accumulatePosts = true;
       	  return;
       }
         
         // our calculated position
         System.out.println("Calculated Position: ");
         System.out.println("X: " + location.x);
         System.out.println("Y: " + location.y);
         System.out.println("Theta (degrees): " + toDegrees(ori));
         // keep it as the current position, and go back to what the look was for
         bestGuessOrientation = new Orientation(location.x, location.y, ori);
         bestGuessOrientationUpToDate = true;
         mode = returnFromLookingMode;
      }
      
      // initialize a line, if we have posts
      else if (mode == MODE_GOTO_LINE_START) {
    	  
         if (!bestGuessOrientationUpToDate && TESTING_LOCALIZATION) {
        	// if the orientation is not up to date, go back to looking for posts
            mode = MODE_START_LOOKING;
            returnFromLookingMode = MODE_GOTO_LINE_START;
            return;
         }

         if (segments.size() > 0) {
            // The segment is removed before driving, so once taken it is not retried.
            ImageLineSegment newSeg = segments.remove(0);
            Orientation start = new Orientation(newSeg.x1, newSeg.y1, newSeg.x2, newSeg.y2);
            lineEnd = new Orientation(newSeg.x2, newSeg.y2, start.theta);
            goToLocation(start);
            mode = MODE_DRAW_LINE;
         }
         else {
            mode = MODE_NONE;
         }
      }

      /////////////////////////////////////////////////////////////////////
      // finish drawing a line
      else if (mode == MODE_DRAW_LINE) {
    	  
         if (!bestGuessOrientationUpToDate && TESTING_LOCALIZATION) {
            mode = MODE_START_LOOKING;
            returnFromLookingMode = MODE_DRAW_LINE;
            return;
         }

         ServoControl sc = ServoControl.getInstance();

         // pen down, drive to endpoint, pen up
         sc.setServo(SERVO_PEN, PEN_DOWN);
         goToLocation(lineEnd);
         sc.setServo(SERVO_PEN, PEN_UP);

         // check if we still want to track correction
         if (TESTING_LOCALIZATION) {
        	// and go back to looking for posts
            mode = MODE_START_LOOKING;
            returnFromLookingMode = MODE_GOTO_LINE_START;
         }
      }

      else if (mode == MODE_PAUSE) {
    	  
       // Ends once pauseTime falls below zero. modeStack is read from the front like a queue, and
       // an empty list would throw IndexOutOfBoundsException.
       if (pauseTime < 0) { mode = modeStack.remove(0); }
       else { pauseTime -= deltaTime; }
       
      } 
       
      else if (mode == MODE_NONE) {
         // nothing to do
      }

      // we are in read posts, so read from the camera and intensity inputs
      else if (mode == MODE_READ_POSTS) {
         if (links[IMAGE_SEGMENT] != null && links[IMAGE_INTENSITY] != null) {
            FloatImage image = links[IMAGE_SEGMENT].getOutput();
            FloatImage intensity = links[IMAGE_INTENSITY].getOutput();
            if (image != null && intensity != null) {
               // Allocated once from the first intensity frame and reused after that.
               if (scratchImage == null) {
                  scratchImage = intensity.duplicate();
               }
               ArrayList<TrackingPost> newPosts = PostIdentifyUtils.findPosts
                     (image, intensity, scratchImage);
               if (newPosts != null) {
                  // this is the default angle relative to the forward position of the camera pointing north
                  double azi = cameraPos * SERVO_TO_RADIAN * -ANGLE_SIGN + SERVO_OFFSET;

                  // record the new posts
                  System.out.println("Seen " + newPosts.size() + " posts!");

                  for(int i=0; i<newPosts.size(); i++) {
                     TrackingPost newPost = newPosts.get(i);
                     // Replaces the pixel column in cx with a bearing in radians. Column 270 gives
                     // atan(110 / 440) = 0.245 rad, plus azi.
                     newPost.cx = -ANGLE_SIGN * Math.atan( (newPost.cx - IMAGE_HALF_WIDTH)/CAMERA_F) + azi;
                     
                     // after the half turn, the post angle is offset by 180 degrees
                     if (haveHalfTurned)
                        newPost.cx += Math.PI;
                     
                     seenPosts.add(newPost);
                  }
               }
               else {
                  System.out.println("Unexpected null post list when attempting to read posts!");
                  // The mode is left as it is, so the read is retried on the next tick.
                  return;
               }
            }
            else {
               System.out.println("Unexpected null image when attempting to read posts!");
               return;
            }
         }
         else {
            System.out.println("Null inputs!");
         }
         // Also reached when an input is unlinked; that stop is then skipped without a reading.
         mode = modeStack.remove(0);
      } 
   }
   
   /**
    * Example: PI / 2 gives 90.
    */
   public double toDegrees(double rads) {
       return ((rads / Math.PI) * 180.0);
   }

   public Orientation getOrientation() {
      return bestGuessOrientation;
   }

   /**
    * True when at least three of the four post numbers appear in seenPosts, with duplicates
    * counted once. postNum must be 0 to 3, or the array index throws.
    */
   public boolean arePostsLegitimate() {
	  
	   // counts unique posts seen over two turns
	   int[] postSeen = new int[4];
	   
	   // first, mark all posts as unseen
	   for (int i=0; i<4; i++) { postSeen[i] = 0; }
	   
	   // mark all seen posts
	   for(int i=0; i<seenPosts.size(); i++) { 
		   TrackingPost post = seenPosts.get(i);
		   postSeen[post.postNum] = 1; 
		}
	   
	   // if fewer than three distinct post numbers are present
	   // on our two spins, reject the post matching
	   int total = 0;
	   for(int i = 0; i < 4; i++) { total += postSeen[i]; }
	   
	   if (total < 3) { return false; }
	   
	   return true;
	   
   }
   
   // brings the robot to the very start of the line
   // will update the position correction
   // until it is within a certain distance of the start point
   public void goToLineStart(Orientation start) {
      System.out.println("Line start: (" + start.x + ", " + start.y + ")");
      // update position correction until we get within
      // a particular distance from the start point
      updateOdoMCL();
      Orientation current = getOrientation();
      double dx = start.x - current.x;
      double dy = start.y - current.y;
      // Each miss drives again and recurses, with no limit on attempts.
      if (Math.sqrt(dx*dx + dy*dy) > MAX_DIST_FROM_START) {
         goToLocation(start);
         goToLineStart(start);  // recursively go to start again
      }
      else {
         rotate(start.theta - current.theta);
      }
   }

   // assumes robot has been localized
   // this aims at a point, and then drives to the point
   public void goToLocation(Orientation target) {
      System.out.println("Go to location: (" + target.x + ", " + target.y + ")");

      Orientation current = getOrientation();
      System.out.println("Going from " + current.x + " " + current.y);
      System.out.println("To " + target.x + " " + target.y);
      double dx = target.x - current.x;
      // y is negated because the field's y axis points down from (0, 0) at the upper left.
      double dy = -target.y + current.y;

      // calculate angle between robot and destination
      // (dy is computed with the y-axis inverted)
      double angle = Math.atan2(dy, dx);
      
      System.out.println("With angle " + toDegrees(angle));
      // rotate by the delta between the two angles, whichever is greater
      rotate(current.theta - angle);
      // drive the absolute distance
      drive(Math.sqrt(dx*dx + dy*dy));
   }
   
   
   public void makeHalfTurn() {
	    System.out.println("!!!!!!!!!!!!!!Half Turn!!!!!!!!!!!!!!!!");
	    rotate(Math.PI);
   }
   
   public void makeThirdTurn() {
	   System.out.println("!!!!!!!!!!Third Turn!!!!!!!!!");
       rotate(2 * Math.PI / 3.0);
   }
   
   // tells the robot to rotate some amount of radians
   // the sign of the amount selects the spin direction
   // does not return until the robot has rotated this much
   // does not update odo/MCL in the meanwhile
   public void rotate(double rads) {
      bestGuessOrientationUpToDate = false;

      RoombaControl roomba = RoombaControl.getInstance();
      double startRads = roomba.angleRotatedInRadians();
      // The requested angle is scaled by 35/38 (about 0.921), so a request of PI waits for about
      // 2.89 rad of measured turn.
      rads *= ROTATION_CORRECTION_FACTOR;
      double rotated = 0.0;

      // Opposite wheel speeds spin in place, and the sign picks the direction. Zero takes the else
      // branch, but the loop below exits at once.
      if (rads > 0) {
         roomba.directDrive(SPIN_SPEED, -SPIN_SPEED);
      }

      else {
         roomba.directDrive(-SPIN_SPEED, SPIN_SPEED);
      }

      // Polls every 33 ms and blocks the caller. It never ends if the measured angle stops
      // changing, and interrupts are ignored.
      while (rotated < Math.abs(rads)) {
         rotated  = Math.abs(roomba.angleRotatedInRadians() - startRads);
         try {
            Thread.sleep(33);
         }
         catch (Exception e) { }
      }
      roomba.directDrive(0.0, 0.0);
   }

   // drives forward some distance measured by roomba's internal odometry	
   // this ignores alternative forms of correction like Monte Carlo Localization
   public void drive(double distMoved) {
      bestGuessOrientationUpToDate = false;

      RoombaControl roomba = RoombaControl.getInstance();
      double startDist = roomba.distanceMoved();
      double thisDist = 0.0;

      roomba.directDrive(DRIVE_SPEED, DRIVE_SPEED);
      // Only forward distance counts; a zero or negative request stops right after starting.
      while (thisDist < distMoved) {
         thisDist = roomba.distanceMoved() - startDist;
         try {
            Thread.sleep(100);
         }
         catch(Exception e) { }
      }
      roomba.directDrive(0.0, 0.0);
   }

   public void updateOdoMCL() {
      RoombaControl roomba = RoombaControl.getInstance();
      double currentDist = roomba.distanceMoved();
      double currentAngle = roomba.angleRotatedInRadians();
      // Passes the motion since the last call. The baselines start at 0 and init() does not reset
      // them, so the first call passes all odometry so far.
      MonteCarlo.updateParticles(currentDist - lastDistToMCL, currentAngle - lastAngleToMCL);
      lastDistToMCL = currentDist;
      lastAngleToMCL = currentAngle;
   }

   /**
    * Runs on every begin signal. It resets modes, posts and particles and reloads segments, but
    * leaves haveHalfTurned, accumulatePosts and the odometry baselines as they were.
    */
   public void init() {
      RoombaControl roomba = RoombaControl.getInstance();
      roomba.startOI();
      roomba.setSafeMode();
      mode = MODE_NONE;
      rotateTime = 0;
      modeStack = new ArrayList<Integer>();
      seenPosts = new ArrayList<TrackingPost>();

      // tell PlayingField about the dimensions
      // have upper left be (0, 0), and lower right be (width, height)
      PlayingField.setBoundary(0, 0, SQUARE_WIDTH, SQUARE_HEIGHT);
      MonteCarlo.createParticles(NUM_PARTICLES);

      System.out.println("Inited image drawer!");

      // look up
      ServoControl servo = ServoControl.getInstance();
      servo.setServo(SERVO_CAMERA_TILT, -0.3);

      // initialize the segments
      segments = LineSegmentLoader.loadSegments("image.rob", SQUARE_WIDTH);
      
      // Built only once, since init() may run many times.
      if (theFrame == null) {
         // initialize the MCL screen for proof that we know where we are
         theFrame = new JFrame("MonteCarlo");
         theFrame.getContentPane().add(new MonteCarlo());
         
         theFrame.setSize(300, 300);
         theFrame.setVisible(true);
      }
   }
}
