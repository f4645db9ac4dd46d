import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 *  FloatImageScreen displays a FloatImage
 */
public class FloatImageScreen extends JComponent {
	
	private BufferedImage image;
	private int imgWidth;
	private int imgHeight;
	private int[] data;
	private int mode;
	
	// Draw characteristics...
	public static final int MODE_STRETCH = 0;
	public static final int MODE_FIXED = 1;
	
	// Default bounds...
	public static final int DEFAULT_WIDTH = 120;
	public static final int DEFAULT_HEIGHT = 120;
	
	public void initialize () {
		imgWidth = DEFAULT_WIDTH;
		imgHeight = DEFAULT_HEIGHT;
		data = new int[imgWidth * imgHeight];
		image = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, imgWidth, imgHeight, data, 0, imgWidth);
		mode = MODE_STRETCH;
	}
	
	public void paint (Graphics g) {
		if (image == null) {
			initialize();
		}
		if (mode == MODE_STRETCH) {
			g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
		} else {
			g.drawImage(image, 0, 0, this);
		}
	}
	
	public void setMode (int m) {
		mode = m;
	}
	
	public BufferedImage getImage () {
		return image;
	}
	
	public void imgUpdate (BufferedImage i) {
		image = i;
		// The caller's image is not ours to draw into: a FloatImage update makes a new buffer.
		data = null;
		repaint();
	}
	
	public void imgUpdate (FloatImage f) {
		// The buffer is reallocated only when the size changes or a caller's image is shown, so
		// the pixel array and data stay the same length.
		if ((data == null) || (imgWidth != f.getWidth()) || (imgHeight != f.getHeight())) {
			imgWidth = f.getWidth();
			imgHeight = f.getHeight();
			data = new int[imgWidth * imgHeight];
			image = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
		}
		
		// Map each channel from [-1, +1] to [0, 254] and pack into RGB pixels
		double[][] r, g, b;
		// Channels 0 to 2 are read as red, green and blue, so f needs at least three channels.
		r = f.getChannelData(0);
		g = f.getChannelData(1);
		b = f.getChannelData(2);
		int idx = 0;
		for (int y = 0; y < imgHeight; y ++) {
			for (int x = 0; x < imgWidth; x ++) {
				int rr, gg, bb;
				// Example: 0.0 gives (0+1)*127 = 127, and 1.0 gives 254.
				rr = (int)((r[x][y] + 1.0) * 127.0);
				gg = (int)((g[x][y] + 1.0) * 127.0);
				bb = (int)((b[x][y] + 1.0) * 127.0);
				// Pixels are packed row by row at index y*imgWidth+x, which matches the scan width
				// passed to setRGB below.
				data[idx ++] = (rr << 16) | (gg << 8) | bb;
			}
		}
		
		image.setRGB(0, 0, imgWidth, imgHeight, data, 0, imgWidth);
		repaint();
	}
	
}
