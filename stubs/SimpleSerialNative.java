/**
 * Stand-in for the SimpleSerial library's native port class; it talks to the same device setting
 * as SimpleSerialJava (simpleserial.comN).
 */
public class SimpleSerialNative extends SimpleSerialJava {

	public SimpleSerialNative(int comPort, int baud, int dataBits, int stopBits, int parity) {
		super(comPort, baud, dataBits, stopBits, parity);
	}
}
