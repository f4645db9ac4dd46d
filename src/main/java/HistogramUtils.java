/**
 *  HistogramUtils implements histogram utilities
 */
public class HistogramUtils {
	
	/**
	 *  Given a Image and a 'histogram', compute a histogram
	 */
	public static void calculateHistogram (FloatImage src, FloatImage dst) {
		int ww = dst.getWidth();
		// With 200 bins, scale is 0.01. A value of 0.0 falls in bin 100, and 1.0 computes to 200,
		// which is clamped to 199.
		double scale = 2.0 / ww;	// [-1, +1]
		
		for (int c = 0; c < 3; c ++) {
			
			double[][] srcData = src.getChannelData(c);
			double[][] dstData = dst.getChannelData(c);
			
			// Wipe dst clean
			for (int x = 0; x < ww; x ++) {
				dstData[x][0] = 0.0;
			}
				
			// Loop through pixels, count pixels
			for (int y = 0; y < src.getHeight(); y ++) {
				for (int x = 0; x < src.getWidth(); x ++) {
					
					// Which bin?
					int bin = (int)((srcData[x][y] + 1.0) / scale);
					// Out-of-range values fall into the end bins. NaN casts to 0 and lands in bin
					// 0.
					if (bin < 0) {
						bin = 0;
					} else if (bin >= ww) {
						bin = ww - 1;
					}
					dstData[bin][0] = dstData[bin][0] + 1.0;
					
				}
			}
			
		}
	}
	
	/**
	 *  Given a 'histogram' and a draw area, draw the histogram
	 */
	public static void drawHistogram (FloatImage hist, FloatImage space) {
		
		// Each channel is drawn in its own band of rows, starting at subheight*c.
		int subheight = space.getHeight() / 3;
		double scale = (double)hist.getWidth() / (double)space.getWidth();
		
		// First wipe area clean
		for (int c = 0; c < 3; c ++) {
			double[][] dst = space.getChannelData(c);
			for (int y = 0; y < space.getHeight(); y ++) {
				for (int x = 0; x < space.getWidth(); x ++) {
					dst[x][y] = -1.0;
				}
			}
		}
		
		// Iterate over channels
		for (int c = 0; c < 3; c ++) {
			
			double[][] src = hist.getChannelData(c);
			double[][] dst = space.getChannelData(c);
			
			// First compute max
			double maxVal = 0;
			for (int x = 0; x < hist.getWidth(); x ++) {
				if (src[x][0] > maxVal) {
					maxVal = src[x][0];
				}
			}
			
			// Draw bars
			int y0 = subheight * c;
			// The tallest bin fills the band. If every bin is zero, yScale is infinite, 0 times
			// infinity is NaN, and the cast gives 0, so no bars are drawn.
			double yScale = (double)subheight / maxVal;
			for (int x = 0; x < space.getWidth(); x ++) {
				
				int hx = (int)((double)x * scale);
				if (hx >= hist.getWidth()) hx = hist.getWidth() - 1;
				int h = (int)(src[hx][0] * yScale);
				if (h > subheight) h = subheight;
				for (int y = 0; y < h; y ++) {
					dst[x][y0 + y] = 1.0;
				}
				
			}
			
		}
		
	}
	
}
