import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * ConnectedComponents and RemoveSmallComponents (through the union-find stand-in), at the 160x120
 * size of every default buffer.
 */
public class ComponentsTest {

	// A white 10x10 box and a white 3x3 speck on black
	private static FloatImage mask() {
		FloatImage img = Fixture.image(160, 120, -1, -1, -1);
		Fixture.fill(img, 20, 20, 30, 30, 1, 1, 1);
		return Fixture.fill(img, 100, 100, 103, 103, 1, 1, 1);
	}

	@Test
	public void connectedComponentsRanksEachRegionByItsSize() {
		FloatImage out = Fixture.pull(Fixture.link(mask(), new ConnectedComponentsFilter(), 0));
		// Rank 1, the background; rank 2, the box; rank 3, the speck (grey = rank * 0.005 - 1)
		assertEquals(-0.995, Fixture.at(out, 0, 0, 0), 1e-9);
		assertEquals(-0.995, Fixture.at(out, 2, 159, 119), 1e-9);
		assertEquals(-0.990, Fixture.at(out, 0, 25, 25), 1e-9);
		assertEquals(-0.985, Fixture.at(out, 1, 101, 101), 1e-9);
	}

	@Test
	public void regionsJoinedOnlyFromBelowAreOneComponent() {
		// A U shape: its two arms meet only at the bottom row, so the scan joins them late.
		FloatImage img = Fixture.image(160, 120, -1, -1, -1);
		Fixture.fill(img, 10, 10, 12, 40, 1, 1, 1);
		Fixture.fill(img, 20, 10, 22, 40, 1, 1, 1);
		Fixture.fill(img, 10, 40, 22, 42, 1, 1, 1);
		FloatImage out = Fixture.pull(Fixture.link(img, new ConnectedComponentsFilter(), 0));
		assertEquals(Fixture.at(out, 0, 10, 10), Fixture.at(out, 0, 21, 10), 0);
		assertEquals(-0.990, Fixture.at(out, 0, 21, 10), 1e-9);
	}

	@Test
	public void removeSmallComponentsFillsTheSmallOnesFromTheSecondInput() {
		RemoveSmallComponentsFilter f = new RemoveSmallComponentsFilter();
		Fixture.link(Fixture.image(160, 120, 0.25, 0.25, 0.25), Fixture.link(mask(), f, 0), 1);
		FloatImage out = Fixture.pull(f);
		assertEquals(1.0, Fixture.at(out, 0, 25, 25), 0);
		assertEquals(0.25, Fixture.at(out, 0, 101, 101), 0);
		assertEquals(-1.0, Fixture.at(out, 2, 0, 0), 0);
	}
}
