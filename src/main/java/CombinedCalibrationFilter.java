import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// manual camera calibration filter; combines manual translation, scaling and rotation
// adjustments with A-D distortion control.
// GUI consists of a tabbed
// window with a tab for tranform, a tab for rotation and a tab for A-D values
// 
public class CombinedCalibrationFilter extends EffectFilter implements ChangeListener
{
    // sliders for x and y translation and scaling
    private transient JSlider xTranslateSlider, yTranslateSlider, xScaleSlider, yScaleSlider;

    // slider for theta
    private transient JSlider thetaSlider;

    // formatted text fields for A, B, C, D
    protected transient JFormattedTextField aField, bField, cField, dField;

    // transform table
    protected IntPoint[][] transformTable;

    // translation amount
    private double translateX, translateY;

    // scale factor (sx, sy)
    private double scaleX, scaleY;

    // rotation amount (theta)
    private double rotationAmount;

    // A-D values
    private double ap, bp, cp, dp;

    // granularity of the rotation setting
    private static final double GRANULARITY = 1000.0;

    // flag indicates we need to rebuild the distortion table
    private boolean rebuildTable;

    // constructor
    public CombinedCalibrationFilter()
    {
        // create filterInputs array
        filterInputs = new FilterLink[1];

        // initialize filterInput references to null
        filterInputs[0] = null;

        // set dead flag to false
        dead = false;

        // set filterName
        filterName = "Manual Calibration Filter " + (int) (Math.random() * 1000.0);

        // starting size
        guiWidth = 100;
        guiHeight = 100;

        // starting location
        guiX = 150;
        guiY = 150;

        // set initial translation
        translateX = 0.0;
        translateY = 0.0;

        // scale factor
        scaleX = 1.0;
        scaleY = 1.0;

        // rotation amount
        rotationAmount = 0.0;

        // constants - initial values
        ap = 0.0;
        bp = 0.0;
        cp = 0;
        // With a, b and c at 0 and d at 1, the radial map is x = r, so rx is 1 and the distortion
        // step leaves points unchanged.
        dp = 1.0;

        // need to rebuild table on reload..
        rebuildTable = true;

        // rebuild. this builds stuff like guiWindows
        rebuildFromSave();
    }

    // store gui values before saving
    public void prepareForSave()
    {
        // super class
        super.prepareForSave();

        // move values from the gui to internal variables
        getSliderValues();
    }// prepareForSave

    // helper functions
    public void getSliderValues()
    {
        // get translation data
        translateX = xTranslateSlider.getValue();
        translateY = yTranslateSlider.getValue();

        // The sliders run from -200 to 200, so scale ranges from -2 to 2. Negative values mirror,
        // and 0 maps every destination column to the same source column.
        scaleX = xScaleSlider.getValue() / 100.0;
        scaleY = yScaleSlider.getValue() / 100.0;

        // theta
        rotationAmount = thetaSlider.getValue() / GRANULARITY;

        // A-D values
        ap = ((Double) aField.getValue()).doubleValue();
        bp = ((Double) bField.getValue()).doubleValue();
        cp = ((Double) cField.getValue()).doubleValue();
        dp = ((Double) dField.getValue()).doubleValue();
    }

    // load values into sliders
    public void setSliderValues()
    {
        System.out.println("Set slider values");
        // set translation data
        xTranslateSlider.setValue((int) translateX);
        yTranslateSlider.setValue((int) translateY);

        xScaleSlider.setValue((int) (scaleX * 100.0));
        yScaleSlider.setValue((int) (scaleY * 100.0));

        // theta
        thetaSlider.setValue((int) (rotationAmount * GRANULARITY));
    }

    // respond to changes from native sliders
    public void stateChanged(ChangeEvent ce)
    {
        // mark need to rebuild table
        rebuildTable = true;
    }// stateChanged

    // rebuild parts of the filter that are safe to rebuild during
    // loading from a save
    public void rebuildFromSave()
    {
        // built the internal buffer
        internalBuffer = new FloatImage();

        // mark need to process
        needsProcessing = true;

        // mark need to rebuild table
        rebuildTable = true;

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

        // make tabbed pane
        JTabbedPane jtp = new JTabbedPane();

        // create sliders for xy translation...
        JPanel p = new JPanel();
        // Sliders are recreated on every rebuild. Their positions come from the saved fields
        // through setSliderValues, which must run after all sliders exist.
        xTranslateSlider = new JSlider(SwingConstants.HORIZONTAL);
        xTranslateSlider.setMajorTickSpacing(20);
        xTranslateSlider.setMinorTickSpacing(10);
        xTranslateSlider.setPaintTicks(true);
        xTranslateSlider.setBorder(BorderFactory.createTitledBorder("X Translation"));

        // set ranges and keys...
        xTranslateSlider.setMinimum(-200);
        xTranslateSlider.setMaximum(200);
        xTranslateSlider.addChangeListener(this);
        p.add(xTranslateSlider);

        yTranslateSlider = new JSlider(SwingConstants.HORIZONTAL);
        yTranslateSlider.setMajorTickSpacing(20);
        yTranslateSlider.setMinorTickSpacing(10);
        yTranslateSlider.setPaintTicks(true);
        yTranslateSlider.setBorder(BorderFactory.createTitledBorder("Y Translation"));

        // set ranges and keys...
        yTranslateSlider.setMinimum(-200);
        yTranslateSlider.setMaximum(200);
        yTranslateSlider.addChangeListener(this);
        p.add(yTranslateSlider);

        // create sliders for xy-scale...
        xScaleSlider = new JSlider(SwingConstants.HORIZONTAL);
        xScaleSlider.setMajorTickSpacing(20);
        xScaleSlider.setMinorTickSpacing(10);
        xScaleSlider.setPaintTicks(true);
        xScaleSlider.setBorder(BorderFactory.createTitledBorder("X Scaling"));

        // set ranges and keys...
        xScaleSlider.setMinimum(-200);
        xScaleSlider.setMaximum(200);
        xScaleSlider.addChangeListener(this);
        p.add(xScaleSlider);

        yScaleSlider = new JSlider(SwingConstants.HORIZONTAL);
        yScaleSlider.setMajorTickSpacing(20);
        yScaleSlider.setMinorTickSpacing(10);
        yScaleSlider.setPaintTicks(true);
        yScaleSlider.setBorder(BorderFactory.createTitledBorder("Y Scaling"));

        // set ranges and keys...
        yScaleSlider.setMinimum(-200);
        yScaleSlider.setMaximum(200);
        yScaleSlider.addChangeListener(this);
        p.add(yScaleSlider);

        // add to tab
        jtp.addTab("Translation", p);

        // create panel for rotation...
        p = new JPanel();
        thetaSlider = new JSlider(SwingConstants.HORIZONTAL);
        thetaSlider.setMajorTickSpacing(200);
        thetaSlider.setMinorTickSpacing(100);
        thetaSlider.setPaintTicks(true);
        thetaSlider.setBorder(BorderFactory.createTitledBorder("Rotation"));

        // set ranges and keys... slider values are divided by 1000
        // to get the rotation amount
        thetaSlider.setMinimum(-2000);
        thetaSlider.setMaximum(2000);
        thetaSlider.addChangeListener(this);
        p.add(thetaSlider);

        // add to tab
        jtp.addTab("Rotation", p);

        // create panel for lensy stuff...
        p = new JPanel();

        // create formatted text fields for editing parameters
        aField = new JFormattedTextField(new Double(ap));
        aField.setBorder(BorderFactory.createTitledBorder("a"));
        aField.setPreferredSize(new Dimension(200, 50));

        // bField
        bField = new JFormattedTextField(new Double(bp));
        bField.setBorder(BorderFactory.createTitledBorder("b"));
        bField.setPreferredSize(new Dimension(200, 50));

        // cField
        cField = new JFormattedTextField(new Double(cp));
        cField.setBorder(BorderFactory.createTitledBorder("c"));
        cField.setPreferredSize(new Dimension(200, 50));

        // dField
        dField = new JFormattedTextField(new Double(dp));
        dField.setBorder(BorderFactory.createTitledBorder("d"));
        dField.setPreferredSize(new Dimension(200, 50));

        // add EditField to panel
        p.add(aField);
        p.add(bField);
        p.add(cField);
        p.add(dField);

        // add button to make transform
        JButton makeTransformButton = new JButton("Make Transform");
        makeTransformButton.addActionListener(new ActionListener()
        {
            // The text fields have no listener, so this button or a slider move is what brings
            // edited a to d values into the table.
            public void actionPerformed(ActionEvent ae)
            {
                // read values from gui fields...
                getSliderValues();

                // build table
                buildTable();
            }// aP
        });

        // add button
        p.add(makeTransformButton);

        // add to tab
        jtp.addTab("Lens Distortion", p);

        // initialize sliders
        setSliderValues();

        // build table
        buildTable();

        // add tabbed pane to gui window
        guiWindow.add(jtp);

        // show
        guiWindow.setVisible(true);
    }// rebuildFromSave

    // --------------------------------------------------------
    // FilterLink class stuff
    // --------------------------------------------------------

    // get the name
    public String getName()
    {
        return filterName;
    }// getName

    // get name of specified input
    public String getInputName(int inputIndex)
    {
        return "Input";
    }// getInputName

    // get name of output
    public String getOutputName(int outputIndex)
    {
        return "Output";
    }// getOutputName

    // get number of outputs
    public int numOutputs()
    {
        // only one output
        return 1;
    }// numOutputs

    // helper function builds and initializes a transform table
    public void buildTable()
    {
        System.out.println("TX: " + translateX);
        System.out.println("TY: " + translateY);
        System.out.println("SX: " + scaleX);
        System.out.println("SY: " + scaleY);

        // image size
        int width = internalBuffer.getWidth();
        // The table is sized from the internal buffer; getOutput builds it again when the input
        // size changes.
        int height = internalBuffer.getHeight();

        // build tt
        transformTable = new IntPoint[width][height];

        // center of transform, as high res value
        double cx = width / 2.0;
        double cy = height / 2.0;

        // angle amount in radians
        double T = Math.PI * rotationAmount;

        // max radius, in cartesian units
        double r2m = height / 2.0;

        // for each destination pixel
        for (int i = 0; i < width; i++)
        {
            for (int j = 0; j < height; j++)
            {
                // start at current point, (i, j)
                double ui = i;
                double vj = j;

                // xform by scaling
                double uk = scaleX * ui;
                // Scaling is about the top-left origin, not the center, so it also shifts the
                // image. For example, scaleX 2 makes destination column 10 start from source x 20.
                double vl = scaleY * vj;

                // translate
                ui = translateX + uk;
                vj = translateY + vl;

                // center
                ui -= cx;
                vj -= cy;

                // rotate
                double ik = ui * Math.cos(T) - vj * Math.sin(T);
                // Rotates about the image center by pi times rotationAmount.
                double jl = ui * Math.sin(T) + vj * Math.cos(T);
                ui = cx + ik;
                vj = cy + jl;

                // recenter
                ui -= cx;
                // Adding cx and then removing it cancels out, so ui and vj stay relative to the
                // center for the radial step.
                vj -= cy;

                // normalized radius, relative to half the image height
                double r1 = Math.sqrt(ui * ui + vj * vj);
                // Normalized so r is 1 at half the image height from the center. For example,
                // height 240 gives r2m 120, so a point 60 pixels off center has r 0.5.
                double r = r1 / r2m;

                // AD equation
                double r2 = r * r;
                double r3 = r * r2;
                // The radial polynomial is a r^4 + b r^3 + c r^2 + d r. For example, c 0.1, d 1
                // and r 0.5 give 0.525, so rx is 1.05 and the pixel samples 5% farther out.
                double x = ap * (r2 * r2) + bp * r3 + cp * r2 + dp * r;

                // r(x)
                double rx;
                // At the exact center ui and vj are 0, so rx 0 still maps the center onto itself.
                if (r > 0)
                    rx = x / r;
                else
                    rx = 0.0;

                // x*
                int xs = (int) (cx + (ui * rx));
                // The cast truncates toward zero, so coordinates between -1 and 0 become 0 and
                // pass the bounds check.
                int ys = (int) (cy + (vj * rx));

                // bounds check
                if (xs < 0 || ys < 0 || xs >= width || ys >= height)
                    continue;

                // create point
                transformTable[i][j] = new IntPoint(xs, ys);
            }/* j */
        }/* i */

        System.out.println("Table built");
    }

    // get output
    public FloatImage getOutput(int outputIndex)
    {
        // check rebuild table
        if (rebuildTable)
        {
            // stateChanged only sets a flag; the GUI is read here, right before building.
            getSliderValues();
            buildTable();
            // This runs before the size check below. If the input size changed, the table is
            // built again there for the new size.
            rebuildTable = false;
            // Forces a pass so the new table applies even when the input has not changed.
            needsProcessing = true;
        }

        // need to apply transform?
        if (needsProcessing)
        {
            // transform as defined by tt
            if (filterInputs[0] == null)
                return internalBuffer;

            // get image
            FloatImage input = filterInputs[0].getOutput();

            // A null input clears the flag and leaves the previous output.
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

                // the table indexes the old size, so build one for the new size
                buildTable();
            }

            // get internal dimensions
            int width = internalBuffer.getWidth();
            int height = internalBuffer.getHeight();

            // get channel data
            double[][] dest0 = internalBuffer.getChannelData(0);
            double[][] dest1 = internalBuffer.getChannelData(1);
            double[][] dest2 = internalBuffer.getChannelData(2);

            // get source channel data
            double[][] src0 = input.getChannelData(0);
            double[][] src1 = input.getChannelData(1);
            double[][] src2 = input.getChannelData(2);

            // apply the table if we have one
            if (transformTable != null)
            {
                // xform
                for (int i = 0; i < width; i++)
                    for (int j = 0; j < height; j++)
                    {
                        // Null entries mark destinations whose source fell outside the image when
                        // the table was built.
                        if (transformTable[i][j] != null)
                        {
                            // get point
                            int x = transformTable[i][j].x;
                            int y = transformTable[i][j].y;

                            // bounds check
                            if (x < 0 || y < 0 || x >= width || y >= height)
                            {
                                // out of range
                                dest0[i][j] = -1;
                                dest1[i][j] = -1;
                                dest2[i][j] = -1;
                            }
                            else
                            {
                                // copy contents
                                dest0[i][j] = src0[x][y];
                                dest1[i][j] = src1[x][y];
                                dest2[i][j] = src2[x][y];
                            }
                        }
                        else
                        {
                            // unmapped value
                            dest0[i][j] = -1;
                            dest1[i][j] = -1;
                            dest2[i][j] = -1;
                        }
                    }/* j */
            }
            else
            {
                // copy straight
                System.out.println("Null tt");
                // Without a table the input is copied pixel for pixel.
                for (int i = 0; i < width; i++)
                    for (int j = 0; j < height; j++)
                    {
                        dest0[i][j] = src0[i][j];
                        dest1[i][j] = src1[i][j];
                        dest2[i][j] = src2[i][j];
                    }
            }

            // done
            needsProcessing = false;
        }// iff need processing

        // done
        return internalBuffer;
    }// getOutput

}// class
