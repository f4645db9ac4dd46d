/*
 * Shows its single input on a FloatImageScreen inside its window and produces no output. Each call
 * to update pushes the input link's current image to the screen, and getImage exposes the screen's
 * image to other code.
 */
import java.awt.image.BufferedImage;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;

public class DisplayFilter extends EffectFilter {
   
	
    /**
     * Transient, so Java serialisation skips it; rebuildFromSave recreates it along with the
     * window.
     */
    private transient FloatImageScreen imgScreen;
	

	public DisplayFilter() {
        filterInputs = new FilterLink[1];		
        filterInputs[0] = null;   
        
        dead = false;        
        filterName = "Display "+((int)(1000*Math.random()));
        // Set default display settings
        guiWidth=100;
        guiHeight=100;
        guiX = 100;
        guiY = 100;
        
        rebuildFromSave();
        
	}

    public void rebuildFromSave() {
		internalBuffer = new FloatImage();
        needsProcessing = true;
   
		guiWindow = new JInternalFrame(filterName, true, true, true, true);
		guiWindow.setSize(guiWidth, guiHeight);
		guiWindow.setLocation(guiX,guiY);	        
        imgScreen = new FloatImageScreen();
        
        guiWindow.add(new JLabel("Display (hopefully)"));
        
        guiWindow.add(imgScreen);

        guiWindow.setVisible(true);
    }	
    
	/**
	 * Returns null while no screen exists.
	 */
	public BufferedImage getImage() {
		if (imgScreen != null)
			return imgScreen.getImage();
		else
			return null;
	}

	public String getName() {
		return filterName;
	}

	public String getInputName(int i) {
		return "DisplayInput";
	}

	public String getOutputName(int i) {
		
		return "NONE";
	}

	public int numInputs() {
		if (filterInputs != null) {
			return filterInputs.length;
		} else {
			return 0;
		}
	}

	public int numOutputs() {
		
		return 0;
	}


	public void update(long elapsedTime) {
		
		// Skips the push while no link is connected or the screen is absent.
		if ( (filterInputs != null) && (filterInputs[0] != null) ) {
			if (imgScreen != null)
				imgScreen.imgUpdate(filterInputs[0].getOutput());
		}
	}



}
