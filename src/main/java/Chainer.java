import java.util.ArrayList;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;

// a filter that does edge detection and then simulates mass-spring networks
// roughly following the edges found
public class Chainer extends EffectFilter
{
    // sub-class that defines a point with mass
    class MassPoint
    {
        // position
        public double x, y;

        // velocity
        public double vx, vy;

        /**
         * Divides every force in update and attractToContours, so it must stay nonzero; every node
         * created here uses 1.0.
         */
        public double mass;

        /**
         * Fixed nodes skip the spring and gravity changes in update. The position step still adds
         * their velocity, so they hold still only while that velocity is zero.
         */
        public boolean fixed;

        public MassPoint()
        {
            x = 0.0;
            y = 0.0;

            vx = 0.0;
            vy = 0.0;

            mass = 1.0;

            fixed = false;
        }

        /**
         * Copies every field. Used when a chain breaks, so each interior node gets an independent
         * twin with the same position and velocity.
         */
        public MassPoint(MassPoint rhs)
        {
            x = rhs.x;
            y = rhs.y;

            vx = rhs.vx;
            vy = rhs.vy;

            mass = rhs.mass;

            fixed = rhs.fixed;
        }
    }

    // a MassChain class represents an ordered list of MassPoints and connects them
    // together in a stiff chain
    // 
    // the end point will grow and be drawn towards edges in the edge field
    class MassChain
    {
        // ordered list is drawn as a chain
        ArrayList<MassPoint> nodes;

        // target length of segments
        double nLength;

        // breaking strength
        double strength;

        // broken flag
        boolean broken;

        // attached flag. When attached the end of the chain
        // is locked to contours
        boolean attached;

        // dead flag- a chain that has died is replaced in the chain list
        boolean dead;

        // maximum number of nodes
        int maxNodes;

        // position where the chain is anchored
        double anchorX, anchorY;

        // stiffness factor
        double stiffness;

        // gravity force components
        private static final double GRAVITY_X = 0.0;
        /**
         * Positive y pulls nodes toward larger y, which is down the image. update marks a chain
         * dead once any node reaches y 500.
         */
        private static final double GRAVITY_Y = 5.0;

        // "attraction" factor
        private static final double ATTRACTION_FACTOR = 10.0;

        // "attraction" distance
        private static final double ATTRACTION_DISTANCE = 100.0;

        // damping factor
        private static final double DAMPING = 0.3;

        /**
         * Starts with one fixed node at (ax, ay), so the node list is never empty. mbStrength is
         * the segment length that breaks the chain, mMaxNodes caps grow, l is the spring rest
         * length and str scales stiffness. makeNewChain passes 40, 3 and 1, so a segment snaps
         * once stretched past 40 units, over thirteen times its rest length.
         */
        public MassChain(double ax, double ay, double mbStrength, int mMaxNodes, double l, double str)
        {
            strength = mbStrength;
            maxNodes = mMaxNodes;
            attached = false;
            broken = false;
            dead = false;
            nLength = l;

            anchorX = -1;
            anchorY = -1;

            stiffness = 1.0 * str;

            nodes = new ArrayList<MassPoint>();

            MassPoint np = new MassPoint();
            np.x = ax;
            np.y = ay;

            np.vx = 0.0;
            np.vy = 0.0;

            np.mass = 1.0;

            np.fixed = true;

            nodes.add(np);
        }

        // iterate through the list of contours, finding a point on the contour
        // that is near the last node in the chain.
        // If we get close enough to a contour, then we stop at the contour. The relevant
        // functions (grow, update) cant really do anything once that happens
        public void attractToContours(ArrayList<OUtil.Contour> clist, double dt)
        {
            // only do this if we arent broken
            if (broken)
                return;

            // min dist
            double minDist = 10000.0;

            // nearest point
            OUtil.Point nearestPoint = null;

            // get last node
            MassPoint lastPoint = nodes.get(nodes.size() - 1);

            // iterate through contours
            for (int i = 0; i < clist.size(); i++)
            {
                // Null contours are skipped. A point more than 10000 units away is never chosen,
                // which leaves nearestPoint null.
                OUtil.Contour c = clist.get(i);

                if (c == null)
                    continue;

                // iterate through points
                for (int j = 0; j < c.path.size(); j++)
                {
                    OUtil.Point p = c.path.get(j);

                    // dist
                    double dx = p.x - lastPoint.x;
                    double dy = p.y - lastPoint.y;
                    double d = Math.sqrt(dx * dx + dy * dy);

                    // have min?
                    if (d < minDist)
                    {
                        minDist = d;
                        nearestPoint = p;
                    }
                }
            }

            // start with no force
            double fm = 0.0;

            // do we need to clamp to edge? (within 5 units of a contour point)
            if (minDist <= 5.0)
            {
                // Attachment is never cleared, so from now on every call snaps the last node onto
                // the contour point nearest to it.
                attached = true;
            }
            else if (minDist <= ATTRACTION_DISTANCE)
                fm = ATTRACTION_FACTOR;

            // velocities
            if (nearestPoint == null)
                return;

            // nothing to do if attached
            if (attached)
            {
                // fix last node on contour point
                lastPoint.fixed = true;

                // move onto the contour point
                lastPoint.x = nearestPoint.x;
                // getOutput calls this after update, so the drawn end lies exactly on the contour.
                lastPoint.y = nearestPoint.y;

                return;
            }

            // vector to point
            double vx = nearestPoint.x - lastPoint.x;
            double vy = nearestPoint.y - lastPoint.y;

            // normalize
            double nvx = vx / minDist;
            // Reaching here means not attached, so minDist exceeds 5 and this never divides by
            // zero.
            double nvy = vy / minDist;

            // force
            double fx = fm * nvx;
            // fm stays 0 beyond ATTRACTION_DISTANCE, so far contours add no force. Within range,
            // with mass 1 and dt 1, the end gains 10 units of speed per call toward the contour.
            double fy = fm * nvy;

            // accelerations
            double ax = fx / lastPoint.mass;
            double ay = fy / lastPoint.mass;

            // velocities
            lastPoint.vx += ax * dt;
            // Only velocity changes here; the node moves in the next update.
            lastPoint.vy += ay * dt;
        }

        // draw chain in the appropriate color
        public void drawChain(FloatImage op)
        {
            // draw chain segments as lines
            int step = 1;

            // "shred" if chain is broken
            if (broken)
                step = 2;

            // A chain of one node has no segment to draw.
            if (nodes.size() < 2)
                return;

            // After a break the list is n0, n1, n1', n2, n2', ..., last. Stepping by two draws
            // (n0,n1), (n1',n2), (n2',n3) and so on: every original segment once, and never the
            // link between a node and its twin.
            for (int i = 1; i < nodes.size(); i += step)
            {
                MassPoint mpp = nodes.get(i - 1);
                MassPoint mp = nodes.get(i);

                // draw line
                OUtil.drawLine(op, (int) mp.x, (int) mpp.x, (int) mp.y, (int) mpp.y, 1.0);
            }
        }

        // grow chain
        public void grow()
        {
            // if we can't grow, done
            if (nodes.size() >= maxNodes)
                return;

            // new node
            MassPoint np = new MassPoint();

            // The constructor always adds an anchor, and a break keeps the first and last nodes,
            // so this branch runs only for an empty list.
            if (nodes.size() == 0)
            {
                // first node is a fixed anchor
                np.x = 50.0;
                np.y = 10;
                np.vx = 0.0;
                np.vy = 0.0;
                np.mass = 1.0;
                np.fixed = true;
            }
            else
            {
                // new point
                MassPoint fp = nodes.get(nodes.size() - 1);
                // The new node goes nLength below the last one, with x jitter in [-20, 20). For
                // example, a last node at (100, 30) with nLength 3 gives y 33 and x in [80, 120).
                // getOutput calls grow every pass, so a chain gains one node per pass up to
                // maxNodes.
                np.x = fp.x + Math.random() * 40.0 - 20.0;
                np.y = fp.y + nLength;
                np.vx = 0.0;
                np.vy = 0.0;
                np.mass = 1.0;
                np.fixed = false;
            }

            // add node
            nodes.add(np);
        }

        // is this guy dead?
        public boolean isDead()
        {
            return dead;
        }// isDead

        // update positions
        public void update(double dt)
        {
            // max maximum height
            double maxY = 0.0;

            // run through points, computing tensile forces "between connected points"
            // shredding is like a node-break; if the chain is broken, separate every other
            // node
            int step = 1;
            // Matches drawChain. After a break only pairs (0,1), (2,3) and so on are joined, so
            // the chain falls apart into two-node pieces.
            if (broken)
                step = 2;

            for (int i = 0; i < nodes.size() - 1; i += step)
            {
                // get adjacent nodes
                MassPoint mp = nodes.get(i);
                MassPoint mpp = nodes.get(i + 1);

                // distance
                double dx = mpp.x - mp.x;
                double dy = mpp.y - mp.y;
                double d = Math.sqrt(dx * dx + dy * dy);

                // zero length?
                if (d <= 0.0)
                    continue;

                // broken?
                if ((d > strength) && (!broken))
                {
                    // diagnostic
                    System.out.println("Chain broke!");

                    // set flag
                    broken = true;

                    // create new list of nodes and discard old one
                    // add nodes at 0 and last node to force chain ends
                    // to point down
                    ArrayList<MassPoint> nl = new ArrayList<MassPoint>();
                    // Releasing the anchor lets the whole chain fall under gravity until it dies.
                    nodes.get(0).fixed = false;
                    nl.add(nodes.get(0));

                    // add internals and velocities perturbed
                    for (int qq = 1; qq < nodes.size() - 1; qq++)
                    {
                        MassPoint np = nodes.get(qq);
                        np.fixed = false;
                        np.vx += Math.random() * 40.0 - 20.0;
                        np.vy += Math.random() * 40.0 - 20.0;
                        nl.add(np);
                        // Each interior node is followed by its twin, so n nodes become 2n - 2;
                        // five nodes give eight. The twin is copied after the random kick, so both
                        // start with the same velocity.
                        nl.add(new MassPoint(np));
                    }

                    // add last node
                    nodes.get(nodes.size() - 1).fixed = false;
                    // The segment loop then stops for this pass; the position step below still
                    // runs on the new list.
                    nl.add(nodes.get(nodes.size() - 1));

                    // dont really care what happens to old node list
                    // java GC will go for it...
                    nodes = nl;

                    // new point set changes iteration; just set flag
                    break;
                }

                // unit normal
                double nx = dx / d;
                double ny = dy / d;

                // u = k(|r| - L)r_hat
                double fx = stiffness * (d - nLength) * nx;
                double fy = stiffness * (d - nLength) * ny;

                // change in state of first node
                if (!mp.fixed)
                {
                    double dvx = fx / mp.mass;
                    double dvy = fy / mp.mass;

                    // update
                    mp.vx += (dvx + GRAVITY_X) * dt;
                    // Gravity is added as an acceleration and is not divided by mass.
                    mp.vy += (dvy + GRAVITY_Y) * dt;
                }

                // change in state of second node
                if (!mpp.fixed)
                {
                    // Equal and opposite to the force on the first node.
                    double dvx = -1.0 * fx / mpp.mass;
                    double dvy = -1.0 * fy / mpp.mass;

                    // update
                    mpp.vx += dvx * dt;
                    mpp.vy += dvy * dt;

                    // if broken, must account for gravity
                    if (broken)
                    {
                        mpp.vx += GRAVITY_X * dt;
                        mpp.vy += GRAVITY_Y * dt;
                    }
                }
            }

            // update positions
            for (int i = 0; i < nodes.size(); i++)
            {
                // particle
                MassPoint mp = nodes.get(i);

                // xform velocity
                mp.vx -= DAMPING * mp.vx * dt;
                // With DAMPING 0.3 and dt 1, each pass keeps 70% of the velocity. A dt above about
                // 3.33 would reverse its direction.
                mp.vy -= DAMPING * mp.vy * dt;

                // update
                mp.x += mp.vx * dt;
                // Velocity is updated before position, so this pass's forces already move the
                // node.
                mp.y += mp.vy * dt;

                // update max
                if (mp.y > maxY)
                    maxY = mp.y;
            }

            // if the max y >= 500, then set dead flag, we're done...
            if (maxY >= 500.0)
                dead = true;
        } //
    } // end of sub-class

    // number of chains
    protected final static int NUM_CHAINS = 20;

    // list of chains
    protected transient ArrayList<MassChain> chains;

    // the edge field this filter uses to find edges
    protected transient OUtil.EdgeField efield;

    // default constructor
    public Chainer()
    {
        // create filterInputs array
        filterInputs = new FilterLink[1];

        // initialize filterInput references to null
        filterInputs[0] = null;

        // set dead flag to false
        dead = false;

        // set filterName
        filterName = "Chainer " + (int) (Math.random() * 1000.0);

        // starting size
        guiWidth = 100;
        guiHeight = 100;

        // starting location
        guiX = 200;
        guiY = 200;

        // build stuff that's safe to rebuild when we reload
        rebuildFromSave();
    }

    // rebuild parts of the filter that are safe to rebuild during
    // loading from a save
    public void rebuildFromSave()
    {
        // build internal buffer
        internalBuffer = new FloatImage();

        // create edge detector for this filter
        efield = new OUtil.EdgeField();

        // remake chains
        remakeChains(320);

        // need to process
        needsProcessing = true;

        // build the gui window
        // start with a Titled window
        guiWindow = new JInternalFrame(filterName, true, // resizable
                true, // closable
                true, // maximizable
                true);// iconifiable

        // set size and location
        // position window based on saved state data
        guiWindow.setSize(guiWidth, guiHeight);
        guiWindow.setLocation(guiX, guiY);

        // string display
        guiWindow.add(new JLabel("Chainer"));

        // show
        guiWindow.setVisible(true);
    }// rebuildFromSave

    // build a vector of NUM_CHAINS new chains.. these will get adjusted
    // to fill the image as needed when generated
    public void remakeChains(int width)
    {
        // The old list is replaced, not reset. Every chain restarts at anchor height 10 with x in
        // [0, width) and 3 to 12 nodes. rebuildFromSave uses 320 until getOutput sees an input of
        // a different size.
        chains = new ArrayList<MassChain>();

        // null out all existing chains and re-make
        for (int i = 0; i < NUM_CHAINS; i++)
            chains.add(makeNewChain(width));
    }

    // make a new chain and return it
    public MassChain makeNewChain(int iwidth)
    {
        // iwidth...
        int w = (int) (Math.random() * iwidth);

        // chain length
        int len = (int) (Math.random() * 10) + 3;

        // return new chain
        return new MassChain(w, 10, 40.0, len, 3.0, 1.0);
    }

    // --------------------------------------------------------
    // FilterLink class stuff
    // --------------------------------------------------------

    // get output
    public FloatImage getOutput(int outputIndex)
    {
        // need to process?
        if (needsProcessing)
        {
            // Without an input, needsProcessing stays set, so the next call tries again.
            if (filterInputs[0] == null)
                return internalBuffer;

            // get image
            FloatImage input = filterInputs[0].getOutput();

            // A null image clears the flag, so nothing is redrawn until needsProcessing is set
            // again.
            if (input == null)
            {
                needsProcessing = false;
                return internalBuffer;
            }

            // need to remake internal buffer?
            if ((input.getWidth() != internalBuffer.getWidth()) || (input.getHeight() != internalBuffer.getHeight()))
            {
                // 3-channel buffer
                internalBuffer = new FloatImage(3, input.getWidth(),
                        input.getHeight());

                // rebuild chains
                remakeChains(input.getWidth());
            }

            // get internal dimensions
            int width = internalBuffer.getWidth();
            int height = internalBuffer.getHeight();

            // get channel data
            double[][] dest0 = internalBuffer.getChannelData(0);
            double[][] dest1 = internalBuffer.getChannelData(1);
            double[][] dest2 = internalBuffer.getChannelData(2);

            // flat black background
            for (int i = 0; i < width; i++)
                for (int j = 0; j < height; j++)
                {
                    // The buffer is cleared every pass, so chains and contours are redrawn from
                    // scratch and leave no trails.
                    dest0[i][j] = -1;
                    dest1[i][j] = -1;
                    dest2[i][j] = -1;
                }/* j */

            // find contours
            // create array to hold contours
            efield.makeEdgeField(input);
            ArrayList<OUtil.Contour> aroundObjs = efield.getOutlines();

            // null check
            if (aroundObjs == null)
            {
                // Returns with the chains not advanced and needsProcessing still set.
                System.out.println("Null outline returned from get outlines");
                return internalBuffer;
            }// else
            if (aroundObjs.size() == 0)
                System.out.println("No outlines!");

            // new array for smoothed contours
            ArrayList<OUtil.Contour> aClist = new ArrayList<OUtil.Contour>();

            // edge count (unused)
            //
            for (int i = 0; i < aroundObjs.size(); i++)
            {
                // contour
                OUtil.Contour c = aroundObjs.get(i);

                // point count (unused)
                // smooth contour
                OUtil.Contour cs = OUtil.downsampleContour(c, 5);
                // Contours are downsampled by 5 and smoothed three times; chains attract to these
                // smoothed points, not to the raw edges.
                cs = OUtil.smoothContour(cs, 10);
                cs = OUtil.smoothContour(cs, 10);
                cs = OUtil.smoothContour(cs, 10);

                if (cs == null || cs.path == null)
                    continue;

                // push on new list
                aClist.add(cs);

                // plot to destination
                for (int j = 0; j < cs.path.size(); j++)
                {
                    // get point
                    OUtil.Point p = cs.path.get(j);
                    // Off-image points are clamped onto the border row or column rather than
                    // dropped. Channel arrays are indexed [x][y].
                    int x = (int) p.x;
                    int y = (int) p.y;

                    // clamp
                    if (x < 0)
                        x = 0;
                    if (x >= width)
                        x = width - 1;

                    if (y < 0)
                        y = 0;
                    if (y >= height)
                        y = height - 1;

                    // set pixel
                    dest0[x][y] = 1;
                    dest1[x][y] = 1;
                    dest2[x][y] = 1;
                }
            }// end of for each edge

            // check chains
            for (int i = 0; i < chains.size(); i++)
            {
                MassChain c = chains.get(i);
                // Grow runs before update so the new node is integrated in the same pass.
                c.grow();
                // A fixed time step of 1 per processing pass, so simulation speed follows how
                // often output is requested.
                c.update(1);
                // Runs after update, so its snap shows in this pass's drawing and its velocity
                // change acts in the next update.
                c.attractToContours(aClist, 1);
                c.drawChain(internalBuffer);

                if (c.isDead())
                {
                    // The dead chain was already drawn this pass; its replacement spans the
                    // current image width.
                    chains.set(i, makeNewChain(width));
                    System.out.println("Generated new chain");
                }

            }

            // done
            needsProcessing = false;
        }// iff need processing

        // done
        return internalBuffer;
    } // getOutput

}// class
