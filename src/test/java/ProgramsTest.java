/*
 * Runs each small program through its main and checks what it prints or what it writes to the
 * serial port files named by the simpleserial settings. Printed output is caught by swapping
 * System.out, and port output by reading only the bytes appended after a recorded file length.
 * ColorTest never stops, so it gets its own process and port, and TestoThing needs a reply, so it
 * talks to a socat pseudo-terminal pair.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The small programs, each run through its main.
 */
public class ProgramsTest {

	/**
	 * Lets a lambda that throws checked exceptions be handed to output.
	 */
	interface Main {
		void run() throws Exception;
	}

	/**
	 * Swaps in a buffer for System.out, and the finally block restores the real stream even when
	 * the program throws.
	 */
	static String output(Main program) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			program.run();
		} finally {
			System.setOut(out);
		}
		return captured.toString();
	}

	@Test
	public void hellowWorldPrintsItsLine() throws Exception {
		assertEquals("Hellow World", output(() -> HellowWorld.main(new String[0])).trim());
	}

	@Test
	public void localizationTesterEstimatesTheKnownPosition() throws Exception {
		String line = output(() -> LocalizationTester.main(new String[0])).trim();
		// Takes the text after the last "x: " and splits it at ", y: ", so "x: 91.2, y: 88.7"
		// gives 91.2 and 88.7.
		String[] xy = line.substring(line.lastIndexOf("x: ") + 3).split(", y: ");
		assertEquals(90, Double.parseDouble(xy[0]), 15);
		assertEquals(90, Double.parseDouble(xy[1]), 15);
	}

	@Test
	public void servoTestSendsItsCommandToTheServoBoard() throws Exception {
		File servo = Fixture.port(9);
		// Only bytes appended after this length are searched, so earlier tests' output on the same
		// file is ignored.
		long from = servo.length();
		ServoTest.main(new String[0]);
		assertTrue(Fixture.sent(servo, from, RobotFiltersTest.bytes("BD0SV2M10\r")));
	}

	@Test
	public void colorTestCyclesThePowerLed() throws Exception {
		// It runs until stopped, so it gets a process and a port of its own.
		File robot = File.createTempFile("com10-", ".bin");
		robot.deleteOnExit();
		Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
				"-Dsimpleserial.com10=" + robot.getPath(), "ColorTest").start();
		try {
			// First step: colour (sin 0.7 + 1) / 2 of 255, full intensity; then (sin 1.4 + 1) / 2
			assertTrue(Fixture.sent(robot, 0, 139, -1, 209, 255));
			assertTrue(Fixture.sent(robot, 0, 139, -1, 253, 255));
		} finally {
			program.destroy();
		}
	}

	@Test
	public void digitalOutTestSetsTheOutputsOnThenOff() throws Exception {
		File robot = Fixture.port(10);
		RoombaControl.getInstance();
		long from = robot.length();
		DigitalOutTest.main(new String[0]);
		assertTrue(Fixture.sent(robot, from, 131));
		assertTrue(Fixture.sent(robot, from, 147, 1));
		assertTrue(Fixture.sent(robot, from, 147, 255));
		assertTrue(Fixture.sent(robot, from, 147, 254));
		assertTrue(Fixture.sent(robot, from, 147, 0));
	}

	@Test
	public void testoThingSendsStartFullModeAndASongThenPrintsTheReply() throws Exception {
		// The robot is the far end of a pseudo-terminal pair; it answers once the start byte comes.
		File dir = Files.createTempDirectory("com7-").toFile();
		File port = new File(dir, "robot"), robot = new File(dir, "robot-peer");
		// The program is handed one link and the robot thread reads the other.
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + robot).start();
		byte[] received = new byte[15];
		try {
			// socat makes the links asynchronously, so this waits until both exist.
			while (!port.exists() || !robot.exists())
				Thread.sleep(20);
			// Reads the first byte, answers "Create OK", then reads the other 14 bytes into
			// received, which is checked only after join.
			Thread robotSide = new Thread(() -> {
				try (FileInputStream in = new FileInputStream(robot); FileOutputStream out = new FileOutputStream(robot)) {
					received[0] = (byte) in.read();
					out.write("Create OK".getBytes());
					new DataInputStream(in).readFully(received, 1, received.length - 1);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
			robotSide.start();
			// Set before main runs so that the program's COM7 opens this pseudo-terminal.
			System.setProperty("simpleserial.com7", port.getPath());
			assertEquals("String: Create OK", output(() -> TestoThing.main(new String[0])).trim());
			robotSide.join(5000);
		} finally {
			socat.destroy();
		}
		int[] expected = {128, 132, 140, 0, 4, 62, 12, 66, 12, 69, 12, 74, 36, 141, 0};
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], received[i] & 0xff);
	}

	@Test
	public void robotDisplayMovesTheTargetToAClick() throws Exception {
		RobotDisplay.main(new String[0]);
		RobotDisplay display = null;
		// Polls up to 40 times, 50 ms apart, for a showing "Frame!" window that holds a
		// RobotDisplay.
		for (int i = 0; i < 40 && display == null; i++) {
			Thread.sleep(50);
			for (Frame f : Frame.getFrames())
				if (f.getTitle().equals("Frame!") && f.isShowing() && Dialogs.find(f, RobotDisplay.class) != null)
					display = Dialogs.find(f, RobotDisplay.class);
		}
		Thread.sleep(300);
		int w = display.getWidth(), h = display.getHeight();
		// The press lands three quarters across and a quarter down, which the display maps to
		// target (2.5, 2.5).
		display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_PRESSED, 0, 0, w * 3 / 4, h / 4, 1, false));
		assertEquals(2.5, display.getTargetX(), 0.1);
		assertEquals(2.5, display.getTargetY(), 0.1);
	}
}
