/**
 * Steps through the modes initialize, identify, horizontal sweep, vertical sweep and done. Callers
 * alternate getNextImage with processResults on the camera image of that pattern.
 */
public class SweepCalibration implements Calibrator
{
    protected IntPoint [][] transformTable;
    protected double [][] baseline;
    protected FloatImage internalBuffer;
    private int frameCounter;

    protected int maxFrame, imgWidth, imgHeight;

    protected final static double THRESHOLD = 0.5;

    protected int mode;

    private final static int MODE_INITIALIZE = 1;
    protected final static int MODE_HORIZONTAL = 2;
    protected final static int MODE_VERTICAL = 3;
    protected final static int MODE_IDENTIFY = 4;
    private final static int MODE_DONE = 5;

    public SweepCalibration()
    {
        frameCounter = 0;
        imgWidth = imgHeight = 0;

        transformTable = null;
        baseline = null;
        internalBuffer = null;        //this gets created in processResults

        mode = MODE_INITIALIZE;
        maxFrame = 0;
    }

    /**
     * In MODE_INITIALIZE nothing is drawn, and internalBuffer is still null until the first
     * processResults call.
     */
    public FloatImage getNextImage()
    {
        switch(mode)
        {
            case MODE_HORIZONTAL:
                makeHorizontal(frameCounter);
                
                break;

            case MODE_VERTICAL:
                makeVertical(frameCounter);
                
                break;

            case MODE_IDENTIFY:
                makeAllWhite();
                
                break;

            case MODE_DONE:
                return null;
        }

        return internalBuffer;
    }

    public void processResults(FloatImage cameraImage)
    {
        // A null image leaves the mode and counter as they were, so the same pattern is asked for
        // again.
        if(cameraImage == null)
            return;

        switch(mode)
        {
            case MODE_INITIALIZE:
                // The size of the first camera image fixes every table and pattern. All later
                // camera images are indexed with these same bounds.
                imgWidth = cameraImage.getWidth();
                imgHeight = cameraImage.getHeight();

                //create a new internal buffer
                internalBuffer = new FloatImage(3, imgWidth, imgHeight);

                //store the baseline brightness levels
                calculateBaseline(cameraImage);

                //next, we need to identify what area of the screen we're looking at
                mode = MODE_IDENTIFY;

                break;

            case MODE_HORIZONTAL:
                processPattern(frameCounter, cameraImage);
                frameCounter++;

                // Frames run from 0 to maxFrame inclusive. For a 640-wide image that is frames 0
                // to 639, 640 in total.
                if(frameCounter > maxFrame)
                {
                    // The vertical sweep covers one frame per row.
                    maxFrame = lastFrame(imgHeight);
                    frameCounter = 0;
                    mode = MODE_VERTICAL;
                }
                break;

            case MODE_VERTICAL:
                processPattern(frameCounter, cameraImage);
                frameCounter++;

                if(frameCounter > maxFrame)
                {
                    //finish without expanding the area
                    mode = MODE_DONE;
                }

                break;

            case MODE_IDENTIFY:
                identifyRegion(cameraImage);
                // The horizontal sweep covers one frame per column, starting at column 0.
                maxFrame = lastFrame(imgWidth);
                frameCounter = 0;
                mode = MODE_HORIZONTAL;
                break;
        }
    }

    /**
     * The last frame of a sweep across size columns (or rows).
     */
    protected int lastFrame(int size)
    {
        return size-1;
    }

    public void identifyRegion(FloatImage cameraImage)
    {
        double[][] red = cameraImage.getChannelData(0);
        double[][] green = cameraImage.getChannelData(1);
        double[][] blue = cameraImage.getChannelData(2);
        int xi, yi;
        int count = 0;
        
        //allocate the area location table
        transformTable = new IntPoint[imgWidth][imgHeight];

        //go through the data and flag the hot areas in the table
        for(xi=0; xi<imgWidth; xi++)
        {
            for(yi=0; yi<imgHeight; yi++)
            {
                // Compares the summed brightness of the three channels against the baseline sum.
                // THRESHOLD is 0.5.
                if((red[xi][yi] + green[xi][yi] + blue[xi][yi]) -
                    baseline[xi][yi] > THRESHOLD)
                {
                    transformTable[xi][yi] = new IntPoint();

                    transformTable[xi][yi].x = 0;
                    transformTable[xi][yi].y = 0;
                    // A pixel that no sweep frame lights keeps 0.
                    transformTable[xi][yi].weight = THRESHOLD;	//set min weight so we can't lose this

                    count++;
                }
            }
        }

        System.out.println("Number of pixels identified: " + count);
    }

    public void makeHorizontal(int x)
    {
        //pixels at or right of column x are lit, the rest are dark
        double[][] red = internalBuffer.getChannelData(0);
        double[][] green = internalBuffer.getChannelData(1);
        double[][] blue = internalBuffer.getChannelData(2);
        double bright = 0;
        int xi, yi;

        for(xi=0; xi < imgWidth; xi++)
        {
            // 1 is lit and -1 is dark, the same value range the filters produce.
            if(xi >= x)
                bright = 1;
            else
                bright = -1;

            for(yi=0; yi < imgHeight; yi++)
            {
                red[xi][yi] = bright;
                green[xi][yi] = bright;
                blue[xi][yi] = bright;
            }
        }
    }

    public void makeVertical(int y)
    {
        //pixels at or below row y are lit, the rest are dark
        double[][] red = internalBuffer.getChannelData(0);
        double[][] green = internalBuffer.getChannelData(1);
        double[][] blue = internalBuffer.getChannelData(2);
        double bright = 0;
        int xi, yi;

        for(yi=0; yi < imgHeight; yi++)
        {
            if(yi >= y)
                bright = 1;
            else
                bright = -1;

            for(xi=0; xi < imgWidth; xi++)
            {
                red[xi][yi] = bright;
                green[xi][yi] = bright;
                blue[xi][yi] = bright;
            }
        }
    }

    public void processPattern(int p, FloatImage cameraImage)
    {
        double[][] red = cameraImage.getChannelData(0);
        double[][] green = cameraImage.getChannelData(1);
        double[][] blue = cameraImage.getChannelData(2);
        double brightness;
        int x,y;

        for(x=0; x < imgWidth; x++)
        {
            for(y=0; y < imgHeight; y++)
            {
                // Null entries are pixels outside the region found in identifyRegion, and they are
                // skipped.
                if(transformTable[x][y] != null)	    //it's one we're looking for
                {
                    //total up the brightness (and subtract off the baseline figure)
                    brightness = (red[x][y] + green[x][y] + blue[x][y]) - baseline[x][y];

                    //frames 0 up to the pixel's own column (row) light it, so the last lit
                    //frame is the one kept
                    if(brightness > THRESHOLD)
                    {
                        if(mode == MODE_HORIZONTAL)
                            transformTable[x][y].x = p;
                        else
                            transformTable[x][y].y = p;

                        transformTable[x][y].weight = brightness;
                    }
                }
            }
        }
    }

    public void makeAllWhite()
    {
        double[][] red = internalBuffer.getChannelData(0);
        double[][] green = internalBuffer.getChannelData(1);
        double[][] blue = internalBuffer.getChannelData(2);
        int xi, yi;

        for(xi=0; xi<imgWidth; xi++)
        {
            for(yi=0; yi<imgHeight; yi++)
            {
                red[xi][yi] = 1;
                green[xi][yi] = 1;
                blue[xi][yi] = 1;
            }
        }
    }

    public void calculateBaseline(FloatImage cameraImage)
    {
        // The baseline is the per-pixel sum of the three channels of the first camera image.
        baseline = new double[imgWidth][imgHeight];
        double[][] red = cameraImage.getChannelData(0);
        double[][] green = cameraImage.getChannelData(1);
        double[][] blue = cameraImage.getChannelData(2);
        int xi, yi;

        for(xi=0; xi < imgWidth; xi++)
        {
            for(yi=0; yi < imgHeight; yi++)
            {
                baseline[xi][yi] = red[xi][yi] + green[xi][yi] + blue[xi][yi];
            }
        }
    }

    /**
     * Fills each cell that is null or (0,0) from its first valid neighbour, checking left, right,
     * up, then down. Neighbours are read from the old table, so fills do not chain within one
     * pass.
     */
    public void expandArea()
    {
        IntPoint[][] tempTable = new IntPoint[imgWidth][imgHeight];
        int x, y;
        int count = 0;

        //copy the transform table to a temporary one, filling in holes as we do 
        for(x=0; x < imgWidth; x++)
        {
            for(y=0; y < imgHeight; y++)
            {
                // A mapping of (0,0) counts as unset, so a genuine (0,0) is treated as a hole.
                if(transformTable[x][y] != null &&
                    (transformTable[x][y].x != 0 || transformTable[x][y].y != 0))
                {
                    tempTable[x][y] = new IntPoint();

                    tempTable[x][y].x = transformTable[x][y].x;
                    tempTable[x][y].y = transformTable[x][y].y;
                }
                else            //there's a hole in this table, try and fix it
                {
                    tempTable[x][y] = new IntPoint();
                    tempTable[x][y].x = 0;
                    tempTable[x][y].y = 0;

                    //check in the four neighboring blocks
                    if(x > 0 && transformTable[x-1][y] != null && 
                        (transformTable[x-1][y].x != 0 || transformTable[x-1][y].y != 0))
                    {
                        tempTable[x][y].x = transformTable[x-1][y].x;
                        tempTable[x][y].y = transformTable[x-1][y].y;

                        count++;
                    }
                    else if(x < (imgWidth-1) && transformTable[x+1][y] != null && 
                        (transformTable[x+1][y].x != 0 || transformTable[x+1][y].y != 0))
                    {
                        tempTable[x][y].x = transformTable[x+1][y].x;
                        tempTable[x][y].y = transformTable[x+1][y].y;

                        count++;
                    }
                    else if(y > 0 && transformTable[x][y-1] != null && 
                        (transformTable[x][y-1].x != 0 || transformTable[x][y-1].y != 0))
                    {
                        tempTable[x][y].x = transformTable[x][y-1].x;
                        tempTable[x][y].y = transformTable[x][y-1].y;

                        count++;
                    }
                    else if(y < (imgHeight-1) && transformTable[x][y+1] != null && 
                        (transformTable[x][y+1].x != 0 || transformTable[x][y+1].y != 0))
                    {
                        tempTable[x][y].x = transformTable[x][y+1].x;
                        tempTable[x][y].y = transformTable[x][y+1].y;

                        count++;
                    }

                    //if all neighbors are blank, we'll leave it as a blank square for now
                }
            }
        }

        System.out.println("Expanded " + count + " times");
        // After this, every cell is non-null. Unfilled holes hold (0,0).
        transformTable = tempTable;
    }

    /**
     * Turns the camera-to-screen table into screen-to-camera. Screen points that no camera pixel
     * reaches stay null.
     */
    public void buildReverseTable()
    {
        //build a table that maps screen space back to camera space

        IntPoint[][] tempTable = new IntPoint[imgWidth][imgHeight];
        int cx, cy;
        int sx, sy;

        for(cx=0; cx < imgWidth; cx++)
        {
            for(cy=0; cy < imgHeight; cy++)
            {
                //find the screen spot for this camera point
                if(transformTable[cx][cy] != null)
                {
                    // When several camera pixels map to the same screen point, the last one in
                    // scan order wins: largest cx, then largest cy.
                    sx = transformTable[cx][cy].x;
                    sy = transformTable[cx][cy].y;

                    //check it's in screen space
                    if(sx >= 0 && sx < imgWidth && sy >= 0 && sy < imgHeight)
                    {
                        //store this back to the temp array in the reverse order
                        tempTable[sx][sy] = new IntPoint();

                        //associate the camera-space points with this screen-space point
                        tempTable[sx][sy].x = cx;
                        tempTable[sx][sy].y = cy;

                        //set the weight to zero so that anything that does expand into
                        //this area should take its place
                        tempTable[sx][sy].weight = 0;
                    }
                }
            }
        }

        transformTable = tempTable;
    }

    /**
     * Each call inverts the current table in place, so a second call inverts the already reversed
     * table.
     */
    public IntPoint[][] getTransform()
    {
        //build the reverse transform table
        buildReverseTable();
        
        return transformTable;
    }
}
