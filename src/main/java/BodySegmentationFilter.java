/*
 * Finds body parts in a single input image and draws them as coloured overlays. getOutput runs the
 * work: it builds an edge field from channel 0 of the input, traces outlines into contours,
 * downsamples and smooths each one, and colours its points by curvature. It then marks critical
 * points, asks OUtil for cuts and body components, and paints component bounding boxes red, green
 * or blue. The three tuning values are kept in doubles and mirrored into transient sliders.
 * rebuildFromSave must build the sliders before setSliderValues runs. The pipeline uses the OUtil
 * types, while the nested classes here hold a parallel edge-tracing and component model.
 */
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;

public class BodySegmentationFilter extends EffectFilter {

    /**
     * Transient, so it is recreated in rebuildFromSave rather than saved; it holds the per-pixel
     * edge grid rebuilt on each processing pass.
     */
    protected transient OUtil.EdgeField efield;

    protected transient JSlider salienceSlider;
    protected double salienceLevel;
    /**
     * Slider steps per unit of salience; the 0..1000 slider range maps to 0.0..10.0, so the
     * default 2.0 sits at step 200.
     */
    protected static final double SALIENCE_PRECISION = 100.0d;

    protected transient JSlider maxCutSlider;
    protected double maxCutLength;
    /**
     * Slider steps per unit of cut length; the 0..10000 range maps to 0.0..1000.0, so the default
     * 200.0 sits at step 2000.
     */
    protected static final double MAX_CUT_PRECISION = 10.0d;

    protected transient JSlider minCurvatureSlider;
    protected double minCurvature;
    /**
     * Slider steps per unit of curvature; the 0..500 range maps to 0.0..0.5, so the default 0.02
     * sits at step 20.
     */
    protected static final double CURVATURE_PRECISION = 1000.0d;

    public BodySegmentationFilter () {
        super();
        // One input port; getOutput reads only index 0 and does nothing until it is linked.
        filterInputs = new FilterLink[1];
        filterInputs[0] = null;
        dead = false;
        // The random suffix runs from 0 to 999, so two filters can still end up with the same
        // name.
        filterName = "Body Segmentation " +( (int)(Math.random()*1000));
        guiWidth = 100;
        guiHeight = 100;
        guiX = 200;
        guiY = 200;
        salienceLevel = 2.0d;
        maxCutLength = 200.0d;
        minCurvature = 0.02;
        // Must come after the three defaults are set, because rebuildFromSave pushes them into the
        // new sliders through setSliderValues.
        rebuildFromSave();
    }

    @Override
    public void prepareForSave() {
        super.prepareForSave();
        // The sliders are transient, so their positions are copied into the saved doubles here or
        // the last user setting would be lost.
        getSliderValues();
    }

    /**
     * Each slider is checked for null because the transient fields are absent until
     * rebuildFromSave builds them; a missing slider leaves its double unchanged. Example:
     * curvature slider at 25 gives 25/1000 = 0.025.
     */
    public void getSliderValues () {
        if (salienceSlider != null) {
            salienceLevel = ((double)salienceSlider.getValue())/SALIENCE_PRECISION;
        }
        if (maxCutSlider != null) {
            maxCutLength = ((double)maxCutSlider.getValue()/MAX_CUT_PRECISION);
        }
        if (minCurvatureSlider != null) {
            minCurvature = ((double)minCurvatureSlider.getValue()/CURVATURE_PRECISION);
        }
    }

    public void setSliderValues () {
        System.out.println("Set slider values");
        // This needs all three sliders to be built already. Values are rounded to the nearest
        // slider step, so a saved 0.029 (28.999... steps) comes back as 29, not 28.
        salienceSlider.setValue((int)Math.round(salienceLevel*SALIENCE_PRECISION));
        maxCutSlider.setValue((int)Math.round(maxCutLength*MAX_CUT_PRECISION));
        minCurvatureSlider.setValue((int)Math.round(minCurvature*CURVATURE_PRECISION));
    }

    @Override
    public void rebuildFromSave () {
        //called after the save data is loaded into this filter
        internalBuffer = new FloatImage();
        // A fresh edge field starts with no grid; makeEdgeField allocates one sized to the first
        // input.
        efield = new OUtil.EdgeField();
        // Forces the next getOutput call to recompute instead of returning the new, empty buffer.
        needsProcessing = true;

        //setup the gui window
        guiWindow = new JInternalFrame(filterName,true,true,true,true);
        guiWindow.setSize(guiWidth,guiHeight);
        guiWindow.setLocation(guiX,guiY);

        JPanel jp = new JPanel();

        salienceSlider = new JSlider( JSlider.HORIZONTAL );        
        salienceSlider.setMajorTickSpacing(200);
        salienceSlider.setMinorTickSpacing(100);
        salienceSlider.setPaintTicks(true);
        salienceSlider.setBorder(BorderFactory.createTitledBorder("Salience Threshold"));
        salienceSlider.setMinimum(0);
        salienceSlider.setMaximum(1000);
        jp.add(salienceSlider);

        maxCutSlider = new JSlider( JSlider.HORIZONTAL );
        maxCutSlider.setMajorTickSpacing(500);
        maxCutSlider.setMinorTickSpacing(250);
        maxCutSlider.setPaintTicks(true);
        maxCutSlider.setBorder(BorderFactory.createTitledBorder("Max cut length"));
        maxCutSlider.setMinimum(0);
        maxCutSlider.setMaximum(10000);
        jp.add(maxCutSlider);

        minCurvatureSlider = new JSlider( JSlider.HORIZONTAL );
        minCurvatureSlider.setMajorTickSpacing(100);
        minCurvatureSlider.setMinorTickSpacing(50);
        minCurvatureSlider.setPaintTicks(true);
        minCurvatureSlider.setBorder(BorderFactory.createTitledBorder("Critical Point Curvature Threshold"));
        minCurvatureSlider.setMinimum(0);
        minCurvatureSlider.setMaximum(500);
        jp.add(minCurvatureSlider);

        // Runs only after all three sliders exist, which setSliderValues requires, and copies the
        // loaded or default doubles into them.
        setSliderValues();
        guiWindow.add(jp);
        guiWindow.setVisible( true );

    }

    @Override
    public FloatImage getOutput (int port) {
        // Otherwise the cached buffer from the last pass is returned unchanged.
        if (needsProcessing && filterInputs[0] != null) {
            FloatImage inputImage = filterInputs[0].getOutput();
            if (inputImage != null) {
                // The buffer is reallocated with three channels only when the size changes, so the
                // arrays fetched below match the input.
                if (inputImage.getWidth() != internalBuffer.getWidth() || inputImage.getHeight() != internalBuffer.getHeight()) {
                    internalBuffer = new FloatImage(3,inputImage.getWidth(),inputImage.getHeight());
                }
                // Slider positions are read on every pass, so the thresholds used are the ones
                // showing when processing runs.
                getSliderValues();
                int w = internalBuffer.getWidth();
                int h = internalBuffer.getHeight();
                double outputR[][] = internalBuffer.getChannelData(0);
                double outputG[][] = internalBuffer.getChannelData(1);
                double outputB[][] = internalBuffer.getChannelData(2);
                // Every pixel is reset to -1 in all channels, the low end of the -1..1 values
                // drawn below, so nothing from the previous pass survives.
                for (int x = 0; x < w; x++) {
                    for (int y = 0; y < h; y++) {
                        outputR[x][y] = -1.0d;
                        outputG[x][y] = -1.0d;
                        outputB[x][y] = -1.0d;
                    }
                }
                efield.makeEdgeField(inputImage);
                ArrayList<OUtil.Contour> outlines = efield.getOutlines();
                // Returning here skips the reset of needsProcessing, so the next call tries again.
                if (outlines == null) {
                    System.out.println("Null outline returned from get outlines");
                    return internalBuffer;
                } else if (outlines.size() == 0) {
                    System.out.println("No outlines!");
                }
                //For each contour
                for (int i = 0; i < outlines.size(); i++) {
                    OUtil.Contour c = outlines.get(i);
                    //Downsample, smooth
                    OUtil.Contour dc = OUtil.smoothContour(OUtil.smoothContour(OUtil.smoothContour(OUtil.downsampleContour(c, 5),
                                                                                             10), 10), 10);
                    Double[] curvature = OUtil.calculateCurvature(dc);
                    // A contour with no curvature result is skipped entirely: no plot, no critical
                    // points, no components.
                    if (curvature != null) {
                        int myCtr = 0;
                        for (int j = 0; j < dc.path.size(); j++) {
                            OUtil.Point p = dc.path.get(j);
                            // Coordinates are truncated and clamped into 0..w-1 and 0..h-1 so
                            // smoothed points off the image still land on a border pixel.
                            int p_x = (int)p.x;
                            int p_y = (int)p.y;
                            if (p_x < 0) p_x = 0;
                            if (p_x >= w) p_x = w - 1;
                            if (p_y < 0) p_y = 0;
                            if (p_y >= h) p_y = h - 1;
                            //Plot contour, colored by curvature
                            myCtr = (myCtr+1)%1000;
                            // Curvature is scaled by 10 and clamped to -1..1, then red gets the
                            // value and green its negation. Example: 0.05 gives red 0.5, green
                            // -0.5; 0.3 gives 3, clamped to red 1, green -1; negative curvature
                            // leans green.
                            double colorVal = curvature[j]*10.0d;
                            if (colorVal < -1.0d) colorVal = -1.0d;
                            else if (colorVal > 1.0d) colorVal = 1.0d;
                            double colorVal2 = -1.0d*colorVal;
                            outputR[p_x][p_y] = colorVal;
                            outputG[p_x][p_y] = colorVal2;
                            outputB[p_x][p_y] =  -1.0d;
                        }
                        //Identify critical points
                        ArrayList<OUtil.Point> criticalPoints = OUtil.identifyCriticalPoints(dc, curvature, 10, minCurvature);
                        //Plot critical points
                        for (int j = 0; j < criticalPoints.size(); j++) {
                            int p_x = (int)criticalPoints.get(j).x;
                            int p_y = (int)criticalPoints.get(j).y;
                            // Clamped one pixel in from the edges, so the four neighbours drawn
                            // below stay inside the buffer as well.
                            if (p_x < 1) p_x = 1;
                            if (p_x > w - 2) p_x = w - 2;
                            if (p_y < 1) p_y = 1;
                            if (p_y > h - 2) p_y = h - 2;
                            outputR[p_x][p_y] = 1.0d;
                            outputG[p_x][p_y] = 1.0d;
                            outputB[p_x][p_y] = 1.0d;
                            outputR[p_x+1][p_y] = 1.0d;
                            outputG[p_x+1][p_y] = 1.0d;
                            outputB[p_x+1][p_y] = 1.0d;
                            outputR[p_x-1][p_y] = 1.0d;
                            outputG[p_x-1][p_y] = 1.0d;
                            outputB[p_x-1][p_y] = 1.0d;
                            outputR[p_x][p_y+1] = 1.0d;
                            outputG[p_x][p_y+1] = 1.0d;
                            outputB[p_x][p_y+1] = 1.0d;
                            outputR[p_x][p_y-1] = 1.0d;
                            outputG[p_x][p_y-1] = 1.0d;
                            outputB[p_x][p_y-1] = 1.0d;
                        }
                        //Find cut lines
                        //Reconstruct the body components
                        ArrayList cuts = OUtil.getCuts(criticalPoints, dc, salienceLevel, maxCutLength, inputImage);
                        ArrayList<OUtil.BodyComponent> components = OUtil.makeComponents(dc, cuts);
                        // Contours that yield no components draw only their curvature plot and
                        // critical points.
                        if (components.size() > 0) {
                            // The first component is the starting torso candidate. If no
                            // lower-degree component has a smaller gcmy, it stays chosen whatever
                            // its degree.
                            OUtil.BodyComponent torso = components.get(0);
                            //Pick the component with the lowest center of mass to be the torso
                            for (int k = 0; k < components.size(); k++) {
                                OUtil.BodyComponent bc = components.get(k);
                                // Components linked to more than one other are boxed in red and
                                // never considered as torso.
                                if ( bc.degree() > 1) {
                                    //This component could be the head or a part of the torso
                                    //Paint it red in the image
                                    int left = (int)bc.bbleft();
                                    int right = (int)bc.bbright();
                                    int top = (int)bc.bbtop();
                                    int bottom = (int)bc.bbbottom();
                                    OUtil.drawFilledBox(internalBuffer, left, top, right, bottom, 1.0d, -1.0d, -1.0d);
                                } else {
                                    // Among degree 0 and 1 components, the one with the smallest
                                    // gcmy value becomes the torso.
                                    if (bc.gcmy() < torso.gcmy()) {
                                        torso = bc;
                                    }
                                }
                            }
                            //Make the torso green in the image
                            int left = (int)torso.bbleft();
                            int right = (int)torso.bbright();
                            int top = (int)torso.bbtop();
                            int bottom = (int)torso.bbbottom();
                            // Green is drawn after the red boxes, so it covers any overlap with
                            // them.
                            OUtil.drawFilledBox(internalBuffer, left, top, right, bottom, -1.0d, 1.0d, -1.0d);
                            //If it has degree 1, paint it blue
                            for (int k = 0; k < components.size(); k++) {
                                OUtil.BodyComponent bc = components.get(k);
                                // Reference comparison leaves the torso green; the remaining
                                // degree-1 components are boxed in blue over what was drawn
                                // before.
                                if (bc != torso && bc.degree() == 1) {
                                    left = (int)bc.bbleft();
                                    right = (int)bc.bbright();
                                    top = (int)bc.bbtop();
                                    bottom = (int)bc.bbbottom();
                                    OUtil.drawFilledBox(internalBuffer, left, top, right, bottom, -1.0d, -1.0d, 1.0d);
                                }
                            }
                        }
                    }

                }
            }
            needsProcessing = false;
        }
        return internalBuffer;
    }

    /**
     * edges holds top, right, bottom and left in indexes 0 to 3, as makeEdgeField fills them.
     * Neighbouring pixels share one Edge object for their common side.
     */
    class Pixel {
        Edge edges[] = new Edge[4];
        //TRBL
        public Pixel () {
            
        }
        public int numEdges() {
            int ret = 0;
            for (int i = 0; i < 4; i++) {
                if (edges[i] != null) ret += 1;
            }
            return ret;
        }
    }

    /**
     * arcPos is -1 when no arc position was given; Cut.equals compares only this field.
     */
    class Point {
        public double x;
        public double y;
        public int arcPos;
        public Point (double _x, double _y) {
            x = _x;
            y = _y;
            arcPos = -1;
        }
        public Point (double _x, double _y, int _arcPos) {
            x = _x;
            y = _y;
            arcPos = _arcPos;
        }
        public Point (Point p) {
            x = p.x;
            y = p.y;
            arcPos = p.arcPos;
        }
    }

    class Edge {
        public boolean used;
        public double x1;
        public double y1;
        public double x2;
        public double y2;
        public Edge () {
            used = false;
        }
        public Edge (double _x1, double _y1, double _x2, double _y2) {
            x1 = _x1;
            y1 = _y1;
            x2 = _x2;
            y2 = _y2;
            used = false;
        }
        public Point getOtherPoint (double x, double y) {
            //Endpoint farther from the given coordinates
            Point nonreferent = null;
            // The endpoint with the larger Manhattan distance from the given point is returned as
            // a new Point; on a tie the first endpoint wins. Example: edge (3,4)-(3,5) from (3,4)
            // compares 0 with 1 and returns (3,5).
            if( (Math.abs(x1 - x) + Math.abs(y1 - y)) < (Math.abs(x2 - x) + Math.abs(y2 - y))) {
                nonreferent = new Point(x2,y2);
            } else {
                nonreferent = new Point(x1,y1);
            }
            return nonreferent;
        }
        /**
         * A null point gives null rather than an endpoint.
         */
        public Point getOtherPoint (Point p) {
            Point ret = null;
            if (p != null) {
                ret = getOtherPoint(p.x,p.y);
            }
            return ret;
        }
    }

    class Contour {
        ArrayList<Point> path;
        public Contour () {
            path = new ArrayList<Point>();
        }
        public Contour (ArrayList<Point> _path) {
            // The list is kept by reference, not copied.
            path = _path;
        }
    }

    class EdgeField {
        Pixel efield[][] = null;
        ArrayList<Edge> allEdges = null;
        int fieldWidth = 0;
        int fieldHeight = 0;
        public EdgeField () {
        }
        /**
         * makeEdgeField must run first, since allEdges starts null. Each unused edge starts a walk
         * that marks edges used and steps to the far endpoint. At that corner (x,y) it tries, in
         * order, the top edge of pixel (x,y), the right and bottom edges of pixel (x-1,y-1), then
         * the left edge of (x,y): the four edges meeting there.
         */
        public ArrayList<Contour> getOutlines () {
            //assume that all pixels have 2 or 4 edges
            ArrayList<Contour> ret = new ArrayList<Contour>();
            if (allEdges.size() == 0) System.out.println("No edges!");
            for (int i = 0; i < allEdges.size(); i++) {
                Edge thisEdge = allEdges.get(i);
                if (!thisEdge.used) {
                    ArrayList<Point> ctrPath = new ArrayList<Point>();
                    Point thisPoint = new Point(thisEdge.x1,thisEdge.y1);
                    while (!thisEdge.used) {
                        ctrPath.add(thisPoint);
                        thisEdge.used = true;
                        thisPoint = thisEdge.getOtherPoint(thisPoint);
                        int thisPixelX = (int)thisPoint.x;
                        int thisPixelY = (int)thisPoint.y;
                        // Corners on row or column 0 have no up-left pixel, so the lookup is
                        // skipped. The unchanged, already used edge then ends the loop, as does
                        // finding no unused edge.
                        if (thisPixelX > 0 && thisPixelY > 0) {
                            Pixel edgePixel = efield[thisPixelX][thisPixelY];
                            Pixel diagonalPixel = efield[thisPixelX-1][thisPixelY-1];
                            if (edgePixel.edges[0] != null && !edgePixel.edges[0].used) {
                                thisEdge = edgePixel.edges[0];
                            } else if (diagonalPixel.edges[1] != null && !diagonalPixel.edges[1].used) {
                                thisEdge = diagonalPixel.edges[1];
                            }  else if (diagonalPixel.edges[2] != null && !diagonalPixel.edges[2].used) {
                                thisEdge = diagonalPixel.edges[2];
                            } else if (edgePixel.edges[3] != null && !edgePixel.edges[3].used) {
                                thisEdge = edgePixel.edges[3];
                            }
                        }
                    }
                    ret.add(new Contour(ctrPath));
                }
            }
            return ret;
        }
        /**
         * Edge coordinates are pixel corners: pixel (x,y) spans (x,y) to (x+1,y+1). The pixel grid
         * is reused while the size is unchanged and only allEdges is rebuilt.
         */
        public void makeEdgeField (FloatImage img) {
            if (img == null) return;
            double data[][] = null;
            int w = img.getWidth();
            int h = img.getHeight();
            if (efield == null || fieldWidth != w || fieldHeight != h) {
                efield = new Pixel[w][h];
                fieldWidth = w;
                fieldHeight = h;
                for (int x = 0; x < fieldWidth; x++) {
                    for (int y = 0; y < fieldHeight; y++) {
                        efield[x][y] = new Pixel();
                    }
                }
            }
            data = img.getChannelData(0);
            allEdges = new ArrayList<Edge> ();
            // Border pixels are skipped so every x-1, x+1, y-1 and y+1 read stays inside the
            // arrays.
            for (int x = 1; x < fieldWidth - 1; x++) {
                for (int y = 1; y < fieldHeight - 1; y++) {
                    // A pixel above 0.9 gets an edge on each side whose neighbour is below 0.1.
                    // Values between 0.1 and 0.9 create no edge on either side.
                    if (data[x][y] > 0.9d) {
                        if (data[x-1][y] < 0.1d) {
                            Edge thisEdge = new Edge(x,y,x,y+1);
                            efield[x][y].edges[3] = thisEdge;
                            efield[x-1][y].edges[1] = thisEdge;
                            allEdges.add(thisEdge);
                        }
                        if (data[x+1][y] < 0.1d) {
                            Edge thisEdge = new Edge(x+1,y,x+1,y+1);
                            efield[x][y].edges[1] = thisEdge;
                            efield[x+1][y].edges[3] = thisEdge;
                            allEdges.add(thisEdge);
                        }
                        if (data[x][y-1] < 0.1d) {
                            Edge thisEdge = new Edge(x,y,x+1,y);
                            efield[x][y].edges[0] = thisEdge;
                            efield[x][y-1].edges[2] = thisEdge;
                            allEdges.add(thisEdge);
                        }
                        if (data[x][y+1] < 0.1d) {
                            Edge thisEdge = new Edge(x,y+1,x+1,y+1);
                            efield[x][y].edges[2] = thisEdge;
                            efield[x][y+1].edges[0] = thisEdge;
                            allEdges.add(thisEdge);
                        }

                    }
                }
            }
        }
    }

    class Segment {
        int startPos;
        int endPos;
        int owner;
        public Segment() {
            startPos = -1;
            endPos = -1;
            owner = -1;
        }
        public Segment(int _startPos, int _endPos, int _owner) {
            startPos = _startPos;
            endPos = _endPos;
            owner = _owner;
        }
        public Segment(Segment s) {
            startPos = s.startPos;
            endPos = s.endPos;
            owner = s.owner;
        }
        /**
         * When startPos is after endPos the range wraps past the end of the contour. Example:
         * start 8, end 2 contains 9, 0, 1 and 2 but not 5.
         */
        public boolean containsPos(int pos) {
            boolean ret = false;
            if (startPos <= endPos) {
                ret = (pos >= startPos && pos <= endPos);
            } else {
                ret = (pos >= startPos || pos <= endPos);
            }
            return ret;
        }
    }

    class Cut {
        Point p1;
        Point p2;
        double length;

        /**
         * length is the straight-line distance between the endpoints; (0,0) to (3,4) gives 5.
         */
        public Cut (Point _p1, Point _p2) {
            p1 = _p1;
            p2 = _p2;
            double deltaX = p2.x - p1.x;
            double deltaY = p2.y - p1.y;
            length = Math.sqrt(deltaX*deltaX + deltaY*deltaY);
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) return false;
            if (o instanceof Cut) {
                Cut c = (Cut)o;
                // The order of endpoints matters: a cut from arc position 4 to 9 does not equal
                // one from 9 to 4.
                return (p1.arcPos == c.p1.arcPos && p2.arcPos == c.p2.arcPos);
            } else {
                return false;
            }
        }
    }

    class BodyComponent {
        double cmx;
        double cmy;
        Contour contour;
        int type;
        Cut primaryCut;
        ArrayList<BodyComponent> links;

        public BodyComponent () {
            contour = new Contour();
            primaryCut = null;
            links = new ArrayList<BodyComponent>();
            type = 0;
            cmx = -1.0d;
            cmy = -1.0d;
        }

        /**
         * The centre is computed lazily and cached; -1 marks it as not yet computed, so a computed
         * negative centre is recalculated on every call.
         */
        public double gcmx () {
            if (cmx < 0) calculateCM();
            return cmx;
        }
        public double gcmy () {
            if (cmy < 0) calculateCM();
            return cmy;
        }
        /**
         * The centre is the plain mean of the contour points, not an area centroid. Example:
         * points (0,0), (4,0), (4,2) give (8/3, 2/3).
         */
        public void calculateCM () {
            double totalX = 0.0d;
            double totalY = 0.0d;
            for (int i = 0; i < contour.path.size(); i++) {
                Point p = contour.path.get(i);
                totalX += p.x;
                totalY += p.y;
            }
            cmx = totalX/((double)contour.path.size());
            cmy = totalY/((double)contour.path.size());
        }

        public void drawLinks(FloatImage img) {
            double G_data[][] = img.getChannelData(1);
            // Marks this component's centre on the green channel, truncated to whole pixels.
            G_data[(int)gcmx()][(int)gcmy()] = 1.0d;
            //Draw lines to other components
            for (int i = 0; i < links.size(); i++) {
                BodyComponent b = links.get(i);
                // Arguments are passed as both x values, then both y values, then intensity 1.0.
                OUtil.drawLine(img, (int)gcmx(), (int)b.gcmx(), (int)gcmy(), (int)b.gcmy(), 1.0d);
            }
        }

    }

}
