import java.awt.Color;

/**
 * Writes short labels into a FloatImage with a 3x5 pixel font. Characters it has no glyph for
 * are left blank.
 */
public class TinyWriter {
	private static final String CHARS = "0123456789PD-";
	// Each glyph is five rows of three pixels, top row first, '1' for a lit pixel.
	private static final String[] GLYPHS = {
		"111101101101111", "010110010010111", "111001111100111", "111001111001111",
		"101101111001001", "111100111001111", "111100111101111", "111001001001001",
		"111101111101111", "111101111001111", "110101110100100", "110101101101110",
		"000000111000000"};

	/**
	 * Draws text with its top left corner at (x, y), each font pixel scale pixels wide; what falls
	 * outside the image is clipped.
	 */
	public static void drawString(String text, Color c, FloatImage img, int x, int y, int scale) {
		double[] value = {c.getRed() / 127.5 - 1.0, c.getGreen() / 127.5 - 1.0, c.getBlue() / 127.5 - 1.0};
		for (int n = 0; n < text.length(); n++) {
			int glyph = CHARS.indexOf(text.charAt(n));
			if (glyph < 0)
				continue;
			for (int bit = 0; bit < 15; bit++) {
				if (GLYPHS[glyph].charAt(bit) != '1')
					continue;
				int left = x + (n * 4 + bit % 3) * scale;
				int top = y + (bit / 3) * scale;
				for (int px = Math.max(left, 0); px < Math.min(left + scale, img.getWidth()); px++)
					for (int py = Math.max(top, 0); py < Math.min(top + scale, img.getHeight()); py++)
						for (int ch = 0; ch < 3; ch++)
							img.getChannelData(ch)[px][py] = value[ch];
			}
		}
	}
}
