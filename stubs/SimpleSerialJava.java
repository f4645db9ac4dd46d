import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in for the SimpleSerial library's port class. COM port N is the device that the system
 * property simpleserial.comN names (a serial device, or a pseudo-terminal made by socat; a plain
 * file records what is sent). When it is unset or can't be opened, the port acts closed: writes go
 * nowhere and reads are empty.
 */
public class SimpleSerialJava implements SimpleSerial {

	private FileOutputStream out;
	private FileInputStream in;

	public SimpleSerialJava(int comPort, int baud, int dataBits, int stopBits, int parity) {
		String device = System.getProperty("simpleserial.com" + comPort);
		if (device == null) {
			System.err.println("SimpleSerial: COM" + comPort + " is closed (set -Dsimpleserial.com" + comPort + "=device)");
			return;
		}
		try {
			// Raw bytes at the asked speed; a file that is no terminal keeps what stty can't set.
			new ProcessBuilder("stty", "-F", device, "" + baud, "cs" + dataBits, "raw", "-echo")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
			out = new FileOutputStream(device, true);
			// A plain file only takes what is sent: reading it would hand back the code's own bytes.
			in = new File(device).isFile() ? null : new FileInputStream(device);
		} catch (Exception e) {
			System.err.println("SimpleSerial: COM" + comPort + " (" + device + ") is closed: " + e);
			out = null;
			in = null;
		}
	}

	public boolean writeByte(byte b) {
		if (out == null) {
			return false;
		}
		try {
			out.write(b);
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public byte[] readBytes() {
		if (in == null) {
			return new byte[0];
		}
		try {
			// A plain read: a terminal can't seek, and readNBytes asks for the position first.
			byte[] waiting = new byte[in.available()];
			return Arrays.copyOf(waiting, Math.max(in.read(waiting), 0));
		} catch (IOException e) {
			return new byte[0];
		}
	}

	public String readString() {
		return new String(readBytes());
	}
}
