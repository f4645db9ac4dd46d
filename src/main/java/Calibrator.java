/**
 * An interface to be implemented by a calibration helper class used in 
 * camera calibration.
 *
 */
interface Calibrator {

	/**
	 * Returns a new image for the calibrating
	 * camera to use in its calibration algorithm.
	 */
    public FloatImage getNextImage();

    /**
	 * Called by the calibrating camera with its result image.
	 */
    public void processResults(FloatImage result);

    /**
	 * Returns the intermediate transform data as a 2D array of IntPoints.
	 */
    public IntPoint[][] getTransform();
}
