import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

public class OUtil {

    public static class Edge {
        public double x1, y1, x2, y2;
        public boolean used;

        public Edge() {
            used = false;
        }

        public Edge(double xa, double ya, double xb, double yb) {
            x1 = xa;
            y1 = ya;
            x2 = xb;
            y2 = yb;
            used = false;
        }

        public Point getOtherPoint(double x, double y) {
            // Picks the endpoint farther from (x, y) by city-block distance, so either end may be
            // passed in; a point equally far from both ends gets (x1, y1).
            if (Math.abs(x1 - x) + Math.abs(y1 - y) < Math.abs(x2 - x) + Math.abs(y2 - y)) {
                return new Point(x2, y2);
            } else {
                return new Point(x1, y1);
            }
        }

        public Point getOtherPoint(Point p) {
            if (p != null) {
                return getOtherPoint(p.x, p.y);
            } else {
                return null;
            }
        }
    }

    public static class Pixel {
        /**
         * Slots are 0 top, 1 right, 2 bottom, 3 left, as filled by makeEdgeField. Each Edge is
         * shared by the two pixels on either side of it.
         */
        Edge[] edges = new Edge[4];

        public int numEdges() {
            int num = 0;
            for (int k = 0; k < 4; ++k) {
                if (edges[k] != null) {
                    ++num;
                }
            }
            return num;
        }
    }

    public static class Point {
        public double x, y;
        public int arcPos;

        public Point(double xpos, double ypos) {
            x = xpos;
            y = ypos;
            arcPos = -1;
        }

        public Point(double xpos, double ypos, int ap) {
            x = xpos;
            y = ypos;
            arcPos = ap;
        }

        public Point(Point p) {
            x = p.x;
            y = p.y;
            arcPos = p.arcPos;
        }
    }

    public static class Cut {
        Point p1, p2;
        double length;

        public Cut(Point a, Point b) {
            p1 = a;
            p2 = b;
            double dx = p2.x - p1.x;
            double dy = p2.y - p1.y;
            length = Math.sqrt(dx * dx + dy * dy);
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (o instanceof Cut) {
                Cut c = (Cut) o;
                // Only the arcPos of matching ends is compared, so a cut with its ends swapped is
                // not equal and coordinates are ignored.
                return p1.arcPos == c.p1.arcPos && p2.arcPos == c.p2.arcPos;
            }
            return false;
        }
    }

    /**
     * An arc of contour indexes owned by component number owner. Both ends are inclusive, and
     * startPos > endPos means the arc wraps past the last index to 0.
     */
    public static class Segment {
        int startPos, endPos;
        int owner;

        public Segment() {
            startPos = -1;
            endPos = -1;
            owner = -1;
        }

        public Segment(int start, int end, int own) {
            startPos = start;
            endPos = end;
            owner = own;
        }

        public Segment(Segment s) {
            startPos = s.startPos;
            endPos = s.endPos;
            owner = s.owner;
        }

        public boolean containsPos(int pos) {
            if (startPos <= endPos) {
                if (pos >= startPos && pos <= endPos) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // Example with start 90 and end 10: positions 95 and 5 are inside, 50 is not.
                if (pos >= startPos || pos <= endPos) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    public static class BoundingBox implements Comparable {

        double top, left, right, bottom;
        double width, height;
        boolean marked;
        Contour contour;
        BoundingBox match;

        public BoundingBox(Contour c) {
            // These starting values assume coordinates between 0 and 10000. An empty contour
            // leaves width and height negative.
            top = 10000.0;
            left = 10000.0;
            right = -1.0;
            bottom = -1.0;
            match = null;
            marked = false;
            for (int pos = 0; pos < c.path.size(); ++pos) {
                Point p = c.path.get(pos);
                if (p.x < left) {
                    left = p.x;
                }
                if (p.x > right) {
                    right = p.x;
                }
                if (p.y < top) {
                    top = p.y;
                }
                if (p.y > bottom) {
                    bottom = p.y;
                }
            }

            width = right - left;
            height = bottom - top;
        }

        public BoundingBox() {
            match = null;
            marked = false;
        }

        public void mark() {
            marked = true;
        }

        public void unmark() {
            marked = false;
        }

        public int compareTo(Object o) {
            BoundingBox c = (BoundingBox) o;
            // Orders by top edge only, smallest first; equal tops compare as 0 whatever the other
            // sides.
            if (c.top > top) {
                return -1;
            } else {
                if (c.top < top) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }

    }

    public static class BodyComponent {
        int type;                                   //semantic role of this component

        ArrayList<BodyComponent> links;             //bcs that this bc is connected to
        ArrayList<Cut> otherCuts;                   //all other cuts that this component also borders, in addition to the primary cut
        Cut primaryCut;                             //the primary border of this bc, that determined its fragmentation from the larger shape
        Contour contour;                            //the bounding contour of this bc
        double cmx, cmy;                            //the x,y coordinates of the center of mass of this bc
        double top, left, bottom, right;

        public BodyComponent() {
            contour = new Contour();
            primaryCut = null;
            links = new ArrayList<BodyComponent>();
            otherCuts = new ArrayList<Cut>();
            type = 0;
            cmx = -1.0; //use -1 for center of mass as a flag that CM has
            cmy = -1.0; //not yet been calculated.
            top = -1.0;
            left = -1.0; //use -1 as a flag that these
            bottom = -1.0; //values have not been
            right = -1.0; //calculated yet.
        }

        //get methods for the x and y coordinates of the CM
        public double gcmx() {
            // Negative means not yet computed. An empty contour gives NaN, which fails this test,
            // so it is never recomputed.
            if (cmx < 0) {
                calculateCM();
            }
            return cmx;
        }

        public double gcmy() {
            if (cmy < 0) {
                calculateCM();
            }
            return cmy;
        }

        public int degree() {
            return links.size();
        }

        public double bbtop() {
            if (top < 0) {
                calculateCM();
            }
            return top;
        }

        public double bbleft() {
            if (left < 0) {
                calculateCM();
            }
            return left;
        }

        public double bbright() {
            if (right < 0) {
                calculateCM();
            }
            return right;
        }

        public double bbbottom() {
            if (bottom < 0) {
                calculateCM();
            }
            return bottom;
        }

        //calculate the CM of this body component
        public void calculateCM() {
            // Also recomputes the bounding box, which is why the bb getters call this method.
            double sumx = 0.0;
            double sumy = 0.0;
            top = 10000.0;
            left = 10000.0;
            right = -1.0;
            bottom = -1.0;
            //find the sums of all the x and y coordinates on the contour
            for (int pos = 0; pos < contour.path.size(); ++pos) {
                Point p = contour.path.get(pos);
                sumx += p.x;
                sumy += p.y;
                if (p.x < left) {
                    left = p.x;
                }
                if (p.x > right) {
                    right = p.x;
                }
                if (p.y < top) {
                    top = p.y;
                }
                if (p.y > bottom) {
                    bottom = p.y;
                }
            }

            //find the average (the CM)
            cmx = sumx / contour.path.size();
            cmy = sumy / contour.path.size();
        }

        //method for drawing the links to adjacent body components onto the given image
        public void drawLinks(FloatImage img) {
            // Marks the centre of mass in channel 1 only. drawLine takes both x values before both
            // y values.
            img.getChannelData(1)[(int) gcmx()][(int) gcmy()] = 1.0;
            for (int link = 0; link < links.size(); ++link) {
                BodyComponent other = links.get(link);
                drawLine(img, (int) gcmx(), (int) other.gcmx(), (int) gcmy(), (int) other.gcmy(), 1.0);
            }
        }
    }

    public static class Contour {
        ArrayList<Point> path;

        public Contour() {
            path = new ArrayList<Point>();
        }

        public Contour(ArrayList<Point> p) {
            path = p;
        }

    }

    public static class EdgeField {

        Pixel[][] efield = null;
        ArrayList<Edge> allEdges = null;
        int fieldWidth = 0, fieldHeight = 0;

        public ArrayList<Contour> getOutlines() {
            ArrayList<Contour> contours = new ArrayList<Contour>();

            if (allEdges.size() == 0) {
                System.out.println("No edges!");
            }

            // makeEdgeField must run first. Edges stay marked used, so a second call returns no
            // contours until makeEdgeField builds new edges.
            for (int ea = 0; ea < allEdges.size(); ++ea) {
                Edge e = allEdges.get(ea);
                if (!e.used) {
                    //follow this edge until it ends up back at the beginning
                    ArrayList<Point> currentContour = new ArrayList<Point>();
                    Point lastPoint = new Point(e.x1, e.y1);

                    //stop once no unused edge continues from the current point
                    while (!e.used) {
                        //add point
                        currentContour.add(lastPoint);
                        e.used = true;

                        //now get the next edge
                        lastPoint = e.getOtherPoint(lastPoint);
                        int px = (int) lastPoint.x;
                        int py = (int) lastPoint.y;
                        // When no unused edge meets this corner, e stays the edge just marked
                        // used, which ends the while loop. A corner with px or py at 0 ends it the
                        // same way, since h would be out of range.
                        if (px > 0 && py > 0) {
                            // Corner (px, py) is the top-left corner of pixel d and the
                            // bottom-right corner of pixel h. So d's top and left edges and h's
                            // right and bottom edges are the only edges that can meet there. Where
                            // diagonal pixels touch, the try order decides which way the walk
                            // turns.
                            Pixel d = efield[px][py];
                            Pixel h = efield[px - 1][py - 1];

                            //try each edge of d and then h, in turn
                            if (d.edges[0] != null && !d.edges[0].used) {
                                e = d.edges[0];
                            } else if (h.edges[1] != null && !h.edges[1].used) {
                                e = h.edges[1];
                            } else if (h.edges[2] != null && !h.edges[2].used) {
                                e = h.edges[2];
                            } else if (d.edges[3] != null && !d.edges[3].used) {
                                e = d.edges[3];
                            }
                        }
                    }

                    contours.add(new Contour(currentContour));
                }
            }

            return contours;
        }

        public void makeEdgeField(FloatImage in) {
            if (in == null) {
                return;
            }

            int width = in.getWidth();
            int height = in.getHeight();

            if (efield == null || fieldWidth != width || fieldHeight != height) {
                efield = new Pixel[width][height];
                fieldWidth = width;
                fieldHeight = height;

                for (int i = 0; i < fieldWidth; ++i) {
                    for (int j = 0; j < fieldHeight; ++j) {
                        efield[i][j] = new Pixel();
                    }
                }
            }

            double[][] pix = in.getChannelData(0);
            allEdges = new ArrayList<Edge>();

            //search for internal bright pixels and create an edge
            //on each side that borders a dark pixel
            for (int i = 1; i < fieldWidth - 1; ++i) {
                // The outer ring is skipped so that i±1 and j±1 stay inside the image. Values
                // between 0.1 and 0.9 count as neither bright nor dark and make no edge.
                for (int j = 1; j < fieldHeight - 1; ++j) {
                    if (pix[i][j] > 0.9) {
                        //there is an edge on the left, right, top or bottom side where the neighbour is dark
                        if (pix[i - 1][j] < 0.1) {
                            // Coordinates are grid corners: pixel (i, j) spans corners (i, j) to
                            // (i+1, j+1).
                            Edge e = new Edge(i, j, i, j + 1);
                            efield[i][j].edges[3] = e;
                            efield[i - 1][j].edges[1] = e;
                            allEdges.add(e);
                        }
                        if (pix[i + 1][j] < 0.1) {
                            Edge e = new Edge(i + 1, j, i + 1, j + 1);
                            efield[i][j].edges[1] = e;
                            efield[i + 1][j].edges[3] = e;
                            allEdges.add(e);
                        }
                        if (pix[i][j - 1] < 0.1) {
                            Edge e = new Edge(i, j, i + 1, j);
                            efield[i][j].edges[0] = e;
                            efield[i][j - 1].edges[2] = e;
                            allEdges.add(e);
                        }
                        if (pix[i][j + 1] < 0.1) {
                            Edge e = new Edge(i, j + 1, i + 1, j + 1);
                            efield[i][j].edges[2] = e;
                            efield[i][j + 1].edges[0] = e;
                            allEdges.add(e);
                        }
                    }
                }
            }
        }
    }

    //methods for working with our new data types
    public static Point calculateCM(Contour c) {
        // This is the mean of the path points, not the centroid of the enclosed area. An empty
        // path gives NaN.
        double sumx = 0.0;
        double sumy = 0.0;
        //find the sums of all the x and y coordinates on the contour
        for (int pos = 0; pos < c.path.size(); ++pos) {
            Point p = c.path.get(pos);
            sumx += p.x;
            sumy += p.y;
        }
        //find the average (the CM)
        double cmx = sumx / c.path.size();
        double cmy = sumy / c.path.size();
        return new Point(cmx, cmy);
    }

    //adjust c so that it is scaled by scaleFactor
    public static Contour growContour(Contour c, double scaleFactor) {
        // Example with factor 2: a point 3 to the right of the mean moves to 6 to the right.
        // arcPos is kept.
        Point cm = calculateCM(c);
        Contour c1 = new Contour();
        for (int pathPos = 0; pathPos < c.path.size(); ++pathPos) {
            Point p = c.path.get(pathPos);
            //translate coords relative to CM
            double ux = p.x - cm.x;
            double uy = p.y - cm.y;
            //scale
            c1.path.add(new Point(cm.x + ux * scaleFactor, cm.y + uy * scaleFactor, p.arcPos));
        }
        return c1;
    }

    //calculate how curved each part of the contour is from its first and second derivatives
    public static Double[] calculateCurvature(Contour c) {
        if (c == null) {
            return null;
        }
        int n = c.path.size();
        // Central differences need a distinct predecessor and successor for each point.
        if (n < 3) {
            return null;
        }

        //we need instantaneous first and second derivitives at every point on the curve
        Double[] xdash = new Double[n];
        Double[] ydash = new Double[n];
        Double[] xdashdash = new Double[n];
        Double[] ydashdash = new Double[n];
        Double[] curvature = new Double[n];

        Point currentPoint, prevPoint, nextPoint;
        int prevPos, currentPos, nextPos;

        //calculate 1st order derivates
        currentPos = 0;
        // The contour is closed, so point 0's predecessor is the last point.
        currentPoint = c.path.get(n - 1);
        nextPoint = c.path.get(1);
        xdash[currentPos] = 0.5 * (nextPoint.x - currentPoint.x);
        ydash[currentPos] = 0.5 * (nextPoint.y - currentPoint.y);
        for (currentPos = 1; currentPos < n - 1; ++currentPos) {
            prevPoint = c.path.get(currentPos - 1);
            nextPoint = c.path.get(currentPos + 1);
            xdash[currentPos] = 0.5 * (nextPoint.x - prevPoint.x);
            ydash[currentPos] = 0.5 * (nextPoint.y - prevPoint.y);
        }
        currentPos = n - 1;
        prevPoint = c.path.get(currentPos - 1);
        nextPoint = c.path.get((currentPos + 1) % n);
        xdash[currentPos] = 0.5 * (nextPoint.x - prevPoint.x);
        ydash[currentPos] = 0.5 * (nextPoint.y - prevPoint.y);

        //calculate 2nd order derivates
        prevPos = n - 1;
        nextPos = 1;
        // Second derivatives difference the first derivatives two indexes apart, wrapping the same
        // way.
        xdashdash[0] = 0.5 * (xdash[nextPos] - xdash[prevPos]);
        ydashdash[0] = 0.5 * (ydash[nextPos] - ydash[prevPos]);
        for (int pos = 1; pos < n - 1; ++pos) {
            prevPos = pos - 1;
            nextPos = pos + 1;
            xdashdash[pos] = 0.5 * (xdash[nextPos] - xdash[prevPos]);
            ydashdash[pos] = 0.5 * (ydash[nextPos] - ydash[prevPos]);
        }
        prevPos = n - 2;
        currentPos = n - 1;
        nextPos = 0;
        xdashdash[currentPos] = 0.5 * (xdash[nextPos] - xdash[prevPos]);
        ydashdash[currentPos] = 0.5 * (ydash[nextPos] - ydash[prevPos]);

        //now find the curvature of each point given the derivitives and save it all
        double kappa, d2;
        for (int pos = 0; pos < n; ++pos) {
            // Signed curvature (x'y'' - y'x'') / (x'^2 + y'^2)^1.5. The sign follows the traversal
            // direction. It does not depend on the index step, so a densely sampled circle of
            // radius 20 gives about plus or minus 0.05.
            kappa = xdash[pos] * ydashdash[pos] - ydash[pos] * xdashdash[pos];
            d2 = xdash[pos] * xdash[pos] + ydash[pos] * ydash[pos];
            d2 = Math.sqrt(d2 * d2 * d2);

            if (d2 > 0) {
                curvature[pos] = kappa / d2;
            } else {
                // A zero first derivative, where a point's two neighbours coincide, gets 1000 so
                // it ranks as sharply curved.
                curvature[pos] = 1000.0;
            }
        }

        return curvature;
    }

    /**
     * Returns points whose curvature exceeds m and is not beaten by any point within r indexes on
     * either side, wrapping round the contour.
     */
    public static ArrayList<Point> identifyCriticalPoints(Contour c, Double[] curvature, int r, double m) {
        // A passed-in curvature array must have at least as many entries as c.path.
        if (curvature == null) {
            curvature = calculateCurvature(c);
        }
        if (curvature == null) {
            return null;
        }

        if (c == null) {
            return null;
        }

        int n = c.path.size();

        //now, we have all we need, so we check each position in turn
        int pos = 0;
        boolean critical;

        ArrayList<Point> cps = new ArrayList<Point>();

        for (int i = 0; i < n; ++i) {

            //assume this is a critical point and check if there is a larger
            //curvature in the neighbourhood (including itself)
            critical = true;
            // With a positive m, bends with negative curvature never qualify.
            if (curvature[i] > m) {
                // A neighbour equal to point i does not disqualify it, so a run of equal maxima
                // yields several critical points.
                for (int j = i - r; j <= i + r; ++j) {
                    pos = j;
                    // The loop rather than a single addition covers r larger than n.
                    while (pos < 0) {
                        pos += n;
                    }
                    if (pos >= n) {
                        pos %= n;
                    }
                    //if a neighbour is bigger, not a critical point
                    if (curvature[pos] > curvature[i]) {
                        critical = false;
                    }
                }
            } else {
                critical = false;
            }

            if (critical) {
                //put this point on the list
                Point p = c.path.get(i);
                // Sets arcPos on the contour's own Point. getCuts and makeComponents read it as
                // the index into this contour.
                p.arcPos = i;
                cps.add(p);
            }

        }

        return cps;
    }

    public static Contour smoothContour(Contour c, int r) {
        // r must be at least 1; r of 0 divides by zero samples and gives NaN points. A contour
        // shorter than r returns null.
        if (c == null || c.path.size() < r) {
            return null;
        }

        //calculate the smoothed version of this contour
        ArrayList<Point> smoothed = new ArrayList<Point>(c.path.size());
        int pos = 0;
        int samples = r * 2;//number of neighbouring points to use for smoothing

        double sumx, sumy;
        for (int i = 0; i < c.path.size(); ++i) {
            //smooth the ith point on the contour by averaging its neighbours
            sumx = 0.0;
            sumy = 0.0;

            // The window holds r points before i, i itself and r-1 after, 2r in all; with r 2,
            // point i becomes the mean of i-2 through i+1.
            for (int j = i - r; j < i + r; ++j) {
                pos = j;
                while (pos < 0) {
                    pos += c.path.size();
                }
                if (pos >= c.path.size()) {
                    pos %= c.path.size();
                }
                sumx += c.path.get(pos).x;
                sumy += c.path.get(pos).y;
            }
            sumx /= samples;
            sumy /= samples;

            // New points get arcPos -1, so the input indexes are lost.
            smoothed.add(new Point(sumx, sumy));
        }

        return new Contour(smoothed);
    }

    public static Contour downsampleContour(Contour c, int step) {
        if (c == null) {
            return null;
        }

        //average each point with the following step-1 points
        ArrayList<Point> lores = new ArrayList<Point>();
        double sumx, sumy;
        int samples = step;
        int pos;
        for (int i = 0; i < c.path.size(); ++i) {
            sumx = 0.0;
            sumy = 0.0;

            for (int j = i; j < i + step; ++j) {
                pos = j;
                if (pos >= c.path.size()) {
                    pos %= c.path.size();
                }
                sumx += c.path.get(pos).x;
                sumy += c.path.get(pos).y;
            }
            sumx /= samples;
            sumy /= samples;

            lores.add(new Point(sumx, sumy));
        }

        return new Contour(lores);
    }

    //method for drawing a line onto the given image
    public static void drawLine(FloatImage img, int x1, int x2, int y1, int y2, double val) {
        int dx, dy, steps, k;
        double x, y, xinc, yinc;

        dx = x2 - x1;
        dy = y2 - y1;

        // Each step moves at most one pixel on either axis.
        steps = (int) Math.max(Math.abs(dx), Math.abs(dy));

        // Nothing is drawn unless both ends lie inside the image; the line is not clipped.
        if (x1 >= 0 && x2 >= 0 && x1 < img.getWidth() && x2 < img.getWidth() && y1 >= 0 && y2 >= 0 && y1 < img.getHeight() && y2 < img.getHeight()) {
            // With equal endpoints steps is 0 and the increments are NaN, but the loop then runs
            // zero times.
            xinc = (double) dx / (double) steps;
            yinc = (double) dy / (double) steps;

            x = x1;
            y = y1;
            double[][] r = img.getChannelData(0);
            double[][] g = img.getChannelData(1);
            double[][] b = img.getChannelData(2);

            // The end point itself is not drawn: (0,0) to (4,2) sets (0,0), (1,0), (2,1) and
            // (3,1).
            for (k = 0; k < steps; ++k) {
                r[(int) x][(int) y] = val;
                g[(int) x][(int) y] = val;
                b[(int) x][(int) y] = val;

                x += xinc;
                y += yinc;
            }
        }
    }

    public static void drawFilledBox(FloatImage img, int x1, int y1, int x2, int y2, double val1, double val2, double val3) {
        // Corners are clamped into the image and both are inclusive; if x1 > x2 or y1 > y2 after
        // clamping, nothing is filled.
        if (x1 < 0) {
            x1 = 0;
        }
        if (x1 >= img.getWidth()) {
            x1 = img.getWidth() - 1;
        }
        if (x2 < 0) {
            x2 = 0;
        }
        if (x2 >= img.getWidth()) {
            x2 = img.getWidth() - 1;
        }
        if (y1 < 0) {
            y1 = 0;
        }
        if (y1 >= img.getHeight()) {
            y1 = img.getHeight() - 1;
        }
        if (y2 < 0) {
            y2 = 0;
        }
        if (y2 >= img.getHeight()) {
            y2 = img.getHeight() - 1;
        }

        double[][] r = img.getChannelData(0);
        double[][] g = img.getChannelData(1);
        double[][] b = img.getChannelData(2);

        for (int row = y1; row <= y2; ++row) {
            for (int col = x1; col <= x2; ++col) {
                // Channel arrays are indexed [x][y].
                r[col][row] = val1;
                g[col][row] = val2;
                b[col][row] = val3;
            }
        }
    }

    //method for finding if two line segments actually intersect
    public static boolean segmentIntersection(Point a1, Point a2, Point b1, Point b2) {

        Point p;
        double ya1, ya2, yb1, yb2;
        double minx, maxx;
        double dx, dy;

        //swap points so that a1.x<=a2.x and b1.x <=b2.x
        if (a1.x > a2.x) {
            p = a1;
            a1 = a2;
            a2 = p;
        }
        if (b1.x > b2.x) {
            p = b1;
            b1 = b2;
            b2 = p;
        }

        minx = Math.max(a1.x, b1.x);
        maxx = Math.min(a2.x, b2.x);

        if (minx > maxx) {
            //check for segments that overlap horizontally
            return false;
        }

        //the line segments overlap horizontally.
        //Now we compare the heights of both segments at the two ends of the overlap;
        //if their vertical order swaps, the segments cross
        dx = a2.x - a1.x;
        dy = a2.y - a1.y;

        // A near-vertical segment (dx under 0.01) uses its own end heights instead of
        // interpolating, which avoids dividing by almost zero.
        if (Math.abs(dx) < 0.01) {
            ya1 = a1.y;
            ya2 = a2.y;
        } else {
            ya1 = (minx - a1.x) / dx * dy + a1.y;
            ya2 = (maxx - a1.x) / dx * dy + a1.y;
        }

        dx = b2.x - b1.x;
        dy = b2.y - b1.y;

        if (Math.abs(dx) < 0.01) {
            yb1 = b1.y;
            yb2 = b2.y;
        } else {
            yb1 = (minx - b1.x) / dx * dy + b1.y;
            yb2 = (maxx - b1.x) / dx * dy + b1.y;
        }

        // Comparisons are strict: segments that only touch, share an endpoint or are collinear do
        // not count as crossing. Example: (0,0)-(2,2) against (0,2)-(2,0) gives heights 0,2 and
        // 2,0, which swap, so true.
        if (((ya1 > yb1 && ya2 < yb2)) || (ya1 < yb1 && ya2 > yb2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests a-b against a polygon through every skip-th point of c (0, 1, 1+skip, ...), closed
     * back to point 0. skip must be at least 1; 0 never advances i.
     */
    public static boolean intersectsContour(Point a, Point b, Contour c, int skip) {
        if (c == null) {
            return false;
        }
        int n = c.path.size();
        if (n < 2) {
            return false;
        }

        Point p1, p2;
        p2 = c.path.get(0);
        for (int i = 1; i < n; i += skip) {
            p1 = p2;
            p2 = c.path.get(i);
            if (segmentIntersection(a, b, p1, p2)) {
                return true;
            }
        }
        if (segmentIntersection(a, b, p2, c.path.get(0))) {
            return true;
        }

        return false;
    }

    //for comparing new cuts to the existing cuts
    public static void resolveIntersections(ArrayList<Cut> cuts, Cut c) {
        // A new cut competes with every cut it crosses. c takes the slot of the first longer
        // crossing cut, and any later longer one is dropped, so c is listed once. As soon as c
        // meets a crossing cut no longer than itself, c is dropped and any replacement made so
        // far stays.
        for (int check = 0; check < cuts.size(); ++check) {
            Cut ch = cuts.get(check);
            if (segmentIntersection(ch.p1, ch.p2, c.p1, c.p2)) {
                if (ch.length > c.length) {
                    if (cuts.contains(c)) {
                        cuts.remove(check--);
                    } else {
                        cuts.set(check, c);
                    }
                } else {
                    return;
                }
            }
        }
        // Reached only when c crosses nothing or is shorter than every cut it crosses; it is
        // added unless it already stands in a replaced slot.
        if (!cuts.contains(c)) {
            cuts.add(c);
        }
    }

    /**
     * Splits the contour into body components along the cuts. Each cut end's arcPos must index
     * c.path. When a cut cannot be placed, the cuts list is reordered in place and the caller sees
     * the new order. No cuts gives an empty list, not one component.
     */
    public static ArrayList<BodyComponent> makeComponents(Contour c, ArrayList<Cut> cuts) {
        if (cuts == null || cuts.size() == 0) {
            return new ArrayList<BodyComponent>();
        }

        ArrayList<BodyComponent> bcs = new ArrayList<BodyComponent>();
        LinkedList<Segment> segments = new LinkedList<Segment>();

        boolean compsLoaded = false;
        while (!compsLoaded) {
            compsLoaded = true;
            bcs = new ArrayList<BodyComponent>();
            segments = new LinkedList<Segment>();

            //set up the base segments between the first cut
            int nextSegNum = 0;
            Cut firstCut = cuts.get(0);
            int p1 = firstCut.p1.arcPos;
            int p2 = firstCut.p2.arcPos;
            if (p1 > p2) {
                int temp = p1;
                p1 = p2;
                p2 = temp;
            }
            // The first cut splits the contour into two arcs that share both end indexes; a
            // segment's owner is its component's index in bcs.
            Segment startSeg1 = new Segment(p1, p2, 0);
            Segment startSeg2 = new Segment(p2, p1, 1);
            segments.add(startSeg1);
            segments.add(startSeg2);
            // nextSegNum always equals bcs.size(), so the owner given to a new middle segment is
            // the index its new component gets in bcs.
            nextSegNum = 2;

            //create body components to represent all of the segments created so far
            BodyComponent bc0 = new BodyComponent();            //bc for start segment 1
            BodyComponent bc1 = new BodyComponent();            //bc for start segment 2
            bc0.primaryCut = null;
            bc1.primaryCut = firstCut;
            bc0.links.add(bc1);
            bc1.links.add(bc0);
            bcs.add(bc0);
            bcs.add(bc1);

            //now we can try to run the rest of the cuts
            for (int cutNum = 1; cutNum < cuts.size(); ++cutNum) {
                Cut c1 = cuts.get(cutNum);

                p1 = c1.p1.arcPos;
                p2 = c1.p2.arcPos;

                if (p1 > p2) {
                    int temp = p1;
                    p1 = p2;
                    p2 = temp;
                }

                boolean newSegmentMade = false;
                ListIterator segCheckItr = segments.listIterator();
                while (!newSegmentMade && segCheckItr.hasNext()) {
                    Segment seg = (Segment) segCheckItr.next();
                    // A cut can only split a segment that holds both its ends; a cut crossing an
                    // earlier cut fails this test for every segment.
                    if (seg.containsPos(p1) && seg.containsPos(p2)) {
                        //if the end is less than the start,
                        //this segment wraps around, and we need to
                        //insert the point 2 before the point 1
                        //(since the larger number point comes first)
                        if (seg.endPos < seg.startPos && p1 <= seg.endPos && p2 >= seg.startPos) {
                            // Example on a 100-point contour: segment 90..10 and a cut at 5 and 95
                            // becomes p1 95, p2 5, giving the pieces 90..95, 95..5 and 5..10.
                            int temp = p1;
                            p1 = p2;
                            p2 = temp;
                        }

                        //this segment need to be split
                        int splitterCompNum = seg.owner;
                        // The first and third pieces keep the old owner, so one component can own
                        // several separate arcs; only the middle piece goes to the new component.
                        Segment newSeg1 = new Segment(seg.startPos, p1, splitterCompNum);
                        Segment newSeg2 = new Segment(p1, p2, nextSegNum);
                        Segment newSeg3 = new Segment(p2, seg.endPos, splitterCompNum);
                        nextSegNum++;

                        //make a new bc on the segment that was split
                        //(linked to the previous owner of this segment)

                        BodyComponent bcu = bcs.get(splitterCompNum);
                        BodyComponent bcw = new BodyComponent();
                        bcw.primaryCut = c1;
                        bcu.links.add(bcw);
                        bcw.links.add(bcu);
                        bcs.add(bcw);

                        // Removing and then adding through the iterator puts the three pieces
                        // where the old segment was, in that order, so the list stays in contour
                        // order.
                        segCheckItr.remove();
                        segCheckItr.add(newSeg1);
                        segCheckItr.add(newSeg2);
                        segCheckItr.add(newSeg3);

                        newSegmentMade = true;
                    }
                }

                if (!newSegmentMade) {
                    /* There has been a problem in this hierarchy. Undo this step and construct
                     * the hierarchy differently, by choosing which cut to leave out at a higher level.
                     * To do this, we start the loop again, but this time move the cut that
                     * couldnt be added in next to the cut it crosses.
                     * We find that cut by counting how many of the cut's end points lie in
                     * segments of each component; the first component holding both is the one
                     * whose primary cut was crossed, so this cut is moved up the list past it
                     * and the process restarts*/
                    int[] numPointsInSegment = new int[nextSegNum];
                    boolean foundPrimaryCut = false;
                    int primaryCutSegment = -1;
                    ListIterator countPointsItr = segments.listIterator();

                    while (!foundPrimaryCut && countPointsItr.hasNext()) {
                        Segment seg = (Segment) countPointsItr.next();
                        // Segment ends are inclusive, so a cut end on a boundary counts for both
                        // owners.
                        if (seg.containsPos(p1)) {
                            numPointsInSegment[seg.owner]++;
                        }
                        if (seg.containsPos(p2)) {
                            numPointsInSegment[seg.owner]++;
                        }
                        if (numPointsInSegment[seg.owner] >= 2) {
                            foundPrimaryCut = true;
                            primaryCutSegment = seg.owner;
                        }
                    }
                    if (!foundPrimaryCut) {
                        //TODO the crossing cut could not be found; the remaining cuts are left out
                        break;
                    }
                    //move this cut to just after the primary cut of the component it lies in
                    cuts.remove(cutNum);
                    // Component 0 has no primary cut, which gives null here.
                    Cut lastCut = bcs.get(primaryCutSegment).primaryCut;
                    if (lastCut != null) {
                        //now we can find it in the cuts list, and insert this cut one after it
                        for (int cp = 0; cp < cuts.size(); ++cp) {
                            // Matched through Cut.equals, that is, by the arcPos of the ends only.
                            if (cuts.get(cp).equals(lastCut)) {
                                cuts.add(cp + 1, c1);
                                break;
                            }
                        }
                    } else {
                        //if the last cut was null, the current cut is at the start of the list
                        cuts.add(0, c1);
                    }
                    // The whole build restarts from the first cut with the new order.
                    compsLoaded = false;
                    break;
                }
            }
        }

        //we can start filling the components up with all their pixels
        int cnPos;
        int segLength, segStart;
        int contourSize = c.path.size();
        ListIterator segCheckItr = segments.listIterator();
        while (segCheckItr.hasNext()) {
            Segment seg = (Segment) segCheckItr.next();
            BodyComponent bc = bcs.get(seg.owner);
            //number of contour points in this segment, wrapping around the end of the contour if needed
            if (seg.endPos < seg.startPos) {
                // Example on 100 points: segment 90..10 holds 10 + 100 - 90 + 1 = 21 points.
                segLength = seg.endPos + contourSize - seg.startPos + 1;
            } else {
                segLength = seg.endPos - seg.startPos + 1;
            }

            segStart = seg.startPos;

            //fill in the component from start to end using the points on the contour
            cnPos = segStart;
            for (int count = 0; count < segLength; ++count) {
                // Points are copied. An end index shared by two adjacent arcs appears in both
                // components.
                bc.contour.path.add(new Point(c.path.get(cnPos)));
                cnPos = (cnPos + 1) % contourSize;
            }
        }

        //bcs should now be ready to use.

        return bcs;
    }

    /**
     * For each critical point, looks for the shortest acceptable chord to another contour point in
     * two scans. arcPos of each point in pl must index cn.path.
     */
    public static ArrayList<Cut> getCuts(ArrayList<Point> pl, Contour cn, double cut, double maxcut, FloatImage source) {
        if (pl == null) {
            return null;
        }
        int plSize = pl.size();
        int contourSize = cn.path.size();
        int halfSize = contourSize / 2;
        double[][] whiteMatter = source.getChannelData(0);

        ArrayList<Cut> cuts = new ArrayList<Cut>();

        Point p2;
        Point currentPoint;
        double currentX, currentY, distanceToCurrent, distanceToOtherWay;
        double mx, my;
        for (int startPos = 0; startPos < plSize; ++startPos) {

            //try the cuts in two directions, one starting at this point and one at 0.5 of the contour size away
            int oppositePos = (pl.get(startPos).arcPos + halfSize) % contourSize;

            int bestCandidate1 = -1;
            double minCandidate1 = 10000.0;
            int bestCandidate2 = -1;
            double minCandidate2 = 10000.0;

            int candidatePos = pl.get(startPos).arcPos;

            Point p = pl.get(startPos);
            double thisX = p.x, thisY = p.y;

            for (int i = 0; i < halfSize; ++i) {

                //check this point on the contour as a cut candidate
                currentPoint = cn.path.get(candidatePos);
                currentX = currentPoint.x;
                currentY = currentPoint.y;
                distanceToCurrent = Math.sqrt((currentX - thisX) * (currentX - thisX) + (currentY - thisY) * (currentY - thisY));

                //find the midpoint of this segment to check the pixel at the middle
                mx = (thisX + currentX) / 2.0;
                my = (thisY + currentY) / 2.0;

                //a good cut joins points that are far apart along the contour but close together in the image
                double goodness1, goodness2;
                if (distanceToCurrent > 0.0) {
                    // Example: a point 30 steps along the contour and 5 pixels away scores 6. At i
                    // 0 the candidate is the point itself, at distance 0, and its -1 fails any cut
                    // of -1 or more.
                    goodness1 = (double) i / distanceToCurrent;
                } else {
                    goodness1 = -1.0;
                }
                // The chord's midpoint pixel in channel 0 must also be bright, and the chord must
                // not cross the contour sampled every 10 points. Among the chords that pass, the
                // shortest wins.
                if (distanceToCurrent < minCandidate1 && goodness1 > cut && whiteMatter[(int) mx][(int) my] > 0.9
                        && !intersectsContour(p, currentPoint, cn, 10)) {
                    bestCandidate1 = candidatePos;
                    minCandidate1 = distanceToCurrent;
                }

                //same for the candidate on the other side
                p2 = cn.path.get(oppositePos);
                double currentX2 = p2.x, currentY2 = p2.y;
                distanceToOtherWay = Math.sqrt((currentX2 - thisX) * (currentX2 - thisX) + (currentY2 - thisY) * (currentY2 - thisY));
                if (distanceToOtherWay > 0.0) {
                    goodness2 = (double) (halfSize - i) / distanceToOtherWay;
                } else {
                    goodness2 = -1.0;
                }

                //find the midpoint of this segment to check the pixel at the middle
                mx = (thisX + currentX2) / 2.0;
                my = (thisY + currentY2) / 2.0;

                if (distanceToOtherWay < minCandidate2 && goodness2 > cut && whiteMatter[(int) mx][(int) my] > 0.9
                        && !intersectsContour(p, p2, cn, 10)) {
                    bestCandidate2 = oppositePos;
                    minCandidate2 = distanceToOtherWay;
                }

                //update position variables
                candidatePos = (candidatePos + 1) % contourSize;
                oppositePos = (oppositePos + 1) % contourSize;
            }

            if (bestCandidate1 >= 0) {
                p2 = cn.path.get(bestCandidate1);
                // Sets arcPos on the contour's own point, which makeComponents reads.
                p2.arcPos = bestCandidate1;
                Cut c = new Cut(p, p2);
                if (c.length <= maxcut) {
                    resolveIntersections(cuts, c);
                }
            }
            if (bestCandidate2 >= 0) {
                p2 = cn.path.get(bestCandidate2);
                p2.arcPos = bestCandidate2;
                Cut c = new Cut(p, p2);
                if (c.length <= maxcut) {
                    resolveIntersections(cuts, c);
                }
            }
        }

        return cuts;
    }

    public static void drawCuts(ArrayList<Point> pl, Contour cn, double cut, double maxcut, FloatImage visualOut, FloatImage source) {
        ArrayList<Cut> cuts = getCuts(pl, cn, cut, maxcut, source);
        Cut c;
        for (int i = 0; i < cuts.size(); ++i) {
            c = cuts.get(i);
            drawLine(visualOut, (int) c.p1.x, (int) c.p2.x, (int) c.p1.y, (int) c.p2.y, 0.0);
        }

        //create a set of body components
        ArrayList<BodyComponent> bcs = makeComponents(cn, cuts);

        //sanity check
        if (bcs.size() != cuts.size() + 1) {
            if (!(bcs.size() == 0 && cuts.size() == 0)) {
                System.out.println("Mismatch!: " + bcs.size() + ", " + cuts.size());
            }
        }

        //draw body components
        for (int i = 0; i < bcs.size(); ++i) {
            BodyComponent bc = bcs.get(i);
            bc.drawLinks(visualOut);
        }

        //mark the initial point
        visualOut.getChannelData(2)[(int) cn.path.get(0).x][(int) cn.path.get(0).y] = 1.0;

    }
}
