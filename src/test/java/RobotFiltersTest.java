import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import javax.swing.JSlider;

import org.junit.Test;

/**
 * Filters > Robot: the serial ones write to the port files the simpleserial settings name.
 */
public class RobotFiltersTest {

	@Test
	public void robotPowerLightSendsTheLedCommand() throws Exception {
		File robot = Fixture.port(10);
		long from = robot.length();
		RobotPowerLightFilter f = new RobotPowerLightFilter();
		Fixture.link(Fixture.data(0.0), f, 0);
		Fixture.link(Fixture.data(1.0), f, 1);
		f.update(0);
		// LEDs command 139: no small LEDs, colour 127, intensity 255
		assertTrue(Fixture.sent(robot, from, 139, 0, 127, 255));
	}

	@Test
	public void servoControlSendsEachServoItsPosition() throws Exception {
		File servo = Fixture.port(9);
		long from = servo.length();
		ServoControlFilter f = new ServoControlFilter();
		Fixture.link(Fixture.data(-1.0), f, 0);
		Fixture.link(Fixture.data(0.0), f, 1);
		Fixture.link(Fixture.data(1.0), f, 2);
		f.update(0);
		assertTrue(Fixture.sent(servo, from, bytes("BD0SV1M0\r")));
		assertTrue(Fixture.sent(servo, from, bytes("BD0SV2M127\r")));
		assertTrue(Fixture.sent(servo, from, bytes("BD0SV3M255\r")));
	}

	@Test
	public void aServoPositionSetWhileTheLastOneGoesOutIsSentToo() throws Exception {
		File servo = Fixture.port(9);
		long from = servo.length();
		ServoControl servos = new ServoControl() {
			boolean moved;

			protected void sendString(String str) {
				super.sendString(str);
				// The servo is moved again while its command goes out
				if (!moved) {
					moved = true;
					setServo(5, 1.0);
				}
			}
		};
		servos.setServo(5, -1.0);
		assertTrue(Fixture.sent(servo, from, bytes("BD0SV5M0\r")));
		assertTrue(Fixture.sent(servo, from, bytes("BD0SV5M255\r")));
		servos.stopControl();
	}

	static int[] bytes(String s) {
		return s.chars().toArray();
	}

	@Test
	public void optimizedSelectFindsEachHueRange() {
		// Red, green and blue columns, 10 pixels wide each
		FloatImage img = Fixture.image(30, 4, 1, -1, -1);
		Fixture.fill(img, 10, 0, 20, 4, -1, 1, -1);
		Fixture.fill(img, 20, 0, 30, 4, -1, -1, 1);
		OptimizedSelectFilter f = Fixture.link(img, new OptimizedSelectFilter(), 0);
		// Hue ranges around green (120 degrees) and blue (240), any saturation and value
		Fixture.link(range(-0.5, -0.2), f, 1);
		Fixture.link(range(0.2, 0.5), f, 2);
		Dialogs.click(f.getWindow(), "Calculate Table");
		f.update(0);
		FloatImage mask = f.getOutput(2);
		assertEquals(0.0, Fixture.at(mask, 0, 5, 1), 0);
		assertEquals(1.0, Fixture.at(mask, 0, 15, 1), 0);
		assertEquals(0.0, Fixture.at(mask, 0, 25, 1), 0);
		assertEquals(1.0, Fixture.at(mask, 1, 25, 1), 0);
		assertEquals(0.0, Fixture.at(mask, 1, 15, 1), 0);
		// Centroids of the green and the blue pixels
		assertEquals(14.5, Fixture.at(f.getOutput(0), 0, 0, 0), 1e-9);
		assertEquals(24.5, Fixture.at(f.getOutput(1), 0, 0, 0), 1e-9);
		assertEquals(1.5, Fixture.at(f.getOutput(1), 0, 1, 0), 1e-9);
	}

	private static FloatImage range(double hueMin, double hueMax) {
		FloatImage r = Fixture.image(2, 1, -1, -1, -1);
		return Fixture.fill(Fixture.fill(r, 1, 0, 2, 1, hueMax, 1, 1), 0, 0, 1, 1, hueMin, -1, -1);
	}

	@Test
	public void planeTransformMapsTwoImagePointsOntoTheFloor() {
		PlaneFilter f = Fixture.link(Fixture.image(320, 240, -1, -1, -1), new PlaneFilter(), 2);
		// Points 24 px right and 48 px up of the centre, and the centre itself
		Fixture.link(Fixture.data(184, 72), f, 0);
		Fixture.link(Fixture.data(160, 120), f, 1);
		List<JSlider> sliders = Dialogs.findAll(f.getWindow(), JSlider.class);
		// Straight down from depth 6: one pixel is 6 / (0.1 * 240) = 0.25 floor units
		sliders.get(1).setValue(600);
		sliders.get(0).setValue(0);
		FloatImage out = Fixture.pull(f);
		assertEquals(6.0, Fixture.at(out, 0, 0, 0), 1e-6);
		assertEquals(12.0, Fixture.at(out, 0, 1, 0), 1e-6);
		assertEquals(0.0, Fixture.at(out, 0, 0, 1), 1e-6);
		// The grid: the line u = 0 runs down the middle, u = 5 lies 20 px right of it
		assertEquals(1.0, Fixture.at(f.planeImage, 0, 160, 100), 0);
		assertEquals(1.0, Fixture.at(f.planeImage, 0, 180, 100), 0);
		assertEquals(-1.0, Fixture.at(f.planeImage, 0, 170, 101), 0);
		// Tilted 30 degrees, the centre of the image looks at v = 6 tan 30; 48 px below it the
		// ray turns down by atan(0.2 / 0.1)
		Fixture.link(Fixture.data(160, 120), f, 0);
		Fixture.link(Fixture.data(160, 168), f, 1);
		sliders.get(0).setValue(300);
		out = Fixture.pull(f);
		assertEquals(0.0, Fixture.at(out, 0, 0, 0), 1e-6);
		assertEquals(6 * Math.tan(Math.PI / 6), Fixture.at(out, 0, 1, 0), 1e-6);
		assertEquals(6 * Math.tan(Math.PI / 6 - Math.atan(2)), Fixture.at(out, 0, 1, 1), 1e-6);
		// Rebuilt after a Load, it keeps its depth and slope
		f.rebuildFromSave();
		assertEquals(6 * Math.tan(Math.PI / 6), Fixture.at(Fixture.pull(f), 0, 1, 0), 1e-6);
		// A smaller alignment image gets a grid of its own size
		Fixture.link(Fixture.image(160, 120, -1, -1, -1), f, 2);
		Fixture.pull(f);
		assertEquals(160, f.planeImage.getWidth());
	}

	@Test
	public void robotStubSteersTheRobotTowardTheClickedTarget() throws Exception {
		File robot = Fixture.port(10);
		RobotStubFilter f = new RobotStubFilter();
		SimpleDrawerRobot drawer = (SimpleDrawerRobot) f.robot;
		// PlaneTransform's two points: (0, 0) and (1, 0), so the robot stands at (0.5, 0) facing -y
		FloatImage points = Fixture.data(0, 0);
		points.getChannelData(0)[0][1] = 1;
		Fixture.link(points, f, 0);
		drawer.roboDisplay.setTargetPos(0.5, -3);
		long from = robot.length();
		// Stopped, then rotate (already facing it), then go at the slowest speed: 0.1 is 50 mm/s
		for (int i = 0; i < 3; i++)
			f.update(0);
		assertTrue(Fixture.sent(robot, from, 145, 0, 50, 0, 50));
		// A target to the right, a quarter turn away across the zero heading: turn on the spot
		// the shorter way, left wheel back
		drawer.roboDisplay.setTargetPos(3, 0);
		from = robot.length();
		f.update(0);
		f.update(0);
		assertTrue(Fixture.sent(robot, from, 145, 0, 50, 0xff, 0xce));
	}
}
