/*
 * Feeds a 160x120 black image with one white box through each mask filter, pulls a single update,
 * and probes chosen pixels. OUtil's cut resolution and Chainer's mass chain are exercised
 * directly, without a filter graph. The two heat effects take the heat image on input 0 and a
 * colour strip on input 2, and must capture the strip's colours before they are pulled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * The Effect filters that work on masks (white shapes on black), and the two heat effects.
 */
public class MaskEffectsTest {

	// A white 40x40 box at (60..99, 40..79) on black
	private static FloatImage box() {
		// fill's upper bounds are exclusive, so the box covers x 60..99 and y 40..79.
		return Fixture.fill(Fixture.image(160, 120, -1, -1, -1), 60, 40, 100, 80, 1, 1, 1);
	}

	/**
	 * Counts the pixels in [x0, x1) on row y whose channel 0 exceeds 0.9. Only near-white pixels
	 * count as lit.
	 */
	private static int lit(FloatImage img, int x0, int x1, int y) {
		int n = 0;
		for (int x = x0; x < x1; x++)
			if (Fixture.at(img, 0, x, y) > 0.9)
				n++;
		return n;
	}

	@Test
	public void erosionPeelsOnePixelOffTheMask() {
		FloatImage out = Fixture.pull(Fixture.link(box(), new ErosionFilter(), 0));
		// The box's edge columns 60 and 99 turn black, while the columns just inside them, 61 and
		// 98, stay white.
		assertEquals(-1.0, Fixture.at(out, 0, 60, 50), 0);
		assertEquals(1.0, Fixture.at(out, 1, 61, 50), 0);
		assertEquals(1.0, Fixture.at(out, 2, 98, 78), 0);
		assertEquals(-1.0, Fixture.at(out, 0, 99, 78), 0);
	}

	@Test
	public void centerOfMassGivesTheCentreOfTheBrightPixels() {
		FloatImage out = Fixture.pull(Fixture.link(box(), new CenterMassFilter(), 0));
		// The mean of x 60..99 is 79.5 and the mean of y 40..79 is 59.5.
		assertEquals(79.5, Fixture.at(out, 0, 0, 0), 1e-9);
		assertEquals(59.5, Fixture.at(out, 0, 1, 0), 1e-9);
	}

	@Test
	public void dotLocatorGivesTheCentreOfTheLongestOutline() {
		// A 4x4 dot at 10..13 has a much shorter outline than the 40x40 box, so the locator should
		// pick the box's centre.
		FloatImage mask = Fixture.fill(box(), 10, 10, 14, 14, 1, 1, 1);
		FloatImage out = Fixture.pull(Fixture.link(mask, new DotLocatorFilter(), 0));
		assertEquals(79.5, Fixture.at(out, 0, 0, 0), 0.5);
		assertEquals(59.5, Fixture.at(out, 0, 1, 0), 0.5);
		out = Fixture.pull(Fixture.link(Fixture.image(20, 20, -1, -1, -1), new DotLocatorFilter(), 0));
		// With no white pixels at all, the output holds -1000 in place of a position.
		assertEquals(-1000.0, Fixture.at(out, 0, 0, 0), 0);
	}

	@Test
	public void outlineGrowDrawsTheOutlineAndGrownCopiesAroundIt() {
		FloatImage out = Fixture.pull(Fixture.link(box(), new OutlineGrowFilter(), 0));
		assertTrue(lit(out, 59, 62, 60) > 0);
		assertTrue(lit(out, 98, 102, 60) > 0);
		// On row 60 the outline sits at the box's edges, and columns 62..97 inside the box stay
		// dark.
		assertEquals(0, lit(out, 62, 98, 60));
		// The grown copies stand outside the box, on each side
		assertTrue(lit(out, 0, 59, 60) >= 2);
		assertTrue(lit(out, 102, 160, 60) >= 2);
	}

	@Test
	public void bodySegmentationTracesTheOutline() {
		FloatImage out = Fixture.pull(Fixture.link(box(), new BodySegmentationFilter(), 0));
		assertNotEquals(-1.0, Fixture.at(out, 1, 60, 60), 0);
		assertNotEquals(-1.0, Fixture.at(out, 1, 99, 60), 0);
		// Channel 1 is set on the box's outline but not inside it or far away in the background.
		assertEquals(-1.0, Fixture.at(out, 1, 80, 60), 0);
		assertEquals(-1.0, Fixture.at(out, 1, 10, 10), 0);
	}

	@Test
	public void aShorterCrossingCutTakesTheLongerOnesPlaceOnce() {
		ArrayList<OUtil.Cut> cuts = new ArrayList<OUtil.Cut>();
		OUtil.Cut longer = new OUtil.Cut(new OUtil.Point(0, 0, 0), new OUtil.Point(10, 10, 20));
		// The two cuts cross: the longer one runs (0,0) to (10,10) and the shorter one (0,6) to
		// (6,0).
		OUtil.Cut shorter = new OUtil.Cut(new OUtil.Point(0, 6, 5), new OUtil.Point(6, 0, 10));
		OUtil.resolveIntersections(cuts, longer);
		OUtil.resolveIntersections(cuts, shorter);
		// Only the shorter cut is kept, and only once; the longer cut it crossed is dropped.
		assertEquals(Arrays.asList(shorter), cuts);
	}

	@Test
	public void aBrokenChainsPiecesPullEachOtherEquallyAndOppositely() {
		Chainer f = new Chainer();
		Chainer.MassChain chain = f.new MassChain(0, 0, 40, 10, 3, 1);
		Chainer.MassPoint end = f.new MassPoint();
		end.x = 50;
		chain.nodes.add(end);
		// The 50-long segment snaps, then its spring pulls the two ends together
		chain.update(1.0);
		chain.update(1.0);
		assertTrue(chain.broken);
		// After snapping, the first node is pulled toward the added end at x = 50.
		assertTrue(chain.nodes.get(0).vx > 0);
		// The two velocities sum to zero, so the pull on each end is equal and opposite.
		assertEquals(0.0, chain.nodes.get(0).vx + chain.nodes.get(1).vx, 1e-9);
	}

	@Test
	public void chainsAreDrawnOverABlackBackground() {
		Chainer f = Fixture.link(box(), new Chainer(), 0);
		FloatImage out = null;
		// Several ticks let the chain state run for a while before the frame is checked.
		for (int i = 0; i < 5; i++)
			out = Fixture.pull(f);
		int lit = 0;
		for (int y = 0; y < 120; y++)
			lit += lit(out, 0, 160, y);
		assertTrue(lit > 0);
		// Fewer than a quarter of the pixels are lit, so most of the background stays black.
		assertTrue(lit < 160 * 120 / 4);
	}

	// Hot spots (a hot box on a cold field) and a colour strip from red (hot) to blue (cold)
	private static FloatImage heat(EffectFilter f) {
		// Input 0 is a black 100x100 field with a white hot box at 40..59.
		Fixture.link(Fixture.fill(Fixture.image(100, 100, -1, -1, -1), 40, 40, 60, 60, 1, 1, 1), f, 0);
		// Input 2 is a 10x1 strip whose first nine pixels are red and whose last pixel is blue.
		Fixture.link(Fixture.fill(Fixture.image(10, 1, 1, -1, -1), 9, 0, 10, 1, -1, -1, 1), f, 2);
		Dialogs.click(f.getWindow(), "Capture Colors");
		return Fixture.pull(f);
	}

	@Test
	public void simpleFireColoursTheHotSpotsHot() {
		FloatImage out = heat(new SimpleFireFilter());
		// The hot box's centre comes out red, while cold pixels come out blue with no red.
		assertEquals(1.0, Fixture.at(out, 0, 50, 50), 0);
		assertEquals(1.0, Fixture.at(out, 2, 50, 90), 0);
		assertEquals(-1.0, Fixture.at(out, 0, 50, 90), 0);
	}

	@Test
	public void cyclerColoursTheHotSpotsHot() {
		FloatImage out = heat(new SimpleCyclerFilter());
		assertEquals(1.0, Fixture.at(out, 0, 50, 50), 0);
		assertEquals(1.0, Fixture.at(out, 2, 10, 10), 0);
		assertEquals(-1.0, Fixture.at(out, 0, 10, 10), 0);
	}
}
