/*
 * Takes channel 0 of its single input, finds every pixel brighter than 0.9, and outputs the mean x
 * and y of those pixels, also showing them in its window. The result is written into channel 0 of
 * a small FloatImage, with x in dst[0][0] and y in dst[1][0]. getOutput recomputes only while
 * needsProcessing is set and an input link exists.
 */
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

public class CenterMassFilter extends EffectFilter {
    private JLabel cmInfo;
    
    public CenterMassFilter(){
        filterInputs = new FilterLink[1];
        filterInputs[0] = null;
        dead = false;
        
        // A random 0-999 suffix gives each instance a likely distinct window title.
        filterName = "Center of Mass Filter " + (int)(Math.random() * 1000);
        guiWidth = 100;
        guiHeight = 100;
        guiX = 200;
        guiY = 200;
        
        rebuildFromSave();
    
    }
    
    public void rebuildFromSave(){
        // Built with width 2 and height 1, so one row of channel 0 holds the two coordinates.
        internalBuffer = new FloatImage(3,2,1);
        needsProcessing = true;
        
        guiWindow = new JInternalFrame(filterName,true,true,true,true);
        guiWindow.setSize(guiWidth,guiHeight);
        guiWindow.setLocation( guiX,guiY );
        
        cmInfo = new JLabel("Center of mass: (-1,-1)");
        guiWindow.add(cmInfo);
        
        guiWindow.setVisible(true);
    }
    
    public String getName(){ return filterName; }
    
    public String getInputName(int inputNo){ return "CM Input"; }
    
    public String getOutputName(int outputNo){ return "Out DATA:Coordinates"; }
    
    public int numOutputs(){ return 1; }
    
    public FloatImage getOutput(int outputNo){
        if( needsProcessing ){
            if( filterInputs[0] != null ){
                FloatImage input = filterInputs[0].getOutput();
                if( input != null ){
                    int w = input.getWidth();
                    int h = input.getHeight();
                    
                    double[][] dst = internalBuffer.getChannelData(0);
                    double[][] inputData = input.getChannelData(0);
                 
                    // x in range[0,w)
                    // y in range[0,h)
                    
                    long x_av = 0, y_av = 0;
                    int averageUpTo = 0;
                    for(int x = 0;x < w;x++){
                        for(int y = 0;y < h;y++){
                            if( inputData[x][y] > 0.9 ){
                                // The sums are longs: an all-bright 2000x2000 input gives an x sum
                                // near 4.0e9, beyond the int range.
                                x_av += x;
                                y_av += y;
                                averageUpTo++;
                            }
                        }
                    }
                    
                    // With no pixel above the threshold, the previous coordinates and label stay
                    // unchanged. For example, bright pixels at (2,4) and (4,6) give sums 6 and 10
                    // over 2 pixels, so the result is (3.0, 5.0).
                    if( averageUpTo > 0 ){
                        double x_cm = (double) x_av / averageUpTo;
                        double y_cm = (double) y_av / averageUpTo;
                        
                        //set coordinates
                        dst[0][0] = x_cm;
                        dst[1][0] = y_cm;
                        
                        //update gui
                        cmInfo.setText("CM: (" + x_cm + ", " + y_cm + ")");
                    }
                }
                // This is only cleared when an input link exists, so an unconnected filter checks
                // again on every call.
                needsProcessing = false;
            }
        }
        return internalBuffer;
    }
}
