/**
 * A pinhole camera looking at the floor plane z = 0. Image coordinates are in pixels from the
 * image centre, x right and y up; plane points are (u, v, 0).
 */
public class ImagePlane {
	protected FTriple pos, targ, right, up;
	// Focal length in plane units, and how many pixels make one unit on the image plane
	protected double F, pixelsPerUnit;

	public ImagePlane(FTriple pos, FTriple targ, FTriple right, FTriple up, double F, double aspect, double pixelsPerUnit) {
		this.pos = pos;
		this.targ = targ.norm();
		this.right = right.norm();
		this.up = up.norm();
		this.F = F;
		this.pixelsPerUnit = pixelsPerUnit;
	}

	/**
	 * Projects a plane point into the image; null when it is not in front of the camera.
	 */
	public FTriple UVtoXY(FTriple w) {
		FTriple d = w.minus(pos);
		double depth = d.dotProduct(targ);
		if (depth <= 0)
			return null;
		double scale = F / depth * pixelsPerUnit;
		return new FTriple(d.dotProduct(right) * scale, d.dotProduct(up) * scale, 0);
	}

	/**
	 * Where the viewing ray through an image point meets the plane; null when it never does.
	 */
	public FTriple XYtoUV(FTriple p) {
		FTriple ray = targ.times(F).plus(right.times(p.val[0] / pixelsPerUnit)).plus(up.times(p.val[1] / pixelsPerUnit));
		if (ray.val[2] * pos.val[2] >= 0)
			return null;
		FTriple hit = pos.plus(ray.times(-pos.val[2] / ray.val[2]));
		return new FTriple(hit.val[0], hit.val[1], 0);
	}
}
