import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The robots RobotFactory can hand out, beyond the default SimpleDrawerRobot (see RobotFiltersTest).
 */
public class RobotsTest {

	@Test
	public void imageDrawerStartsOnTheBeginSignalWithTheSegmentsOfImageRob() throws Exception {
		File robot = Fixture.port(10), servo = Fixture.port(9);
		long fromRobot = robot.length();
		ImageDrawer drawer = new ImageDrawer();
		FilterLink[] links = new FilterLink[5];
		links[2] = new FilterLink(Fixture.source(Fixture.data(1.0)), null, 0, 2);
		drawer.update(0, links);
		// Safe mode, and the camera tilted up to -0.3 (sent once, when the servo first moves there)
		assertTrue(Fixture.sent(robot, fromRobot, 128));
		assertTrue(Fixture.sent(robot, fromRobot, 131));
		assertTrue(Fixture.sent(servo, 0, RobotFiltersTest.bytes("BD0SV3M89\r")));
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

	@Test
	public void imageDrawerReadsPostsThenLocalizesAndPrintsItsPosition() throws Exception {
		Fixture.port(9);
		Fixture.port(10);
		ImageDrawer drawer = new ImageDrawer();
		FilterLink[] links = new FilterLink[5];
		links[2] = new FilterLink(Fixture.source(Fixture.data(1.0)), null, 0, 2);
		drawer.update(0, links);
		// The camera, straight ahead, sees one post 29 px left of the image centre
		FloatImage seg = Fixture.image(320, 240, -1, -1, -1);
		for (int top : new int[] {20, 45, 70})
			Fixture.fill(seg, 120, top, 142, top + 20, 1, 1, 1);
		links[0] = new FilterLink(Fixture.source(seg), null, 0, 0);
		links[1] = new FilterLink(Fixture.source(Fixture.image(320, 240, -1, -1, -1)), null, 0, 1);
		links[2] = new FilterLink(Fixture.source(Fixture.data(0.0)), null, 0, 2);
		drawer.mode = ImageDrawer.MODE_READ_POSTS;
		drawer.modeStack.clear();
		drawer.modeStack.add(ImageDrawer.MODE_FINISH_LOOKING);
		drawer.update(0, links);
		assertEquals(1, drawer.seenPosts.size());
		assertEquals(Math.atan(-29 / 440.0), drawer.seenPosts.get(0).cx, 1e-9);
		// With three more posts at their true distances from (90, 90) it localizes there
		drawer.seenPosts.clear();
		PPoint[] posts = {new PPoint(0, 0), new PPoint(182.88, 0), new PPoint(182.88, 182.88)};
		for (int i = 0; i < 3; i++) {
			TrackingPost post = new TrackingPost();
			post.postNum = i;
			post.distance = posts[i].distanceTo(new PPoint(90, 90));
			drawer.seenPosts.add(post);
		}
		String printed = ProgramsTest.output(() -> drawer.update(0, links));
		String x = printed.substring(printed.indexOf("X: ") + 3).split("\\s")[0];
		String y = printed.substring(printed.indexOf("Y: ") + 3).split("\\s")[0];
		assertEquals(90, Double.parseDouble(x), 1);
		assertEquals(90, Double.parseDouble(y), 1);
		// It keeps that position and goes on to the first line
		assertTrue(drawer.bestGuessOrientationUpToDate);
		assertEquals(90, drawer.getOrientation().x, 1);
		assertEquals(ImageDrawer.MODE_GOTO_LINE_START, drawer.mode);
	}

	@Test
	public void imageDrawerTurnsStraightTowardThePointItDrivesTo() {
		List<Double> turns = new ArrayList<Double>();
		ImageDrawer drawer = new ImageDrawer() {
			public void rotate(double rads) {
				turns.add(rads);
			}

			public void drive(double distance) {
			}
		};
		// Facing along x, the point straight up the field (y grows downward) is a quarter turn
		drawer.bestGuessOrientation = new Orientation(0, 0, 0);
		drawer.goToLocation(new Orientation(0, -10, 0));
		assertEquals(-Math.PI / 2, turns.get(0), 1e-9);
		// The heading from one point to another is measured from the x axis
		assertEquals(Math.PI / 2, new Orientation(0, 0, 0, -10).theta, 1e-9);
		assertEquals(Math.atan2(10, 1), new Orientation(0, 0, 1, -10).theta, 1e-9);
	}
}
