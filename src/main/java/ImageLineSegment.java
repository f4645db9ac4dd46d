/**
 * Plain holder for one line segment's integer endpoints, (x1, y1) to (x2, y2).
 */
public class ImageLineSegment {
   int x1, y1, x2, y2;
}
