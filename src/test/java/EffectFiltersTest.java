/*
 * Exercises effect filters one at a time. Each is fed with Fixture.link, which returns the filter;
 * its output is pulled with Fixture.pull, and single channel values are checked with Fixture.at.
 * The ramp images hold each pixel's own coordinates in channels 0 and 1, so assertFrom can tell
 * which source pixel an output pixel was read from. Sliders, text fields and buttons are reached
 * through the filter's window with Dialogs, in depth-first component order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.JSlider;

import org.junit.Test;

/**
 * Filters > Effect and Effect2: each made as the menu makes it, fed through links, and pulled.
 */
public class EffectFiltersTest {

	// 160x120 with channel 0 = x / 160 and channel 1 = y / 120
	private static FloatImage ramp() {
		return ramp(160, 120);
	}

	// The same ramp on a w x h image
	private static FloatImage ramp(int w, int h) {
		FloatImage img = new FloatImage(3, w, h);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++) {
				// Divides by 160 and 120 whatever the size, so assertFrom still decodes
				// coordinates on a 320x240 ramp, where values pass 1.
				img.getChannelData(0)[x][y] = x / 160.0;
				img.getChannelData(1)[x][y] = y / 120.0;
			}
		return img;
	}

	private static List<JSlider> sliders(EffectFilter f) {
		return Dialogs.findAll(f.getWindow(), JSlider.class);
	}

	private static void assertFrom(FloatImage out, int x, int y, int srcX, int srcY) {
		assertEquals(srcX / 160.0, Fixture.at(out, 0, x, y), 1e-9);
		assertEquals(srcY / 120.0, Fixture.at(out, 1, x, y), 1e-9);
	}

	@Test
	public void baseFilterOutputsFreshNoiseEachUpdate() {
		EffectFilter f = new EffectFilter();
		FloatImage out = Fixture.pull(f);
		double first = Fixture.at(out, 0, 5, 5);
		assertTrue(first >= -1 && first < 1);
		// getOutput alone must repeat the cached value, while a new pull must give a different
		// one.
		assertEquals(first, Fixture.at(f.getOutput(0), 0, 5, 5), 0);
		assertNotEquals(first, Fixture.at(Fixture.pull(f), 0, 5, 5), 0);
	}

	@Test
	public void tenWaySwitchPassesTheSelectedInput() {
		FloatImage seven = Fixture.image(2, 2, 1, 1, 1);
		TenWaySwitchFilter f = Fixture.link(seven, new TenWaySwitchFilter(), 7);
		// Unchanged, the switch outputs something 160 wide rather than input 7's 2x2 image; once 7
		// is selected, the same image object comes back.
		assertEquals(160, Fixture.pull(f).getWidth());
		sliders(f).get(0).setValue(7);
		assertSame(seven, Fixture.pull(f));
	}

	@Test
	public void distortionShiftsEachChannelByItsDistortionInput() {
		DistortionFilter f = Fixture.link(ramp(), new DistortionFilter(), 0);
		Fixture.link(Fixture.image(160, 120, 0.4, 0.4, 0.4), f, 1);
		Fixture.link(Fixture.image(160, 120, 0, -0.4, 0), f, 2);
		// Level 5: x moves by (int)(0.4 * 5) = 2; y by -2 in channel 1 only
		FloatImage out = Fixture.pull(f);
		assertEquals(12 / 160.0, Fixture.at(out, 0, 10, 50), 1e-9);
		assertEquals(48 / 120.0, Fixture.at(out, 1, 10, 50), 1e-9);
		// Past the edge it reads column 0
		assertEquals(0.0, Fixture.at(out, 0, 159, 50), 1e-9);
	}

	@Test
	public void scrollMovesTheImageBySliderVelocityEachFrame() {
		ScrollFilter f = Fixture.link(ramp(), new ScrollFilter(), 0);
		assertFrom(Fixture.pull(f), 10, 10, 11, 11);
		// The default speed is one pixel per axis per pull, so after two pulls (159, 119) reads
		// (161, 121), which wraps to (1, 1).
		assertFrom(Fixture.pull(f), 159, 119, 1, 1);
		sliders(f).get(0).setValue(-300);
		sliders(f).get(1).setValue(0);
		// A slider value of -300 gives -3 per pull, so the x offset becomes 2 - 3 = -1 and reads
		// column 9; a y speed of 0 keeps the offset at 2, which reads row 12.
		assertFrom(Fixture.pull(f), 10, 10, 9, 12);
	}

	@Test
	public void randomColorFillsTheSizeInputWithOneOfTheColours() {
		FloatImage colours = Fixture.fill(Fixture.image(2, 1, 0.5, 0, 0), 1, 0, 2, 1, -0.5, 0, 0);
		// Input 0 holds the two colours, 0.5 and -0.5 in channel 0, and input 1 only sets the 5x4
		// size; every pixel gets the same one colour.
		FloatImage out = Fixture.pull(Fixture.link(Fixture.image(5, 4, 0, 0, 0), Fixture.link(colours, new RandomColorFilter(), 0), 1));
		assertEquals(5, out.getWidth());
		double colour = Fixture.at(out, 0, 0, 0);
		assertEquals(0.5, Math.abs(colour), 0);
		assertEquals(colour, Fixture.at(out, 0, 4, 3), 0);
	}

	@Test
	public void particleSpawnLightsPixelsWhereTheProbabilityIs() {
		FloatImage probability = Fixture.fill(Fixture.image(20, 20, -1, -1, -1), 7, 3, 8, 4, 1, 1, 1);
		FloatImage out = Fixture.pull(Fixture.link(probability, new ParticleSpawnFilter(), 0));
		assertEquals(1.0, Fixture.at(out, 0, 7, 3), 0);
		double lit = 0;
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 20; y++)
				lit += Fixture.at(out, 2, x, y) + 1;
		// A dark pixel adds 0 and a lit one adds 2, so exactly one pixel is lit.
		assertEquals(2.0, lit, 0);
		// A sample of 0 still picks a cell with weight, and an all-zero map picks one at all
		ProbabilityMap map = new ProbabilityMap(new double[][] {{0, 1}, {1, 0}});
		assertEquals(1.0, map.randPoint(0, 0).x, 0);
		assertEquals(0.0, map.randPoint(0.75, 0).x, 0);
		assertEquals(1.5, map.randPoint(0.75, 0).y, 1e-9);
		new ProbabilityMap(new double[2][2]).randPoint(0.5, 0.5);
	}

	@Test
	public void skylightIsLitAboveTheFirstBrightPixelOfEachColumn() {
		FloatImage in = Fixture.fill(Fixture.image(3, 10, -1, -1, -1), 1, 4, 2, 5, 1, 1, 1);
		FloatImage out = Fixture.pull(Fixture.link(in, new SkylightFilter(), 0));
		assertEquals(1.0, Fixture.at(out, 0, 1, 3), 0);
		assertEquals(-1.0, Fixture.at(out, 1, 1, 4), 0);
		assertEquals(-1.0, Fixture.at(out, 2, 1, 9), 0);
		// Column 1 is lit above its bright pixel at row 4 and dark from there down; column 2 has
		// no bright pixel and is lit to the bottom.
		assertEquals(1.0, Fixture.at(out, 0, 2, 9), 0);
	}

	@Test
	public void shrinkKeepsEverySecondPixel() {
		FloatImage out = Fixture.pull(Fixture.link(ramp(), new ShrinkFilter(), 0));
		assertEquals(80, out.getWidth());
		assertFrom(out, 7, 5, 14, 10);
	}

	@Test
	public void compositeBlendsTheInputsByTheMask() {
		FloatImage mask = Fixture.fill(Fixture.image(3, 1, -1, 0, 0), 1, 0, 2, 1, 1, 0, 0);
		Fixture.fill(mask, 2, 0, 3, 1, 0, 0, 0);
		CompositeFilter f = Fixture.link(mask, new CompositeFilter(), 2);
		Fixture.link(Fixture.image(3, 1, 1, 1, 1), f, 0);
		Fixture.link(Fixture.image(4, 4, -1, -1, 0), f, 1);
		FloatImage out = Fixture.pull(f);
		// Mask channel 0 weights every channel: -1 takes input 1, 1 takes input 0, and 0 takes
		// half of each, 0.5 * 1 + 0.5 * 0 = 0.5.
		assertEquals(-1.0, Fixture.at(out, 0, 0, 0), 0);
		assertEquals(1.0, Fixture.at(out, 1, 1, 0), 0);
		assertEquals(0.5, Fixture.at(out, 2, 2, 0), 1e-9);
	}

	@Test
	public void imageMoverCentresTheImageOnTheGivenPoint() {
		ImageMoveFilter f = Fixture.link(ramp(), new ImageMoveFilter(), 0);
		Fixture.link(Fixture.image(10, 8, 0, 0, 0), f, 1);
		// Centre (90, 70): the output's (0, 0) shows (80 - 90, 60 - 70) shifted
		Fixture.link(Fixture.data(70, 50), f, 2);
		FloatImage out = Fixture.pull(f);
		// The output takes input 1's width of 10, and (3, 2) reads (13, 12), an offset of 10 on
		// each axis.
		assertEquals(10, out.getWidth());
		assertFrom(out, 3, 2, 13, 12);
		Fixture.link(Fixture.data(150, 50), f, 2);
		// At this position the output's corner reads outside the source, which gives -1.
		assertEquals(-1.0, Fixture.at(Fixture.pull(f), 0, 0, 0), 0);
	}

	@Test
	public void delayShowsEachFrameSliderUpdatesLater() {
		FloatImage in = Fixture.image(2, 2, 0.5, 0.5, 0.5);
		DelayFilter f = Fixture.link(in, new DelayFilter(), 0);
		f.update(0);
		Fixture.fill(in, 0, 0, 2, 2, -0.5, -0.5, -0.5);
		// update(0) stores the 0.5 frame; the next five pulls show older content, the sixth shows
		// that frame, and the seventh shows the first -0.5 frame.
		for (int i = 0; i < 5; i++)
			assertNotEquals(0.5, Fixture.at(Fixture.pull(f), 0, 0, 0), 0);
		assertEquals(0.5, Fixture.at(Fixture.pull(f), 0, 0, 0), 0);
		assertEquals(-0.5, Fixture.at(Fixture.pull(f), 0, 0, 0), 0);
	}

	@Test
	public void noiseReductionSubtractsTheCapturedNoise() {
		FloatImage in = Fixture.image(2, 2, 0.25, 0.25, 0.25);
		NoiseReductionFilter f = Fixture.link(in, new NoiseReductionFilter(), 0);
		Dialogs.click(f.getWindow(), "Capture Noise");
		Fixture.fill(in, 0, 0, 2, 2, 0.25, 1, 0.75);
		FloatImage out = Fixture.pull(f);
		// The output is the input minus the captured noise, minus 1: 0.25 - 0.25 - 1 = -1, 1 -
		// 0.25 - 1 = -0.25, and 0.75 - 0.25 - 1 = -0.5.
		assertEquals(-1.0, Fixture.at(out, 0, 0, 0), 1e-9);
		assertEquals(-0.25, Fixture.at(out, 1, 0, 0), 1e-9);
		assertEquals(-0.5, Fixture.at(out, 2, 1, 1), 1e-9);
	}

	@Test
	public void blurAveragesOverTheSliderRadius() {
		FloatImage in = Fixture.fill(Fixture.image(160, 120, -1, -1, -1), 50, 50, 51, 51, 1, 1, 1);
		BlurFilter f = Fixture.link(in, new BlurFilter(), 0);
		// Radius 2: a 5x5 box
		FloatImage out = Fixture.pull(f);
		// (52, 48) is within 2 of the lit pixel (50, 50), so one 1 and twenty-four -1 values give
		// -23 / 25; (53, 50) sees only dark pixels.
		assertEquals(-23 / 25.0, Fixture.at(out, 0, 52, 48), 1e-9);
		assertEquals(-1.0, Fixture.at(out, 1, 53, 50), 1e-9);
		sliders(f).get(0).setValue(3);
		// A 7x7 box now reaches the lit pixel: (1 - 48) / 49.
		assertEquals(-47 / 49.0, Fixture.at(Fixture.pull(f), 2, 53, 50), 1e-9);
	}

	@Test
	public void multiplyAndSineWorkPerPixel() {
		FloatImage a = Fixture.image(2, 2, 0.5, -0.5, 1), b = Fixture.image(3, 1, 0.5, 0.5, 0);
		FloatImage product = Fixture.pull(Fixture.link(b, Fixture.link(a, new MultiplyFilter(), 0), 1));
		assertEquals(2, product.getWidth());
		assertEquals(1, product.getHeight());
		assertEquals(0.25, Fixture.at(product, 0, 1, 0), 1e-9);
		assertEquals(-0.25, Fixture.at(product, 1, 0, 0), 1e-9);
		FloatImage sine = Fixture.pull(Fixture.link(a, new SineFilter(), 0));
		// The values match sin(pi * v): 0.5 gives 1, -0.5 gives -1, and 1 gives 0.
		assertEquals(1.0, Fixture.at(sine, 0, 0, 0), 1e-9);
		assertEquals(-1.0, Fixture.at(sine, 1, 1, 1), 1e-9);
		assertEquals(0.0, Fixture.at(sine, 2, 1, 1), 1e-9);
	}

	@Test
	public void manualCalibrationTranslatesAndScales() {
		ManualCalibrationFilter f = Fixture.link(ramp(), new ManualCalibrationFilter(), 0);
		assertFrom(Fixture.pull(f), 30, 20, 30, 20);
		sliders(f).get(0).setValue(10);
		sliders(f).get(3).setValue(50);
		FloatImage out = Fixture.pull(f);
		assertFrom(out, 30, 20, 40, 10);
		// Source x of 155 + 10 = 165 lies past the 160 wide ramp, so the pixel is -1.
		assertEquals(-1.0, Fixture.at(out, 0, 155, 20), 0);
		// A frame of another size is calibrated from the first
		Fixture.link(ramp(320, 240), f, 0);
		assertFrom(Fixture.pull(f), 30, 20, 40, 10);
	}

	@Test
	public void manualRotationTurnsAboutTheCentre() {
		ManualRotationFilter f = Fixture.link(ramp(), new ManualRotationFilter(), 0);
		// 500: half a half-turn, a quarter turn
		sliders(f).get(0).setValue(500);
		FloatImage out = Fixture.pull(f);
		// About the centre (80, 60), the offset (10, 0) turns to (0, 10), so (90, 60) reads (80,
		// 70); the corner turns off the image and gives -1.
		assertFrom(out, 90, 60, 80, 70);
		assertEquals(-1.0, Fixture.at(out, 0, 0, 0), 0);
		// A frame of another size turns about its own centre from the first
		Fixture.link(ramp(320, 240), f, 0);
		// With the centre at (160, 120), (170, 120) reads (160, 130), the same quarter turn.
		assertFrom(Fixture.pull(f), 170, 120, 160, 130);
	}

	@Test
	public void combinedCalibrationAppliesTranslationAndLensTerms() {
		CombinedCalibrationFilter f = Fixture.link(ramp(), new CombinedCalibrationFilter(), 0);
		assertFrom(Fixture.pull(f), 90, 60, 90, 60);
		sliders(f).get(0).setValue(5);
		// The slider shift of 5 shows on the next pull, with no button press.
		assertFrom(Fixture.pull(f), 90, 60, 95, 60);
		// d = 2 reads from twice the radius
		sliders(f).get(0).setValue(0);
		Dialogs.findAll(f.getWindow(), JFormattedTextField.class).get(3).setValue(2.0);
		Dialogs.click(f.getWindow(), "Make Transform");
		// The field is applied by clicking Make Transform: an offset of 10 from centre x 80
		// becomes 20, which reads x = 100.
		assertFrom(Fixture.pull(f), 90, 60, 100, 60);
		// A frame of another size is transformed about its own centre from the first
		Fixture.link(ramp(320, 240), f, 0);
		// With the centre x at 160, x = 170 reads 180, twice the offset of 10.
		assertFrom(Fixture.pull(f), 170, 120, 180, 120);
	}
}
