/**
 * I2CFilters
 * ServoControl.java
 * Communicate with the Scott Ed Pololu Servo controller
 */
public class ServoControl implements Runnable {
	// The port the servo controller is hooked up to
	protected static final int COM_PORT = 9;
	
	// The singleton instance
	protected static ServoControl instance;
	
	// The serial connection
	protected SimpleSerial simpleSerial = new SimpleSerialJava(COM_PORT, 9600, 8, 0, 0);
	
	// Time between update passes
	protected int sleepTime;
	
	// Keeps the queue thread running
	protected volatile boolean areRunning = true;
	
	// Variables to store the status of the servos
	protected int[] servoPositions;
	protected boolean[] dirtyBits;
	
	/**
	 * Get the singleton instance
	 */
	public static ServoControl getInstance() {
		if (instance == null)
			instance = new ServoControl();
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
	protected ServoControl() {
		// Set defaults
		sleepTime = 100;
		servoPositions = new int[8];
		dirtyBits = new boolean[8];
		for (int i = 0; i < 8; i++) {
			// 128 is recorded as the start position but never sent, since no servo is dirty.
			servoPositions[i] = 128;
			dirtyBits[i] = false;
		}
		
		
		// Wait for the port to open
		try {
			Thread.sleep(1000);
		} catch (InterruptedException ie) {}
	
		// Start processing queue on thread
		new Thread(this).start();
	}
	
	/**
	 * A way to stop the servo control thread
	 */
	public void stopControl() {
		areRunning = false;
	}

	/**
	 * Sets a servo to a specified position
	 * 
	 * @param servo 1-8
	 * @param position -1-1
	 */
	synchronized public void setServo(int servo, double position) {
		// An out-of-range position or servo number is dropped with no error.
		if (position < -1.0 || position > 1.0 || servo < 1 || servo > 8)
			return;
		// Values are truncated: -1 gives 0, 0 gives 127 and 1 gives 255.
		int newPos = ((int)((position + 1.0) * 127.5)) % 256;
		// Only a changed position marks the servo dirty, so repeated values cause no serial
		// traffic.
		if (servoPositions[servo-1] != newPos) {
			servoPositions[servo-1] = newPos;
			dirtyBits[servo-1] = true;
		}
	}
	
	/**
	 * Constantly send changed servo positions to the controller
	 */
	public void run() {

		while (areRunning) {
			// Look for changes to send to the Scott-Ed
			for (int i = 0; i < 8; i++) {
				// Sends, for example, BD0SV3M127 for servo 3 at 127, then a carriage return. There
				// is a 4 ms pause after each servo.
				if (dirtyBits[i]) {
					// Unset dirty bit first, so a position set while this one goes out is sent
					// on the next pass
					dirtyBits[i] = false;
					
					// Format string
					sendString("BD0SV" + (i + 1) + "M" + servoPositions[i]);
					
					// Sleep for a bit
					try {
						Thread.sleep(4);
					} catch (InterruptedException ie) {}
				}
			}

			// Sleep for a bit
			try {
				// Each servo is sent at most once per pass, so several sets within sleepTime send
				// only the last value.
				Thread.sleep(sleepTime);
			} catch (InterruptedException ie) {}
		}
	}
	
	
	/**
	 * Send a command string to the serial port
	 * 
	 * @param str
	 */
	synchronized protected void sendString(String str) {
		// Send out the string
		byte[] bytes = str.getBytes();
		
		// Write the byte out
		for (int i = 0; i < bytes.length; i++) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException ie) {}
			simpleSerial.writeByte(bytes[i]);
		}
	
		// Send the closing character
		simpleSerial.writeByte((byte)13);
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
