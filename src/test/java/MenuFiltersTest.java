/*
 * Each menu-made filter is built with new, fed fixed images through Fixture.link, and pulled once
 * per update. Where a test changes a setting, it moves the slider that Dialogs.find returns from
 * the filter's window. Several tests compare against the input image objects themselves, not
 * copies, and expected values are worked out from the input pixels written at the top of each
 * test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.swing.JSlider;

import org.junit.Test;

/**
 * The filters FilterDesktop's menus add that had no class: each made as the menu makes it, fed
 * through links, and pulled.
 */
public class MenuFiltersTest {

	private static void slide(EffectFilter f, int value) {
		Dialogs.find(f.getWindow(), JSlider.class).setValue(value);
	}

	@Test
	public void threeWaySwitchPassesTheSelectedInput() {
		// Image a is all 0 and image c is all 1. Input 1 is left unlinked.
		FloatImage a = Fixture.image(4, 4, 0, 0, 0), c = Fixture.image(4, 4, 1, 1, 1);
		ThreeWaySwitchFilter f = Fixture.link(c, Fixture.link(a, new ThreeWaySwitchFilter(), 0), 2);
		assertEquals(3, f.numInputs());
		// With the slider at 0 the output is the input image object itself, not a copy.
		assertSame(a, Fixture.pull(f));
		slide(f, 2);
		assertSame(c, Fixture.pull(f));
		// A maximum of 2 matches inputs 0..2.
		assertEquals(2, Dialogs.find(f.getWindow(), JSlider.class).getMaximum());
	}

	@Test
	public void valueSliderOutputsItsValueAsData() {
		ValueSliderFilter f = new ValueSliderFilter();
		assertEquals(0, f.numInputs());
		slide(f, 50);
		// The output is the slider value divided by 100, so 50 gives 0.5 and -100 gives -1.
		assertEquals(0.5, Fixture.at(Fixture.pull(f), 0, 0, 0), 1e-9);
		slide(f, -100);
		assertEquals(-1.0, Fixture.at(Fixture.pull(f), 0, 0, 0), 1e-9);
	}

	@Test
	public void thresholdAMakesAMaskAtOrAboveTheLevel() {
		// Row 0 holds -0.5 and row 1 holds 0.4.
		FloatImage in = Fixture.fill(Fixture.image(4, 2, -0.5, -0.5, -0.5), 0, 1, 4, 2, 0.4, 0.4, 0.4);
		ThresholdAFilter f = Fixture.link(in, new ThresholdAFilter(), 0);
		FloatImage out = Fixture.pull(f);
		assertEquals(-1.0, Fixture.at(out, 0, 0, 0), 0);
		assertEquals(1.0, Fixture.at(out, 2, 0, 1), 0);
		// A slider value of 40 sets the level to 0.4. The 0.4 row is kept because the test is
		// at-or-above, but 41 drops it.
		slide(f, 40);
		out = Fixture.pull(f);
		assertEquals(1.0, Fixture.at(out, 0, 0, 1), 0);
		slide(f, 41);
		assertEquals(-1.0, Fixture.at(Fixture.pull(f), 0, 0, 1), 0);
	}

	@Test
	public void lensCorrectionRemapsRadiallyAboutTheCentre() {
		FloatImage in = new FloatImage(3, 160, 120);
		for (int x = 0; x < 160; x++)
			for (int y = 0; y < 120; y++)
				in.getChannelData(0)[x][y] = x / 160.0;
		LensCorrectionFilter f = Fixture.link(in, new LensCorrectionFilter(), 0);
		// At the default strength, (10, 60) reads its own value, so nothing is remapped.
		assertEquals(10 / 160.0, Fixture.at(Fixture.pull(f), 0, 10, 60), 1e-9);
		// Strength 0.5: the corner reads from outside the image, the centre stays put, and a
		// point half way out reads from 1.125 times as far.
		slide(f, 500);
		FloatImage out = Fixture.pull(f);
		assertEquals(-1.0, Fixture.at(out, 0, 0, 0), 0);
		assertEquals(80 / 160.0, Fixture.at(out, 0, 80, 60), 1e-9);
		// The centre is (80, 60). The point (40, 60) is 40 out and reads from 1.125 x 40 = 45 out,
		// so it reads x = 35, which is 35/160. The tolerance allows for rounding.
		assertEquals((80 - 45) / 160.0, Fixture.at(out, 0, 40, 60), 1.5 / 160);
	}

	@Test
	public void invertBwMinAndUpscaleWorkPerPixel() {
		// Pixel 0 is (0.5, -0.25, 1) and pixel 1 is (-1, 1, 0).
		FloatImage in = Fixture.fill(Fixture.image(2, 1, 0.5, -0.25, 1), 1, 0, 2, 1, -1, 1, 0);
		FloatImage inv = Fixture.pull(Fixture.link(in, new InvertFilter(), 0));
		assertEquals(-0.5, Fixture.at(inv, 0, 0, 0), 0);
		assertEquals(0.25, Fixture.at(inv, 1, 0, 0), 0);
		FloatImage bw = Fixture.pull(Fixture.link(in, new BWMinFilter(), 0));
		for (int c = 0; c < 3; c++) {
			// BWMin copies the smallest channel of each pixel into all three channels: -0.25 for
			// pixel 0 and -1 for pixel 1.
			assertEquals(-0.25, Fixture.at(bw, c, 0, 0), 0);
			assertEquals(-1.0, Fixture.at(bw, c, 1, 0), 0);
		}
		FloatImage up = Fixture.pull(Fixture.link(in, new UpscaleFilter(), 0));
		// Upscaling doubles both sides, from 2x1 to 4x2. Output (1,1) comes from source (0,0), and
		// (2,1) from source (1,0).
		assertEquals(4, up.getWidth());
		assertEquals(2, up.getHeight());
		assertEquals(0.5, Fixture.at(up, 0, 1, 1), 0);
		assertEquals(-1.0, Fixture.at(up, 0, 2, 1), 0);
		assertEquals(1.0, Fixture.at(up, 1, 3, 0), 0);
	}

	@Test
	public void weightedAverageBlendsTheTwoInputsBySlider() {
		// Input 0 is a 4x4 image of (1, 0, 0) and input 1 a 3x2 image of (-1, -1, 0). The output
		// takes the smaller size.
		AvgFilter f = Fixture.link(Fixture.image(3, 2, -1, -1, 0), Fixture.link(Fixture.image(4, 4, 1, 0, 0), new AvgFilter(), 0), 1);
		FloatImage out = Fixture.pull(f);
		assertEquals(3, out.getWidth());
		assertEquals(0.0, Fixture.at(out, 0, 2, 1), 1e-9);
		// The default blend is an equal mean: (1 - 1)/2 = 0 and (0 - 1)/2 = -0.5. Moving the
		// slider to 100 gives input 0 alone.
		assertEquals(-0.5, Fixture.at(out, 1, 0, 0), 1e-9);
		slide(f, 100);
		assertEquals(1.0, Fixture.at(Fixture.pull(f), 0, 0, 0), 1e-9);
	}

	@Test
	public void zMultiplyKeepsBlackBlack() {
		FloatImage a = Fixture.image(1, 1, -1, 1, 0), b = Fixture.image(1, 1, 1, 1, 0);
		FloatImage out = Fixture.pull(Fixture.link(b, Fixture.link(a, new ZMultiplyFilter(), 0), 1));
		assertEquals(-1.0, Fixture.at(out, 0, 0, 0), 1e-9);
		assertEquals(1.0, Fixture.at(out, 1, 0, 0), 1e-9);
		// The results match mapping each value v to (v+1)/2, multiplying, and mapping back. For
		// channel 2, 0.5 x 0.5 = 0.25 gives -0.5, and channel 0 goes 0 x 1 to -1.
		assertEquals(-0.5, Fixture.at(out, 2, 0, 0), 1e-9);
	}
}
