import java.io.Serializable;

/**
 *  FloatChannel is one channel of ONE frame of a floating point image
 */
public class FloatChannel implements Serializable {
	
	/**
	 * Indexed [x][y], width first; the no-argument constructor gives 160 by 120, and remake
	 * discards all old samples.
	 */
	private double[][] _fdata;
	
	public FloatChannel() {
		_fdata = new double[160][120];
	}
	
	public FloatChannel(int WX, int WY) {
		_fdata = new double[WX][WY];
	}
	
	public void remake(int WX, int WY) {
		_fdata = new double[WX][WY];
	}
	
	public double[][] getData() {
		return _fdata;
	}
	
}
