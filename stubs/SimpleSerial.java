/**
 * Stand-in for the SimpleSerial serial-port library (not served by any registry): the interface
 * the robot and servo code talk through. Only the members they call.
 */
public interface SimpleSerial {

	public boolean writeByte(byte b);

	/**
	 * Everything waiting on the port, without blocking; an empty array when nothing is.
	 */
	public byte[] readBytes();

	public String readString();
}
