/**
 * I2CFilters
 * ServoTest.java
 * Sends a test command to the Scott Ed Pololu Servo controller
 */
public class ServoTest {
	// The serial connection
	static SimpleSerial simpleSerial;
	
	
	/**
	 * Main method FTW!
	 */
	public static void main(String[] args) {
		// Set up simple serial
		simpleSerial = new SimpleSerialJava(9, 9600, 8, 0, 0);
		
		// Sleep for 1 second
		try {
			// Pause so the port can open before the first write.
			Thread.sleep(1000);
		} catch (InterruptedException ie) {}
		
		// Servo 2, position 10, in the same command form ServoControl builds.
		sendString("BD0SV2M10");
	}
	

	/**
	 * Send a command string to the serial port
	 * 
	 * @param str
	 */
	protected static void sendString(String str) {
		// Send out the string
		byte[] bytes = str.getBytes();
		
		// Write the byte out
		for (int i = 0; i < bytes.length; i++) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException ie) {}
			System.out.println("Byte: " + bytes[i]);
			// Each byte is echoed to the console before writing, and a carriage return ends the
			// command.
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
	protected static void sendValues(int[] values) {
		for (int i = 0; i < values.length; i++) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException ie) {}
			
			// Send bytes out the port
			simpleSerial.writeByte((byte)values[i]);
		}

		// Send the closing character
		simpleSerial.writeByte((byte)13);
	}
}
