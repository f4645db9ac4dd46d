import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test helpers: images the tests make, a filter that hands one out, and links made the way Make
 * Connection makes them.
 */
class Fixture {

	/** A w x h image of one colour. */
	static FloatImage image(int w, int h, double r, double g, double b) {
		FloatImage img = new FloatImage(3, w, h);
		fill(img, 0, 0, w, h, r, g, b);
		return img;
	}

	/** Paints the box [x0, x1) x [y0, y1) in one colour. */
	static FloatImage fill(FloatImage img, int x0, int y0, int x1, int y1, double r, double g, double b) {
		double[] rgb = {r, g, b};
		for (int c = 0; c < 3; c++)
			for (int x = x0; x < x1; x++)
				for (int y = y0; y < y1; y++)
					img.getChannelData(c)[x][y] = rgb[c];
		return img;
	}

	/** A DATA image: value at channel 0 [0][0] (and x, y at [0][0], [1][0] for a point). */
	static FloatImage data(double... values) {
		FloatImage img = new FloatImage(3, Math.max(values.length, 2), 2);
		for (int i = 0; i < values.length; i++)
			img.getChannelData(0)[i][0] = values[i];
		return img;
	}

	/** A filter whose output is img, as an upstream filter would give it. */
	static EffectFilter source(final FloatImage img) {
		return new EffectFilter() {
			public FloatImage getOutput(int n) {
				return img;
			}
		};
	}

	/** Links src's output into dst's input, as Make Connection does. */
	static <T extends EffectFilter> T link(EffectFilter src, T dst, int input) {
		dst.setInput(input, new FilterLink(src, dst, 0, input));
		return dst;
	}

	static <T extends EffectFilter> T link(FloatImage img, T dst, int input) {
		return link(source(img), dst, input);
	}

	/** One tick of the update thread, then the filter's output. */
	static FloatImage pull(EffectFilter f) {
		f.update(0);
		return f.getOutput(0);
	}

	static double at(FloatImage img, int c, int x, int y) {
		return img.getChannelData(c)[x][y];
	}

	/** The file that COM port com writes to (the simpleserial.comN setting), set once a run. */
	static File port(int com) throws IOException {
		String key = "simpleserial.com" + com;
		if (System.getProperty(key) == null) {
			File f = File.createTempFile("com" + com + "-", ".bin");
			f.deleteOnExit();
			System.setProperty(key, f.getPath());
		}
		return new File(System.getProperty(key));
	}

	/** Whether the bytes reach the port, in this order, past offset from, within a few seconds (-1: any byte). */
	static boolean sent(File port, long from, int... bytes) throws Exception {
		for (int tries = 0; tries < 100; tries++) {
			byte[] all = Files.readAllBytes(port.toPath());
			for (int i = (int) from; i + bytes.length <= all.length; i++) {
				int n = 0;
				while (n < bytes.length && (bytes[n] < 0 || (all[i + n] & 0xff) == bytes[n]))
					n++;
				if (n == bytes.length)
					return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
