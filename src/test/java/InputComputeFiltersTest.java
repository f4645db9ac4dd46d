import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JSlider;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * Filters > Input (the image loaders), Output (Display) and Compute.
 */
public class InputComputeFiltersTest {

	// A w x 2 PNG, left half of colour rgb and right half black
	private static File png(File file, int w, int rgb) throws Exception {
		BufferedImage img = new BufferedImage(w, 2, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w / 2; x++)
			for (int y = 0; y < 2; y++)
				img.setRGB(x, y, rgb);
		ImageIO.write(img, "png", file);
		return file;
	}

	@Test
	public void imageLoaderOutputsTheChosenFilesPixels() throws Exception {
		File file = png(File.createTempFile("image", ".png"), 4, 0xff8000);
		file.deleteOnExit();
		ImageLoaderFilter f = new ImageLoaderFilter();
		Dialogs.answer(f::doImageLoadDialog, d -> {
			Dialogs.find(d, JFileChooser.class).setSelectedFile(file);
			Dialogs.find(d, JFileChooser.class).approveSelection();
		});
		FloatImage out = Fixture.pull(f);
		assertEquals(4, out.getWidth());
		assertEquals(255 / 128.0 - 1, Fixture.at(out, 0, 1, 1), 1e-9);
		assertEquals(0.0, Fixture.at(out, 1, 0, 0), 1e-9);
		assertEquals(-1.0, Fixture.at(out, 0, 3, 0), 1e-9);
		// A file that is no image leaves the loaded one in place
		File text = File.createTempFile("notes", ".png");
		text.deleteOnExit();
		Files.write(text.toPath(), "not an image".getBytes());
		f.loadImage(text.getPath());
		assertEquals(255 / 128.0 - 1, Fixture.at(Fixture.pull(f), 0, 1, 1), 1e-9);
	}

	@Test
	public void multiImageLoaderStepsThroughTheNumberedSequence() throws Exception {
		File dir = Files.createTempDirectory("sequence").toFile();
		png(new File(dir, "frame000.png"), 2, 0xff0000);
		png(new File(dir, "frame001.png"), 2, 0x0000ff);
		MultiImageLoaderFilter f = new MultiImageLoaderFilter();
		List<JTextArea> texts = Dialogs.findAll(f.getWindow(), JTextArea.class);
		texts.get(0).setText(new File(dir, "frame").getPath());
		f.maxImageField.setValue(2);
		Dialogs.click(f.getWindow(), "Start");
		assertEquals(1.0, Fixture.at(Fixture.pull(f), 0, 0, 0), 0.01);
		assertEquals(1.0, Fixture.at(Fixture.pull(f), 2, 0, 0), 0.01);
		assertEquals(1.0, Fixture.at(Fixture.pull(f), 0, 0, 0), 0.01);
		// Without leading zeroes the numbers are written plainly.
		png(new File(dir, "frame0.png"), 2, 0x0000ff);
		png(new File(dir, "frame1.png"), 2, 0x00ff00);
		Dialogs.find(f.getWindow(), JCheckBox.class).setSelected(false);
		Dialogs.click(f.getWindow(), "Start");
		Fixture.pull(f);
		assertEquals(1.0, Fixture.at(Fixture.pull(f), 1, 0, 0), 0.01);
		// So are they with leading zeroes and no digits.
		Dialogs.find(f.getWindow(), JCheckBox.class).setSelected(true);
		f.numDigitsField.setValue(0);
		Dialogs.click(f.getWindow(), "Start");
		assertEquals(1.0, Fixture.at(Fixture.pull(f), 2, 0, 0), 0.01);
		// A missing file (frame2) keeps the image before it
		f.maxImageField.setValue(3);
		Dialogs.click(f.getWindow(), "Start");
		Fixture.pull(f);
		Fixture.pull(f);
		assertEquals(1.0, Fixture.at(Fixture.pull(f), 1, 0, 0), 0.01);
		// Equal start and end numbers show that one image
		f.minImageField.setValue(1);
		f.maxImageField.setValue(1);
		Dialogs.click(f.getWindow(), "Start");
		Fixture.pull(f);
		assertEquals(1.0, Fixture.at(Fixture.pull(f), 1, 0, 0), 0.01);
	}

	@Test
	public void displayShowsItsInput() {
		DisplayFilter f = Fixture.link(Fixture.image(3, 3, -1, 1, -1), new DisplayFilter(), 0);
		f.update(0);
		assertEquals(3, f.getImage().getWidth());
		assertEquals(254 << 8, f.getImage().getRGB(1, 1) & 0xffffff);
	}

	@Test
	public void computeAverageGivesTheMeanBrightness() {
		FloatImage in = Fixture.fill(Fixture.image(2, 2, 1, 1, 1), 0, 0, 1, 2, -1, 0, -0.5);
		assertEquals(0.25, Fixture.at(Fixture.pull(Fixture.link(in, new ComputeAverageFilter(), 0)), 0, 0, 0), 1e-9);
	}

	@Test
	public void redFilterGivesChannelTwoOverChannelZero() {
		FloatImage in = Fixture.fill(Fixture.image(3, 1, 1, 0, -1), 1, 0, 2, 1, -0.5, 0, 0.25);
		Fixture.fill(in, 2, 0, 3, 1, -1, 0, 1);
		FloatImage out = Fixture.pull(Fixture.link(in, new RedFilter(), 0));
		assertEquals(-1.0, Fixture.at(out, 0, 0, 0), 0);
		assertEquals(0.75, Fixture.at(out, 1, 1, 0), 1e-9);
		assertEquals(1.0, Fixture.at(out, 2, 2, 0), 0);
	}

	@Test
	public void hsvConversionGivesHueSaturationAndValue() {
		FloatImage out = Fixture.pull(Fixture.link(Fixture.image(1, 1, -1, 1, -1), new HSVConversionFilter(), 0));
		// Pure green: hue 120 degrees, full saturation and value
		assertEquals((120 / 180.0 - 1) * 0.99, Fixture.at(out, 0, 0, 0), 1e-9);
		assertEquals(1.0, Fixture.at(out, 1, 0, 0), 1e-9);
		assertEquals(1.0, Fixture.at(out, 2, 0, 0), 1e-9);
	}

	@Test
	public void histogramsCountDrawAndBoundTheValues() {
		// Channel 0: a tenth of the pixels at -0.5, the rest at 0.5
		FloatImage in = Fixture.fill(Fixture.image(10, 10, 0.5, 0, 0), 0, 0, 1, 10, -0.5, 0, 0);
		HistogramCalculatorFilter calc = Fixture.link(in, new HistogramCalculatorFilter(), 0);
		FloatImage hist = Fixture.pull(calc);
		assertEquals(10.0, Fixture.at(hist, 0, 50, 0), 0);
		assertEquals(90.0, Fixture.at(hist, 0, 150, 0), 0);
		assertEquals(100.0, Fixture.at(hist, 1, 100, 0), 0);
		FloatImage drawn = Fixture.pull(Fixture.link(calc, new HistogramDrawFilter(), 0));
		// Channel 0's band is rows 0..99: the tallest bar fills it, the small one a ninth of it
		assertEquals(1.0, Fixture.at(drawn, 0, 150, 99), 0);
		assertEquals(1.0, Fixture.at(drawn, 0, 50, 10), 0);
		assertEquals(-1.0, Fixture.at(drawn, 0, 50, 11), 0);
		assertEquals(-1.0, Fixture.at(drawn, 0, 100, 0), 0);
		FloatImage range = Fixture.pull(Fixture.link(calc, new HistogramRangeFilter(), 0));
		// From the bin holding the first 10 % to the one past 90 %, widened by 0.2
		assertEquals(51 * 0.01 - 1 - 0.2, Fixture.at(range, 0, 0, 0), 1e-9);
		assertEquals(151 * 0.01 - 1 + 0.2, Fixture.at(range, 0, 1, 0), 1e-9);
		assertEquals(-1.0, Fixture.at(range, 1, 0, 0), 0);
		// Linked to a filter with no histogram yet, the range waits for one
		assertEquals(2, Fixture.pull(Fixture.link(Fixture.source(null), new HistogramRangeFilter(), 0)).getWidth());
	}

	@Test
	public void selectRangeKeepsPixelsInsideEveryChannelsRange() {
		FloatImage in = Fixture.fill(Fixture.image(3, 1, 0, 0, 0), 1, 0, 2, 1, 0.8, 0, 0);
		Fixture.fill(in, 2, 0, 3, 1, -0.8, 0, 0);
		FloatImage range = Fixture.fill(Fixture.image(2, 1, -1, -1, -1), 1, 0, 2, 1, 0.5, 1, 1);
		range.getChannelData(0)[0][0] = -0.5;
		SelectRangeFilter f = Fixture.link(range, Fixture.link(in, new SelectRangeFilter(), 0), 1);
		FloatImage out = Fixture.pull(f);
		assertEquals(1.0, Fixture.at(out, 0, 0, 0), 0);
		assertEquals(-1.0, Fixture.at(out, 1, 1, 0), 0);
		assertEquals(-1.0, Fixture.at(out, 2, 2, 0), 0);
		// A minimum above the maximum wraps: it keeps what lies outside the gap between them.
		range.getChannelData(0)[0][0] = 0.5;
		range.getChannelData(0)[1][0] = -0.5;
		out = Fixture.pull(f);
		assertEquals(-1.0, Fixture.at(out, 0, 0, 0), 0);
		assertEquals(1.0, Fixture.at(out, 0, 1, 0), 0);
		assertEquals(1.0, Fixture.at(out, 0, 2, 0), 0);
	}

	@Test
	public void dataCaptureHoldsTheFrameCapturedOnRequest() {
		FloatImage in = Fixture.image(2, 2, 0.5, 0.5, 0.5);
		DataCaptureFilter f = Fixture.link(in, new DataCaptureFilter(), 0);
		assertEquals(160, Fixture.pull(f).getWidth());
		Dialogs.click(f.getWindow(), "Capture Data");
		assertEquals(0.5, Fixture.at(Fixture.pull(f), 0, 1, 1), 0);
		Fixture.fill(in, 0, 0, 2, 2, -1, -1, -1);
		assertEquals(0.5, Fixture.at(Fixture.pull(f), 0, 1, 1), 0);
	}

	@Test
	public void manualRangeOutputsItsSlidersAsMinAndMax() {
		ManualRangeFilter f = new ManualRangeFilter();
		List<JSlider> sliders = Dialogs.findAll(f.getWindow(), JSlider.class);
		sliders.get(0).setValue(-20);
		sliders.get(1).setValue(60);
		sliders.get(5).setValue(100);
		FloatImage out = Fixture.pull(f);
		assertEquals(-0.2, Fixture.at(out, 0, 0, 0), 1e-9);
		assertEquals(0.6, Fixture.at(out, 0, 1, 0), 1e-9);
		assertEquals(1.0, Fixture.at(out, 2, 1, 0), 1e-9);
	}

	@Test
	public void postIdentifyFindsAMarkerPostAndLabelsIt() {
		// Three stacked bands make one post, 70 px high and 22 wide, near the right edge
		FloatImage seg = Fixture.image(160, 120, -1, -1, -1);
		for (int top : new int[] {20, 45, 70})
			Fixture.fill(seg, 120, top, 142, top + 20, 1, 1, 1);
		PostIdentifyTestFilter f = Fixture.link(Fixture.image(160, 120, -1, -1, -1), Fixture.link(seg, new PostIdentifyTestFilter(), 0), 1);
		FloatImage out = Fixture.pull(f);
		// The label "P 0 D 12980" starts at the post's top centre (131, 20) in green, two pixels
		// a font pixel, and runs off the right edge; the Gray code "0" is written 20 rows lower.
		assertEquals(-1.0, Fixture.at(out, 0, 131, 20), 0);
		assertEquals(1.0, Fixture.at(out, 1, 134, 21), 0);
		assertEquals(-1.0, Fixture.at(out, 2, 134, 21), 0);
		assertEquals(0.0, Fixture.at(out, 2, 135, 21), 0);
		assertEquals(1.0, Fixture.at(out, 1, 150, 20), 0);
		assertEquals(1.0, Fixture.at(out, 1, 131, 40), 0);
		assertEquals(-1.0, Fixture.at(out, 1, 134, 43), 0);
	}
}
