/**
 * I2CFilters
 * RoombaControl.java
 * Communicate with the Roomba from the API
 */
public class RoombaControl implements Runnable {
	// The port the Roomba is hooked up to
	protected static final int COM_PORT = 10;
	
	// The singleton instance
	protected static RoombaControl instance;
	
	// The serial connection
	protected SimpleSerial simpleSerial = new SimpleSerialJava(COM_PORT, 57600, 8, 0, 0);
	
	// Time between sensor requests
	protected int sleepTime;
	
	// Keeps the queue thread running
	protected volatile boolean areRunning = true;
	
	// Variables to store the status of the Roomba
	protected double s_powerLEDColor;
	protected double s_powerLEDIntensity;
	protected boolean s_advanceLEDOn;
	protected boolean s_playLEDOn;
	protected boolean s_direct_drive;
	protected int s_right_velocity;
	protected int s_left_velocity;
	protected int s_total_velocity;
	protected int s_turning_radius;
	protected int s_total_distance;
	protected int s_total_angle;
	protected boolean s_bump_left;
	protected boolean s_bump_right;
	protected boolean s_wall;
	protected boolean s_caster_drop;
	protected boolean s_right_drop;
	protected boolean s_left_drop;
	protected boolean s_cliff_front_left;
	protected boolean s_cliff_front_right;
	protected boolean s_cliff_left;
	protected boolean s_cliff_right;
	protected int s_digital_outs[];
	
	
	/**
	 * Get the singleton instance
	 */
	public static RoombaControl getInstance() {
		// The first call blocks for about a second while the constructor waits, resets the robot
		// and starts the polling thread.
		if (instance == null)
			instance = new RoombaControl();
		return instance;
	}
	
	/////////////////////////////////////////////////////////
	//
	// Constructor
	//
	/////////////////////////////////////////////////////////
	
	/**
	 * Constructor
	 */
	protected RoombaControl() {
		// Set defaults
		sleepTime = 30;
		
		// Set default power lights
		s_powerLEDColor = 0;
		s_powerLEDIntensity = 0;
		
		// Set other default states
		s_advanceLEDOn = false;
		s_playLEDOn = false;
		
		// Sensor defaults
		s_total_distance = 0;
		s_total_angle = 0;
		
		s_digital_outs = new int[8];
		for (int i = 0; i < 8; i++)
			s_digital_outs[i] = 0;
		
		// Wait for the port to open
		try {
			Thread.sleep(1000);
		} catch (InterruptedException ie) {}

		// Reset the Roomba
		flushStream();
		startOI();
		setFullMode();
		
		// Start processing queue on thread
		new Thread(this).start();
	}

	
	/////////////////////////////////////////////////////////////
	//
	// Some easy to use methods... a subset of the Roomba API
	////
	/////////////////////////////////////////////////////////////
	
	
	/**
	 * Returns true if the left bump sensor is pressed, false otherwise.
	 */
	public boolean bumpLeft() {
		return s_bump_left;
	}
	
	/**
	 * Returns true if the right bump sensor is pressed, false otherwise.
	 */
	public boolean bumpRight() {
		return s_bump_right;
	}
	
	/**
	 * Reset the Roombas distance
	 */
	public synchronized void resetDistance() {
		s_total_distance = 0;
	}
	
	/**
	 * Resets the angle returned by the gyro
	 */
	public synchronized void resetAngle() {
		s_total_angle = 0;
	}
	
	/**
	 * Return the distance the Roomba moved, divided by ten
	 */
	public double distanceMoved() {
		// The total accumulates signed deltas from packet zero, so a total of 1234 returns 123.4.
		return (double)(s_total_distance) / 10.0;
	}
	
	/**
	 * Return the angle (in degrees) the Roomba rotated
	 */
	public int angleRotated() {
		return s_total_angle;
	}
	
	/**
	 * Return the angle (in radians) the Roomba rotated
	 */
	public double angleRotatedInRadians() {
		// For example, 90 accumulated gives pi/2.
		return (double)(s_total_angle) * Math.PI / 180;
	}
	
	/**
	 * Drives the roomba at a given velocity and path
	 * 
	 * @param velocity Velocity, scaled by 500 before sending
	 * @param radius Turning radius, scaled by 2000 before sending
	 */
	public void drive(double velocity, double radius) {
		// Compute 1 mm/sec velocity
		s_total_velocity = (int)(velocity * 500.0); 
		// Values are truncated to int: velocity 0.5 gives 250 and radius 1.0 gives 2000. Only the
		// low 16 bits are sent.
		s_turning_radius = (int)(radius * 2000.0);
		
		// Turn velocity into byte array
		byte[] barray = new byte[5]; 
		
		// First byte is always command
		barray[0] = (byte)137;
		
		// Velocity is 2 bytes, high byte first
		barray[2] = (byte)(s_total_velocity & 0xff);
		// For example, velocity -0.2 gives -100 = 0xFF9C, so bytes 1 and 2 are 0xFF and 0x9C.
		barray[1] = (byte)((s_total_velocity>>8) & 0xff);
		
		// Radius is 2 bytes, high byte first
		barray[4] = (byte)(s_turning_radius & 0xff);
		barray[3] = (byte)((s_turning_radius>>8) & 0xff);
		
		// Send it out the port
		sendDirectBytes(barray);
	}
	
	/**
	 * Set a digital output pin
	 * 
	 * @param pin 0-7
	 * @param value 0-1
	 */
	public void digitalOut(int pin, int value) {
		
		// Pin must be 0-7 or the array index throws. Writing the value already stored sends
		// nothing, and all pins start at 0.
		if (s_digital_outs[pin] != value) {
			// Record the state
			s_digital_outs[pin] = value;
			
			// Get a command
			int result = 0;
			for (int i = 0; i < 8; i++) {
				// Pin 0 becomes bit 0, so pins 0 and 3 set gives 9.
				result |= (s_digital_outs[i] << i);
			}
			int[] barray = new int[2];
			barray[0] = 147;
			barray[1] = result;
			
			System.out.println("Result: " + result);
				
			// Send it out the port
			sendValues(barray);
		}
	}
	
	/**
	 * Drive the straight wheels directly at a given speed
	 * 
	 * @param rightVelocity Right wheel velocity, scaled by 500 before sending
	 * @param leftVelocity Left wheel velocity, scaled by 500 before sending
	 */
	public void directDrive(double rightVelocity, double leftVelocity) {
		// Compute 1 mm/sec velocity
		s_right_velocity = (int)(rightVelocity * 500.0);
		// This uses the same scaling and 16-bit split as drive, with the right wheel first on the
		// wire.
		s_left_velocity = (int)(leftVelocity * 500.0); 
		
		// Turn velocity into byte array
		byte[] barray = new byte[5]; 
		
		// First byte is always command
		barray[0] = (byte)145;
		
		// Right velocity is 2 bytes, high byte first
		barray[2] = (byte)(s_right_velocity & 0xff);
		barray[1] = (byte)((s_right_velocity>>8) & 0xff);
		
		// Left velocity is 2 bytes, high byte first
		barray[4] = (byte)(s_left_velocity & 0xff);
		barray[3] = (byte)((s_left_velocity>>8) & 0xff);
		
		// Send it out the port
		sendDirectBytes(barray);
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	//
	// Commands exposed by the API
	////
	//////////////////////////////////////////////////////////////////////////////
	
	/**
	 * The Start OI command starts the OI. You must always send the Start OI command before sending 
	 * any other OI commands. This command puts the OI in Passive Mode.
	 */
	public void startOI() {
		int[] barray = new int[1];
		barray[0] = 128;
		sendValues(barray);
	}
	
	
	/**
	 * In Safe Mode, the user has control of the Create, but the driving and LED song playing safety
	 * features remain active. 
	 */
	public void setSafeMode() {
		int[] barray = new int[1];
		barray[0] = 131;
		sendValues(barray);
	}
	
	/**
	 * In Full Mode, the user has complete control of the Create and the OI no longer monitors 
	 * cliff and wheel drop sensors (but you still have access to them) which may cause damage
	 * to roomba if not careful
	 */
	public void setFullMode() {
		int[] barray = new int[1];
		barray[0] = 132;
		sendValues(barray);
	}
	
	
	/**
	 * Do the LED commands
	 */
	protected void setLEDs() {
		// Here we send the command to set the LEDs
		int advanceLED = 0;
		// Both small LEDs share one byte and every call resends the stored power values too, so
		// each LED setter writes all four bytes.
		if (s_advanceLEDOn)
			advanceLED = 8;
		int playLED = 0;
		if (s_playLEDOn)
			playLED = 2;
				
		// Values are truncated, so 0.5 gives 127 and 1.0 gives 255.
		int color = ((int)(s_powerLEDColor * 255.0)) % 256;
		int intensity = ((int)(s_powerLEDIntensity * 255)) % 256;
		
		int[] barray = new int[4];
		barray[0] = 139;
		barray[1] = advanceLED + playLED;
		barray[2] = color;
		barray[3] = intensity;
		sendValues(barray);		
	}
	
	
	/**
	 * Change the state of the play led
	 */
	public void setPlayLEDState(boolean s_playLEDOn) {
		// Set bit in led value
		this.s_playLEDOn = s_playLEDOn;
		
		// Send Abstracted Command
		setLEDs();	
	}
	
	/**
	 * Deal with the advance led... 
	 */
	public void setAdvanceLEDState(boolean s_advanceLEDOn) {
		// Set bit in led value
		this.s_advanceLEDOn = s_advanceLEDOn;
		
		// Send Abstracted Command
		setLEDs();	
	}
	
	/**
	 * Deal with the power LED... two values from 0-1
	 */
	public void setPowerLEDState(double s_powerLEDColor, double s_powerLEDIntensity) {
		// Store the color and intensity
		this.s_powerLEDColor = s_powerLEDColor;
		this.s_powerLEDIntensity = s_powerLEDIntensity;
		
		// Send Abstracted Command
		setLEDs();
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	//
	//  Support methods
	////
	//////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Setup the time between sensor requests to the Roomba.
	 * 
	 * @param sleepTime Time between sensor requests 
	 */
	public void setSensorPollInterval(int sleepTime) {
		this.sleepTime = sleepTime;
	}
	
	/**
	 * Discard any data waiting on the serial port
	 */
	public void flushStream() {
		// The returned bytes are dropped.
		simpleSerial.readBytes();
	}
	
	/**
	 * A way to stop the roomba control thread master
	 */
	public void stopControl() {
		// The poll thread exits after its current pass. The singleton stays set, so getInstance
		// does not restart it.
		areRunning = false;
	}

	/**
	 * Constantly query the serial port for info from the sensors
	 */
	public void run() {
		// Each pass sends 142 then 0. Only replies of exactly 26 bytes are parsed, and any other
		// length is dropped.
		int[] bytes = new int[2];
		bytes[0] = 142;
		bytes[1] = 0;
		while (areRunning) {
			// Request sensor packet
			sendValues(bytes);
			
			// Wait for 20 ms
			try {
				// A reply read too early comes back short and is discarded by the length check.
				Thread.sleep(20);
			} catch (InterruptedException ie) {}
			
			// Get data
			byte[] data = simpleSerial.readBytes();
			
			// Deal with data
			if (data.length == 26)
				parsePacketZero(data);

			// Sleep for a bit
			try {
				// sleepTime is read on every pass, so setSensorPollInterval takes effect on the
				// next loop.
				Thread.sleep(sleepTime);
			} catch (InterruptedException ie) {}
		}
	}
	
	/**
	 * Parse packet 1 from follow away sensor output list
	 */
	public void parsePacketOne(byte[] data) {
		if (data == null || data.length == 0)
			return;
		// Reads the first six bytes, so a shorter non-empty array throws.
		int byteOffset = 0;
		// Get all our relevant info
		byteOffset = parseBumpsAndWheelDrops(data, byteOffset);
		byteOffset = parseWall(data, byteOffset);
		byteOffset = parseCliffs(data, byteOffset);
	}
	
	/**
	 * Parse packet 0 from follow away sensor output list
	 * 
	 * @param data
	 */
	public void parsePacketZero(byte[] data) {
		if (data == null || data.length == 0)
			return;
		int byteOffset = 0;
		// Get all our relevant info
		byteOffset = parseBumpsAndWheelDrops(data, byteOffset);
		byteOffset = parseWall(data, byteOffset);
		byteOffset = parseCliffs(data, byteOffset);
		// Offsets are: bumps 0, wall 1, cliffs 2-5, skipped 6-11, distance 12-13, angle 14-15.
		// Bytes 16-25 are ignored.
		byteOffset += 6;
		byteOffset = parseDistance(data, byteOffset);
		byteOffset = parseAngle(data, byteOffset);
	}
	
	/**
	 * Extract bump and wheel drop info
	 */
	public int parseBumpsAndWheelDrops(byte[] data, int index) {
		s_caster_drop = (data[index] & 0x10) != 0;
		s_left_drop = (data[index] & 0x08) != 0;
		s_right_drop = (data[index] & 0x04) != 0;
		s_bump_left = (data[index] & 0x02) != 0;
		s_bump_right = (data[index] & 0x01) != 0;
		return index + 1;
	}
	
	/**
	 * Extract wall info
	 */
	public int parseWall(byte[] data, int index) {
		s_wall = data[index] != 0;
		return index + 1;
	}
	
	/**
	 * Parse distance info
	 */
	public synchronized int parseDistance(byte[] data, int index) {
		// The value is a signed 16-bit big-endian delta: the high byte keeps its sign and the low
		// byte is masked. For example, 0xFF 0xF6 adds -10.
		s_total_distance += ((data[index] << 8) | (data[index + 1] & 0xff));
		return index + 2;
	}
	
	/**
	 * Parse angle info
	 */
	public synchronized int parseAngle(byte[] data, int index) {
		// Decoded the same way as distance, and it accumulates until resetAngle.
		s_total_angle += ((data[index] << 8) | (data[index + 1] & 0xff));
		return index + 2;
	}
	
	/**
	 * Extract cliff info
	 */
	public int parseCliffs(byte[] data, int index) {
		s_cliff_left = data[index] != 0;
		s_cliff_front_left = data[index + 1] != 0;
		s_cliff_front_right = data[index + 2] != 0;
		s_cliff_right = data[index + 3] != 0;
		return index + 4;
	}
	
	/**
	 * Send raw output to the serial port
	 * 
	 * @param bytes
	 */
	synchronized protected void sendDirectBytes(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			try {
				// Synchronized on the same monitor as sendValues, so a sensor request never
				// interleaves with a drive command. There is a 1 ms gap before each byte.
				Thread.sleep(1);
			} catch (InterruptedException ie) {}
			
			// Send bytes out the port
			simpleSerial.writeByte(bytes[i]);
		}
	}
	
	/**
	 * Send raw output to the serial port
	 * 
	 * @param values to send
	 */
	synchronized protected void sendValues(int[] values) {
		for (int i = 0; i < values.length; i++) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException ie) {}
			
			// Send bytes out the port
			simpleSerial.writeByte((byte)values[i]);
		}
	}
}
