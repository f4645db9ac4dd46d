import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Filters > Robot: the serial ones write to the port files the simpleserial settings name.
 */
public class RobotFiltersTest {

	@Test
	public void robotPowerLightSendsTheLedCommand() throws Exception {
		File robot = Fixture.port(10);
		RobotPowerLightFilter f = new RobotPowerLightFilter();
		Fixture.link(Fixture.data(0.0), f, 0);
		Fixture.link(Fixture.data(1.0), f, 1);
		f.update(0);
		// LEDs command 139: no small LEDs, colour 127, intensity 255
		assertTrue(Fixture.sent(robot, 139, 0, 127, 255));
	}

	@Test
	public void servoControlSendsEachServoItsPosition() throws Exception {
		File servo = Fixture.port(9);
		ServoControlFilter f = new ServoControlFilter();
		Fixture.link(Fixture.data(-1.0), f, 0);
		Fixture.link(Fixture.data(0.0), f, 1);
		Fixture.link(Fixture.data(1.0), f, 2);
		f.update(0);
		assertTrue(Fixture.sent(servo, bytes("BD0SV1M0\r")));
		assertTrue(Fixture.sent(servo, bytes("BD0SV2M127\r")));
		assertTrue(Fixture.sent(servo, bytes("BD0SV3M255\r")));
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
}
