/**
 *  IOIdentifier is a simple struct
 */
public class IOIdentifier {
	
	/**
	 * Pairs a filter with an int index; both fields are public and reassignable.
	 */
	public EffectFilter filt;
	public int chan;
	
	public IOIdentifier (EffectFilter f, int c) {
		filt = f;
		chan = c;
	}
	
}
