import java.util.ArrayList;

/**
 * Loads the strokes for the image drawer from a drawing file (see Drawing): each point to the
 * next is one segment, scaled from the unit square to the field.
 */
public class LineSegmentLoader {

	public static ArrayList<ImageLineSegment> loadSegments(String file, double squareWidth) {
		ArrayList<ImageLineSegment> segments = new ArrayList<ImageLineSegment>();
		Drawing drawing = new Drawing(file);
		for (int i = 1; i < drawing.points.size(); i++) {
			ImageLineSegment seg = new ImageLineSegment();
			seg.x1 = (int) (drawing.points.get(i - 1).x * squareWidth);
			seg.y1 = (int) (drawing.points.get(i - 1).y * squareWidth);
			seg.x2 = (int) (drawing.points.get(i).x * squareWidth);
			seg.y2 = (int) (drawing.points.get(i).y * squareWidth);
			segments.add(seg);
		}
		return segments;
	}
}
