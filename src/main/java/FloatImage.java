/*
 * Holds a multi-channel image of doubles, with one FloatChannel per channel, each a
 * [width][height] array indexed as data[x][y]. The constructors and remake allocate every channel
 * at the same size, so all channels share imageWidth and imageHeight. copyFrom, duplicate and
 * zeroOut then walk each channel over that size through getChannelData.
 */
import java.io.Serializable;

/**
 *  FloatImage is an image that consists of floats
 */
public class FloatImage implements Serializable {
	
	private FloatChannel[] channels;
	private int imageWidth;
	private int imageHeight;
	
	private static final int DEFAULT_CHANNELS	= 3;
	private static final int DEFAULT_WIDTH		= 160;
	private static final int DEFAULT_HEIGHT		= 120;
	
	public FloatImage() {
		channels = new FloatChannel[DEFAULT_CHANNELS];
		imageWidth = DEFAULT_WIDTH;
		imageHeight = DEFAULT_HEIGHT;
		for (int i = 0; i < DEFAULT_CHANNELS; i ++) {
			channels[i] = new FloatChannel(imageWidth, imageHeight);
		}
	}
	
	public FloatImage(int NC, int WX, int WY) {
		channels = new FloatChannel[NC];
		imageWidth = WX;
		imageHeight = WY;
		for (int i = 0; i < NC; i ++) {
			channels[i] = new FloatChannel(imageWidth, imageHeight);
		}
	}
	
	/**
	 * Returns the channel's live array, not a copy, so writes through it change this image; an
	 * index outside 0..numChannels()-1 throws rather than returning null.
	 */
	public double[][] getChannelData (int i) {
		if (channels == null || channels[i] == null) {
			return null;
		} else {
			return channels[i].getData();
		}
	}
	
	/**
	 * Replaces every channel with new arrays; arrays handed out earlier by getChannelData keep the
	 * old data.
	 */
	public void remake(int NC, int WX, int WY) {
		channels = new FloatChannel[NC];
		imageWidth = WX;
		imageHeight = WY;
		for (int i = 0; i < NC; i ++) {
			channels[i] = new FloatChannel(imageWidth, imageHeight);
		}
	}
	
	/**
	 * Copies nothing and returns false unless the width, height and channel count all match.
	 */
	public boolean copyFrom (FloatImage src) {
		if ((src.getWidth() != getWidth()) ||
			(src.getHeight() != getHeight()) ||
			(src.numChannels() != numChannels())) {
			return false;
		}
		for (int i = 0; i < channels.length; i ++) {
			double[][] sData = src.getChannelData(i);
			double[][] dData = getChannelData(i);
			for (int x = 0; x < imageWidth; x ++) {
				for (int y = 0; y < imageHeight; y ++) {
					dData[x][y] = sData[x][y];
				}
			}
		}
		return true;
	}
	
	public FloatImage duplicate () {
		FloatImage fi = new FloatImage(channels.length, imageWidth, imageHeight);
		for (int i = 0; i < channels.length; i ++) {
			double[][] src = getChannelData(i);
			double[][] dst = fi.getChannelData(i);
			for (int x = 0; x < imageWidth; x ++) {
				for (int y = 0; y < imageHeight; y ++) {
					dst[x][y] = src[x][y];
				}
			}
		}
		return fi;
	}
	
	/**
	 * Fills every sample with -1.0, the bottom of the [-1, +1] range the display maps to black,
	 * not with 0.0.
	 */
	public void zeroOut () {
		for (int i = 0; i < channels.length; i ++) {
			double[][] src = getChannelData(i);
			for (int x = 0; x < imageWidth; x ++) {
				for (int y = 0; y < imageHeight; y ++) {
					src[x][y] = -1.0;
				}
			}
		}
	}
	
	public int numChannels() {
		return channels.length;
	}
	
	public int getWidth() {
		return imageWidth;
	}
	
	public int getHeight() {
		return imageHeight;
	}
}
