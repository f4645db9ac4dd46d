/**
 *  HSVUtils implements RGB to HSV conversion utilities
 */
public class HSVUtils {
	
	public static FloatImage RGBtoHSV (FloatImage rgb) {
		// This works on a copy, so the caller's RGB image is left unchanged.
		FloatImage hsv = rgb.duplicate();
		RGBtoHSVinPlace(hsv);
		return hsv;
	}
	
	/**
	 *  Convert a single RGB into a single HSV
	 */
	public static double[] singlePointRGBtoHSV (double[] rgb) {
		double r, g, b;
		// Each input is mapped from [-1, +1] to [0, 1]; for example, 0.0 becomes 0.5.
		r = (rgb[0] + 1.0) / 2.0;
		g = (rgb[1] + 1.0) / 2.0;
		b = (rgb[2] + 1.0) / 2.0;
		double max, min;
		max = Math.max(r, Math.max(g, b));
		min = Math.min(r, Math.min(g, b));
		
		double h, s, v;	// OUTPUTS
		if (max == min) {
			// A gray pixel gets h = -1, which the wrap below turns into 359.
			h = -1.0;
		} else if ((r >= g) && (r > b)) {
			// Red is dominant
			if (g >= b) {
				h = 0.0 + 60.0 * ((g - b) / (max - min));
			} else {
				// Adding 360 keeps red-dominant hues positive; for example, r=1, g=0, b=0.5 gives
				// 360 - 30 = 330.
				h = 360.0 + 60.0 * ((g - b) / (max - min));
			}
		} else if ((g > r) && (g > b)) {
			// Green is dominant
			h = 120.0 + 60.0 * ((b - r) / (max - min));
		} else {
			// Blue is dominant
			h = 240.0 + 60.0 * ((r - g) / (max - min));
		}
		if (h < 0) h = h + 360;
		if (h > 360) h = h - 360;
		
		// Black has max 0, and this guard avoids dividing by zero.
		if (max == 0) {
			s = 0.0;
		} else {
			s = 1.0 - (min / max);
		}
		
		v = max;
		
		// Store into result
		double[] hsv = new double[3];
		// Examples: 0 degrees maps to -0.99, 180 to 0, and 360 to 0.99.
		hsv[0] = ((h / 180.0) - 1.0) * 0.99; // Hue: -1 <= H <= 1
		hsv[1] = (s * 2.0) - 1.0; // Saturation: -1 <= S <= 1
		hsv[2] = (v * 2.0) - 1.0; // Value: -1 <= V <= 1
		
		return hsv;
		
	}
	
	/**
	 *  Convert a RGB FloatImage to an HSV FloatImage, in place
	 */
	public static void RGBtoHSVinPlace (FloatImage rgb) {
		double[][] hChannel = rgb.getChannelData(0);
		double[][] sChannel = rgb.getChannelData(1);
		double[][] vChannel = rgb.getChannelData(2);
		double r, g, b;
		double max, min;
		double h, s, v;	// OUTPUTS
		// Each pixel's three inputs are read before its outputs are written, which makes in-place
		// conversion valid.
		
		// Loop over pixels and convert
		for (int x = 0; x < rgb.getWidth(); x ++) {
			for (int y = 0; y < rgb.getHeight(); y ++) {
				r = (hChannel[x][y] + 1.0) / 2.0;
				g = (sChannel[x][y] + 1.0) / 2.0;
				b = (vChannel[x][y] + 1.0) / 2.0;
				
				max = Math.max(r, Math.max(g, b));
				min = Math.min(r, Math.min(g, b));
				
				if (max == min) {
					h = -1.0;
				} else if ((r >= g) && (r > b)) {
					// Red is dominant
					if (g >= b) {
						h = 0.0 + 60.0 * ((g - b) / (max - min));
					} else {
						h = 360.0 + 60.0 * ((g - b) / (max - min));
					}
				} else if ((g > r) && (g > b)) {
					// Green is dominant
					h = 120.0 + 60.0 * ((b - r) / (max - min));
				} else {
					// Blue is dominant
					h = 240.0 + 60.0 * ((r - g) / (max - min));
				}
				if (h < 0) h = h + 360;
				if (h > 360) h = h - 360;
				
				if (max == 0) {
					s = 0.0;
				} else {
					s = 1.0 - (min / max);
				}
				
				v = max;
				
				// Store back into image
				hChannel[x][y] = ((h / 180.0) - 1.0) * 0.99; // Hue: -1 <= H <= 1
				sChannel[x][y] = (s * 2.0) - 1.0; // Saturation: -1 <= S <= 1
				vChannel[x][y] = (v * 2.0) - 1.0; // Value: -1 <= V <= 1
			}
		}
	}
	
}
