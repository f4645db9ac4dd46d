import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;

import org.junit.Test;

/**
 * The robots RobotFactory can hand out, beyond the default SimpleDrawerRobot (see RobotFiltersTest).
 */
public class RobotsTest {

	@Test
	public void imageDrawerStartsOnTheBeginSignalWithTheSegmentsOfImageRob() throws Exception {
		File robot = Fixture.port(10), servo = Fixture.port(9);
		long fromRobot = robot.length(), fromServo = servo.length();
		ImageDrawer drawer = new ImageDrawer();
		FilterLink[] links = new FilterLink[5];
		links[2] = new FilterLink(Fixture.source(Fixture.data(1.0)), null, 0, 2);
		drawer.update(0, links);
		// Safe mode and the camera tilted up to -0.3
		assertTrue(Fixture.sent(robot, fromRobot, 128, 131));
		assertTrue(Fixture.sent(servo, fromServo, RobotFiltersTest.bytes("BD0SV3M89\r")));
		// image.rob's triangle, from the unit square onto the 182.88 cm field
		assertEquals(3, drawer.segments.size());
		ImageLineSegment first = drawer.segments.get(0), last = drawer.segments.get(2);
		assertEquals(54, first.x1);
		assertEquals(54, first.y1);
		assertEquals(128, first.x2);
		assertEquals(54, first.y2);
		assertEquals(91, last.x1);
		assertEquals(128, last.y1);
		// The countdown: five seconds before the first look for posts
		assertEquals(ImageDrawer.MODE_PAUSE, drawer.mode);
		assertEquals(5000, drawer.pauseTime);
	}

	@Test
	public void drawRobotDrivesThePenTowardTheBoxInBoxRob() throws Exception {
		File robot = Fixture.port(10);
		long from = robot.length();
		DrawRobot drawRobot = new DrawRobot();
		drawRobot.startRobot();
		// Direct drive commands (145) toward the box's first corner, in the Particles window
		assertTrue(Fixture.sent(robot, from, 145, -1, -1, -1, -1));
		boolean shown = false;
		for (Frame f : Frame.getFrames())
			shown |= f.getTitle().equals("Particles") && f.isShowing();
		assertTrue(shown);
	}
}
