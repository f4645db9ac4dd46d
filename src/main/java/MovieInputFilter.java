import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.media.Buffer;
import javax.media.CaptureDeviceInfo;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.control.FormatControl;
import javax.media.control.FrameGrabbingControl;
import javax.media.format.VideoFormat;
import javax.media.util.BufferToImage;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class MovieInputFilter extends EffectFilter
implements ComponentListener, InternalFrameListener
{
	protected static final int MIN_WIDTH = 100,
							   MIN_HEIGHT= 100;
	
	protected static int shotCounter = 1;
	
	protected transient JLabel    statusBar       = null;
	protected transient JPanel    visualContainer = null;
	protected transient Component visualComponent = null;
	protected transient Component videoControls   = null;
	
	// The GUI components
	protected transient JToolBar  toolbar         = null;
	protected transient MyToolBarAction loadButton = null,
								  captureButton    = null;
	
	// The player and capture device objects
	protected transient Player    player          = null;
	protected transient           CaptureDeviceInfo webCamDeviceInfo  = null;
	protected transient           MediaLocator ml = null;
	protected transient           Dimension imageSize = null;
	
	// Video format control
	protected transient           FormatControl formatControl = null;
	protected transient           VideoFormat currentFormat = null;
	
	// Available video formats
	protected transient           Format[]    videoFormats = null;
	
	// Tells me whether it's initialised or not
	protected boolean			  initialised = false;
	
	public MovieInputFilter()
	{
		// No inputs; numInputs returns 0.
		filterInputs = null;
		
		dead = false;
		filterName = "Movie Input";
		
		/*
		 * gui stuff
		 */		
		guiWidth = 320;
		guiHeight = 260;
		guiX=50;
		guiY=50;
		
		rebuildFromSave();
	}
	
	
	
	/**
	 * Rebuild an existing filter, based on its properties.  This creates the
	 * window, the video container and the toolbar.
	 */
	public void rebuildFromSave()
	{
		internalBuffer = new FloatImage();
		needsProcessing = true;
		
		guiWindow = new JInternalFrame( filterName, true, true, true, true);
		guiWindow.setSize( guiWidth, guiHeight );
		guiWindow.setLocation( guiX, guiY );
		guiWindow.addInternalFrameListener(this);
		guiWindow.addComponentListener(this);
				
		guiWindow.setLayout(new BorderLayout());
	    
		visualContainer = new JPanel();
		visualContainer.setLayout(new BorderLayout());
	    guiWindow.add(visualContainer, BorderLayout.CENTER);
	    
	    // Exceptions from initialise are only printed; the window is still shown.
	    try
		{
			initialise();
		}
		catch(Exception e) 
		{ 
			System.out.println("Super bad error");
		}

		guiWindow.setVisible(true);
	}
	
	/**
	 * Returns the name of the filter.
	 * 
	 * @return	The name of the filter.
	 */
	public String getName()
	{
		return filterName;
	}
	
	/**
	 * Returns the name of the requested input.
	 * 
	 * @param	inputNum	the input number
	 * @return	Always "NONE", as this filter has no inputs.
	 */
	public String getInputName(int inputNum)
	{
		return ("NONE");
	}
	
	/**
	 * Returns the name of the requested output.
	 * 
	 * @param	outputNum	the output number
	 * @return	Always "MovieOut".
	 */
	public String getOutputName(int outputNum)
	{
		return ("MovieOut");
	}
	
	/**
	 * Returns the number of inputs.
	 * 
	 * @return	0
	 */
	public int numInputs() 
	{ 
		return 0; 
	}
	
	/**
	 * Returns the number of outputs.
	 * 
	 * @return	1
	 */
	public int numOutputs() 
	{ 
		return 1; 
	}
	
	/**
	 * Returns the output of the filter, grabbing the current movie frame
	 * first if needed.
	 * 
	 * @param	outputNumber	The output that the user wants data for.
	 * @return	The current frame.
	 */
	public FloatImage getOutput(int outputNumber)
	{
		int width;
		int height;
		
		// Without a player the buffer is returned as it is.
		if( needsProcessing && player != null )
		{
			Image img = grabFrameImage();
			
			if(img != null) 
			{
				BufferedImage bufferedImg = createBufferedImage(img);
				
				// Reallocated only when the frame size changes, so same-size frames reuse the
				// arrays.
				if( bufferedImg.getWidth() != internalBuffer.getWidth() || bufferedImg.getHeight() != internalBuffer.getHeight() )
					internalBuffer = new FloatImage(3, bufferedImg.getWidth(), bufferedImg.getHeight() );
				
				double[][] bufferR = internalBuffer.getChannelData(0);
				double[][] bufferG = internalBuffer.getChannelData(1);
				double[][] bufferB = internalBuffer.getChannelData(2);
				
				width = internalBuffer.getWidth();
				height = internalBuffer.getHeight();
				
				for(int x=0; x<width; x++)
				{
					for(int y=0; y<height; y++)
					{
						// getRGB packs ARGB into one int; the alpha byte is ignored.
						int RGB = bufferedImg.getRGB(x, y);
						int b =  RGB & 0xFF;
						int g =  (RGB>>8) & 0xFF;
						int r =  (RGB>>16) & 0xFF;
						// Maps bytes 0..255 onto -1..0.9921875: 0 gives -1, 128 gives 0, 255 gives
						// 0.9921875.
						bufferR[x][y] = (r/128.0)-1; 
						bufferG[x][y] = (g/128.0)-1;
						bufferB[x][y] = (b/128.0)-1;										
					}
				}	
			} 
			
			// Cleared even when no frame was grabbed, so this and later calls return the previous
			// buffer until needsProcessing is set again.
			needsProcessing = false;
		}
		
		return internalBuffer;
	}
	
	/********************* INTIALISATION METHODS **************************/	 
	// initialise() sets up the toolbar and adds it to the window
	public boolean initialise() throws Exception
	{
		setUpToolBar();	 
		
		// Add the toolbar to the window
		guiWindow.add(toolbar, BorderLayout.NORTH);
		
		return true;
	}
	
	// This method sets up the toolbar for this filter
	protected void setUpToolBar()
	{
		toolbar = new JToolBar();
		toolbar.setFloatable(false);
		
		// A button to bring up a search window for video files
		loadButton = new MyToolBarAction("Load",
										  "BtnFormat.jpg");
	
		// A button to grab the current frame
		captureButton = new MyToolBarAction("Capture", 
										 "BtnCapture.jpg");
		
		// Add the buttons to the toolbar			
		toolbar.add(loadButton);

		toolbar.add(captureButton);
		
		// Add the toolbar to the window
		guiWindow.add(toolbar, BorderLayout.NORTH);
  	}
	
	// This class extends an abstract action and allows me to 
	// determine the button which is pressed
	class MyToolBarAction extends AbstractAction
	{
		public MyToolBarAction(String text, String iconFileName)
		{
			super(text);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			toolbarHandler(this);
		}
	}
	
	// toolbarHandler() contains a list of the functions to be performed
	// whenever a button is clicked by the user. It receives an object
	// which allows it to determine which button was pressed
	protected void toolbarHandler(MyToolBarAction button)
	{
		// Buttons are told apart by reference, not by label.
		if(button == loadButton)
		{
			doMovieLoadDialog();			
		}
		else if(button == captureButton)
		{
			if(grabFrameImage() == null)
			{
				System.err.println("Error : Could not grab frame");
			}
		}
	}
	
  	// This function brings up a file search window and opens the selected file
	// It linked to the loadButton on the toolbar
	protected void doMovieLoadDialog()
	{
		 // Create a file chooser instance
		final JFileChooser fc = new JFileChooser();
		int result = fc.showOpenDialog(guiWindow);
	 	if(result == JFileChooser.APPROVE_OPTION)
		{
			// If a file was actually chosen
			File fileChoosen = fc.getSelectedFile();
			try
			{
				if(fileChoosen != null)
				{
					// Try to open a URL from the chosen file
					URL url = new URL("file:" + fileChoosen.getAbsolutePath());
					
					// If there's already a player open then stop it
					if(player != null)
					{
						// The old components are removed so the container holds only those of the
						// new player, and the old player's media resources are released.
						player.stop();
						player.close();
						visualContainer.removeAll();
					}
					
					// Create a realised player from the URL
					player = Manager.createRealizedPlayer(url);
					
					// Grab the visual and control panel components
					visualComponent = player.getVisualComponent();
					// createRealizedPlayer has already blocked until the player is realized, so
					// these components can be fetched; its failures throw into the catch below.
					videoControls = player.getControlPanelComponent();
					
					// Display the controls; JMF's panel asks for AWT peers, which Java 9 and later
					// no longer hand out, so there the movie plays without it.
					try
					{
						// Some players have no control panel.
						if(videoControls != null)
							visualContainer.add(videoControls, BorderLayout.SOUTH);
					}
					catch(LinkageError e)
					{
						visualContainer.remove(videoControls);
					}
					
					player.start();
					
					// Display the video frames
					if(visualComponent != null)
					{
						visualContainer.add(visualComponent, BorderLayout.CENTER);
						guiWindow.invalidate();
						// pack sizes the window to the video's preferred size.
						guiWindow.pack();
					}
					else
					{
						System.err.println("Error : Could not get visual component");
					}
				}
			}
			catch(Exception e)
			{
				System.out.println(e);
			}
		}
	}
	
	// Grabs the frame currently shown by the player
	public Buffer grabFrameBuffer()
	{
		if(player != null)
		{
			// Looked up by class name; null when the player cannot grab frames.
			FrameGrabbingControl frameGrabber =
			(FrameGrabbingControl)(player.getControl("javax.media.control." +
											  "FrameGrabbingControl"));
			
			if(frameGrabber != null)
			{
				// Return a buffer representing the currently displayed
				// frame returned by the player component
				return frameGrabber.grabFrame();
			}
			else
			{
				System.err.println("Error : FrameGrabbingControl is null");
				return null;
			}
		}
		else
		{
			System.err.println("Error : Player is null");
			return null;
		}
	}
  	
	
	
  	/**
  	 * Every failure step prints a message and returns null, so callers must handle null.
  	 */
  	public Image grabFrameImage()
  	{
  		Buffer buf = grabFrameBuffer();
  		Image tempImage;
  		if(buf != null)
  		{
  			// A bufferToImage instance is needed to convert between the
  			// buffer to an Image object
  			BufferToImage bufToImage =
  			new BufferToImage((VideoFormat)buf.getFormat());
  			if(bufToImage != null)
  			{
				tempImage = bufToImage.createImage(buf);
  				if(tempImage != null)
  				{
					return tempImage;
				}
  				else
  				{
					 System.err.println("Error : BufferToImage cannot convert " +
  					"buffer");
  					return null;
  				}
  			}
  			else
  			{
  				System.err.println("Error : cannot create BufferToImage instance");
  				return null;
  			}
  		}
  		else
  		{
  			System.out.println("Error : Buffer grabbed is null");
  			return null;
  		}
  	}
  	
  	// Close the player code
  	public void playerClose()
  	{
  		if(player != null)
  		{
  			// Clearing player makes repeated calls do nothing and stops getOutput from grabbing.
  			player.close();
  			player.deallocate();
  			player = null;
  		}
  	}
  	
  	public void windowClosing(WindowEvent e)
  	{
  		playerClose();
  		System.exit(1);
  	}
  	
  	/**
  	 * Enforces the 100x100 minimum. The setSize fires this again, but then nothing needs
  	 * adjusting, so it does not loop.
  	 */
  	public void componentResized(ComponentEvent e) 
  	{
		Dimension guiWindowSize = guiWindow.getSize();
		boolean adjusted = false;
		
		if ( guiWindowSize.width < MIN_WIDTH )
		{
			guiWindowSize.width = MIN_WIDTH;
			adjusted = true;
		}
		
		if ( guiWindowSize.height < MIN_HEIGHT )
		{
			guiWindowSize.height = MIN_HEIGHT;
			adjusted = true;
		}
		
		if ( adjusted )
			guiWindow.setSize( guiWindowSize );
	}
    public void componentHidden(ComponentEvent e) {}
    public void componentShown(ComponentEvent e) {}
    public void componentMoved(ComponentEvent e) {}
  	
  	public void internalFrameActivated(InternalFrameEvent e) {}
  	/**
  	 * Closing the window releases the player.
  	 */
  	public void internalFrameClosed(InternalFrameEvent e) {playerClose();}
  	public void internalFrameClosing(InternalFrameEvent e) {}
  	public void internalFrameDeactivated(InternalFrameEvent e) {}
  	public void internalFrameDeiconified(InternalFrameEvent e) {}
  	public void internalFrameIconified(InternalFrameEvent e) {}
  	public void internalFrameOpened(InternalFrameEvent e) {}
  	
  	/**
  	 * Releases the player if the filter is collected while one is still open.
  	 */
  	protected void finalize() throws Throwable
  	{
  		playerClose();
  		super.finalize();
  	}
  	
  	public BufferedImage createBufferedImage(Image image)
  	{
  		 // A BufferedImage is returned as the same object, so writes to it reach the caller's
  		 // image.
  		 if (image instanceof BufferedImage)
  		 {  return (BufferedImage) image;
  		 }
   
  		 // Create an ARGB buffered image of the same size
  		 BufferedImage bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
   
  		 // Paint the image onto the buffered image
  		 Graphics2D g = bimage.createGraphics();
  		 // With a null observer, drawImage draws only what is already loaded.
  		 g.drawImage(image, 0, 0, null);
  		 g.dispose();
   
   		return bimage;
  	}	
}
