/*
 * Holds a frozen copy of its input image, taken once each time the Capture Data button is pressed.
 * The button only sets needsCapture; update marks the filter dirty on every call, and the next
 * getOutput duplicates the input into internalBuffer and clears the flag. Between presses
 * getOutput keeps returning the same snapshot.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

public class DataCaptureFilter extends EffectFilter {
    /**
     * Set by the Swing button listener and cleared by getOutput after a capture attempt.
     */
    protected boolean needsCapture;

	public DataCaptureFilter() {
        filterInputs = new FilterLink[1];		
        filterInputs[0] = null;  
        needsCapture = false; 
        
        dead = false;        
        filterName = "Data Capture "+((int)(1000*Math.random()));
        guiWidth=100;
        guiHeight=100;
        guiX = 150;
        guiY = 150;
        
        rebuildFromSave();
        
	}
	
	public void rebuildFromSave() {
		internalBuffer = new FloatImage();
        needsProcessing = true;
        
		guiWindow = new JInternalFrame(filterName, true, true, true, true);
		guiWindow.setSize(guiWidth, guiHeight);
		guiWindow.setLocation(guiX,guiY);	
		
		JPanel screenPanel = new JPanel();
        
        JButton captureButton = new JButton("Capture Data");
        captureButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) { 
                needsCapture = true;
            }
        });
        screenPanel.add(captureButton);
        
        guiWindow.add(screenPanel);
        // Finish up
        guiWindow.setVisible(true);			
	}

	/**
	 * Copies the window's current size and position into the fields rebuildFromSave reads, so a
	 * restored filter reopens where it was left.
	 */
	public void prepareForSave() {
		guiWidth = guiWindow.getWidth();
		guiHeight = guiWindow.getHeight();
		guiX = guiWindow.getX();
		guiY = guiWindow.getY();
	}
	
	public String getOutputName(int i) {
		return "ImageOut";
	}

	public String getInputName(int i) {
		return "ImageIn";
	}

	public int numOutputs() {
		return 1;
	}
	
	public void update(long elapsedTime) 
	{
		needsProcessing = true;
	}

	public FloatImage getOutput(int i) {
		if (needsProcessing) {
			if(filterInputs[0]!=null) {
				if(needsCapture)
				{
					FloatImage inputV = filterInputs[0].getOutput();
					if(inputV !=null)
						internalBuffer = inputV.duplicate();
					// Cleared even when the input gave null, so that press captures nothing and
					// the old buffer stays.
					needsCapture = false;
				}
				needsProcessing=false;
			}
		}
		
		return internalBuffer;
	}	
}
