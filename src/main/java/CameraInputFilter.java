/*
 * Connects to a video capture device through JMF, shows its live picture in an internal frame, and
 * supplies grabbed frames as a three-channel FloatImage on the filter's single output. The
 * constructor runs rebuildFromSave, which builds the window and status bar and then calls
 * initialise(). initialise() finds devices with autoDetect, may ask the user to choose one, and
 * realizes and starts a Player for it. It stores the player, format control and format list in
 * fields that the tool bar, setFormat and frame grabbing read later. getOutput grabs a frame only
 * while needsProcessing is set, converts it to values in [-1, 1) and caches it in internalBuffer,
 * and closing the frame or finalization releases the player through playerClose.
 */
import com.sun.media.protocol.vfw.VFWCapture;
import com.sun.media.protocol.vfw.VFWSourceStream;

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
import java.io.IOException;
import java.util.Vector;

import javax.media.Buffer;
import javax.media.CannotRealizeException;
import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.control.FormatControl;
import javax.media.control.FrameGrabbingControl;
import javax.media.format.VideoFormat;
import javax.media.util.BufferToImage;
import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.EtchedBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Grabs frames from a detected web camera and shows the live video inside an internal frame.
 * 
 * If several web cameras are detected the user is asked to pick one. The tool bar allows choosing
 * one of the capture formats the device offers and snapping a frame.
 * 
 * Each snapped frame is converted into a FloatImage which can be fed out to other filters for additional 
 * effects processing.
 * 
 */
public class CameraInputFilter extends EffectFilter implements ComponentListener, InternalFrameListener {

        /**
         * Smallest window width and height that componentResized allows; anything smaller is
         * pushed back up to these values.
         */
        protected static final int MIN_WIDTH  = 100;
        protected static final int MIN_HEIGHT = 100;
        protected static int shotCounter = 1; 

        /**
         * These fields are transient, so Java serialization skips them; rebuildFromSave recreates
         * the GUI ones and initialise fills in the media ones.
         */
        protected transient  JLabel          statusBar          = null;
        protected transient  JPanel         visualContainer    = null;
        protected transient  Component       visualComponent    = null;
        protected transient  JToolBar       toolbar            = null;
        protected transient  MyToolBarAction formatButton       = null;
        protected transient  MyToolBarAction captureButton      = null;
        /**
         * Set by initialise(CaptureDeviceInfo) and cleared by playerClose; grabFrameBuffer reports
         * an error and returns null while it is null.
         */
        protected transient  Player         player             = null;
        protected transient  CaptureDeviceInfo   webCamDeviceInfo        = null;
        protected transient MediaLocator ml                 = null;
        protected transient  Dimension      imageSize          = null;

        /**
         * Obtained from the started player; while this is null, setFormat changes nothing and only
         * reports on the status bar.
         */
        protected transient  FormatControl   formatControl      = null;
        protected transient  VideoFormat   currentFormat       = null;
        protected transient  Format[]         videoFormats       = null;
        /**
         * Wrappers for videoFormats, index for index, whose toString gives the labels shown in the
         * resolution dialog.
         */
        protected transient  MyVideoFormat[] myFormatList        = null; 
        protected transient  MyCaptureDeviceInfo[]   myCaptureDevices    = null;

        protected boolean initialised      = false;
        
            public CameraInputFilter() {
                // There are no inputs, matching numInputs() returning 0, so the input link array
                // is left null.
                filterInputs = null;
                dead = false;
                
                filterName = "Camera Input";
                guiWidth = 320;
                guiHeight = 260;
                guiX = 50;
                guiY = 50;
                
                // Builds the window and tries to connect to a camera straight away, so a new
                // filter is live as soon as it is created.
                rebuildFromSave();
            }        
    
            public void rebuildFromSave() {
                     // getOutput replaces this with a buffer sized to the grabbed frame whenever
                     // the sizes differ.
                     internalBuffer = new FloatImage();
                        // Set so that the first getOutput call grabs a frame.
                        needsProcessing = true;

                        //Parameters are title, resizable , closable , maximizable , iconifiable 
                 guiWindow = new JInternalFrame(filterName,true,true,true,true);
                 guiWindow.setSize(guiWidth,guiHeight);
                 guiWindow.setLocation( guiX,guiY );
                                // This object listens to its own frame: closing the frame releases
                                // the player, and resizing is clamped to the minimum size.
                                guiWindow.addInternalFrameListener(this);
                                guiWindow.addComponentListener(this);
                              guiWindow.setLayout(new BorderLayout());
                            
                              // Set up a simple panel with a "CENTER" BorderLayout
                                visualContainer = new JPanel();
                                visualContainer.setLayout(new BorderLayout());

                                guiWindow.add(visualContainer,BorderLayout.CENTER);

                                // As titled, this statusBar JLabel is used to inform user what is going on
                                // by updating the setText() method.
                                statusBar = new JLabel("") {  
                                    public Dimension getPreferredSize() {  
                                        // A small fixed preferred width keeps long status text
                                        // from widening the window when pack() sizes it from
                                        // preferred sizes, while the height still follows the
                                        // label's font.
                                        return new Dimension(10, super.getPreferredSize().height); // 10 hackish number
                                    }  
                                 };  
                                statusBar.setBorder(new EtchedBorder());  
                                guiWindow.add(statusBar, BorderLayout.SOUTH);  

                                // Any exception from camera setup is printed here, so the window
                                // is still shown, just without video.
                                try{
                                    initialise();
                                }
                                catch( Exception e ){
                                    System.out.println( "Super bad error: " + e );
                                }
                                
                                
                                // The window is shown whether or not the camera connected, so the
                                // status messages stay visible.
                                guiWindow.setVisible(true);
            }        
            
        public String getName() {
            return filterName;
        }
    
        public String getInputName(int inputNo) {
            return "NONE";
        }
    
        public String getOutputName(int outputNo) {
            return "CameraOut";
        }
    
        public int numInputs() {
            return 0;
        }
    
        public int numOutputs() {
            return 1;
        }
    
        /**
         * Returns the cached buffer unless needsProcessing is set; in that case it grabs, converts
         * and stores one new frame first.
         */
        public FloatImage getOutput(int outputNo) {
            if(needsProcessing){
                  Image theImage = grabFrameImage();
                
                    // If no frame can be grabbed, the buffer keeps its previous contents, or the
                    // empty one from rebuildFromSave, and is returned as it is.
                    if(theImage != null){
                        // Convert the grabbed image to a BufferedImage
                        BufferedImage currentSnapShot = createBufferedImage(theImage);
                        
                        // The buffer is reallocated only when the size changes, so consecutive
                        // frames of one format reuse the same arrays.
                        if( ( currentSnapShot.getWidth() != internalBuffer.getWidth() ) ||
                            ( currentSnapShot.getHeight() != internalBuffer.getHeight() )){
                            
                            // Resize the buffer as needed
                            internalBuffer = new FloatImage(3,currentSnapShot.getWidth(),currentSnapShot.getHeight());
                        }
                        
                        // Time to copy the image
                        double[][] r = internalBuffer.getChannelData(0);
                        double[][] g = internalBuffer.getChannelData(1);
                        double[][] b = internalBuffer.getChannelData(2);
                        
                        int iw = internalBuffer.getWidth();
                        int ih = internalBuffer.getHeight();
                        
                        // The channel arrays are indexed [x][y], column first, matching getRGB(x,
                        // y).
                        for(int x=0;x<iw;x++){
                            for(int y=0;y<ih;y++){
                                int rgb = currentSnapShot.getRGB(x,y);
                                
                                // getRGB returns packed ARGB: blue in bits 0-7, green in bits 8-15
                                // and red in bits 16-23; the alpha byte is ignored.
                                int blue = rgb & 0xFF;
                                int green = (rgb >> 8 ) & 0xFF;
                                int red = (rgb >> 16) & 0xFF; 
                                
                                // Maps 0..255 into [-1, 1): 0 gives -1.0, 128 gives 0.0, and 255
                                // gives 255/128 - 1 = 0.9921875.
                                r[x][y] = red/128.00 - 1.00;
                                g[x][y] = green/128.00 - 1.00; 
                                b[x][y] = blue/128.00 - 1.00;
                            }
                        }
                    }
                    // This is cleared even when no frame was grabbed, so a failed grab is not
                    // retried until needsProcessing is set again.
                    needsProcessing = false;
            }
            return internalBuffer;
        }
        
        /**
         * Chooses a device and returns the result of initialise(CaptureDeviceInfo) for it. With
         * one device it is used directly, and with several the user picks one in a dialog. With
         * none, or a cancelled dialog, initialise(null) is called, which only sets the status text
         * and returns false.
         */
        public boolean initialise() throws Exception {
                boolean success = false;

                // - uses JMF to search for the available devices.     
                // - Also supports multiple web cam devices
                // - Either looks up the device list
                // - or probes the VFW drivers directly.
                MyCaptureDeviceInfo[] captureDevices = autoDetect();

                if(captureDevices.length > 0){
                    if(captureDevices.length == 1){
                        System.out.println("Note : 1 web cam detected");
                        success = initialise(captureDevices[0].capDevInfo);                
                    }
                    else{
                            System.out.println("Note : " + captureDevices.length + " web cams detected");
                            
                            // The dialog lists the wrapped devices by name through
                            // MyCaptureDeviceInfo.toString and preselects the first; it returns
                            // null if the user cancels.
                            Object obj = JOptionPane.showInputDialog(
                            guiWindow, 
                            "Select Video format", 
                            "Capture format selection", 
                            JOptionPane.INFORMATION_MESSAGE, 
                            null, 
                            captureDevices, 
                            captureDevices[0]);
                
                            if (obj != null) {
                                // initialise with the device selected
                                success = initialise(((MyCaptureDeviceInfo)obj).capDevInfo);
                            }
                            else{
                                success = initialise(null);
                            }
                    }
                }
                else{
                    // Nothing was found but lets attempt something anyway
                    success = initialise(null);
                }
                return success;
            }
        
            /**
             * Creates a JMF player for the selected device. 
             * 
             * @param deviceInfo the capture device to connect to, may be null.
             * 
             * @return true if the player and its visual component were set up.
             * 
             * @throws Exception if creating the Player fails.
             */
            public boolean initialise(CaptureDeviceInfo deviceInfo) throws Exception {
                // If deviceInfo is null, this text remains on the status bar and false is
                // returned.
                statusBar.setText("Initialising...");
            
                // Stored first so that the status and error messages below can name the device.
                webCamDeviceInfo = deviceInfo;
                
                boolean success = false;
            
                if(webCamDeviceInfo != null){
                    statusBar.setText("Connecting to : " + webCamDeviceInfo.getName());
                        // IOException, NoPlayerException and CannotRealizeException are reported
                        // on the status bar and leave the result false; any other exception
                        // propagates to the caller.
                        try {
                            // Create the tool bar
                            setUpToolBar();
                            
                            // Add the tool bar to the window
                            guiWindow.add(toolbar,BorderLayout.NORTH);    
                            
                            ml = webCamDeviceInfo.getLocator();
                            if (ml != null) {
                                // createRealizedPlayer blocks until the player is realized, so its
                                // controls and visual component can be queried right after.
                                player = Manager.createRealizedPlayer(ml);            
                                if (player != null) {                
                                    // Very Important!!!
                                    // If you don't start it, nothing moves baby.
                                    player.start();
                                    
                                    // Set up the Format control so we can grab a format
                                    // later on.
                                    formatControl = (FormatControl)player.getControl("javax.media.control.FormatControl");

                                    // Grab a pointer to the list of formats
                                    videoFormats = webCamDeviceInfo.getFormats();                

                                    // Put the whole list of them into my
                                    // own so we do custom 'now in string'
                                    // representation which can identify width x height
                                    myFormatList = new MyVideoFormat[videoFormats.length];
                                    // Each entry is cast to VideoFormat; a non-video entry would
                                    // throw ClassCastException, which is not among the caught
                                    // exceptions and so reaches the caller.
                                    for(int i=0;i<videoFormats.length;i++){
                                        myFormatList[i] = new MyVideoFormat((VideoFormat)videoFormats[i]);
                                    }
                                
                                    // This is picking the detect current format
                                   Format f = formatControl.getFormat();                            

                                    // This inter component
                                    // is what is able to provides
                                    // Streaming frame tracking (live action)
                                    visualComponent = player.getVisualComponent();
                            
                                    //putting the component on screen
                                    if (visualComponent != null) {
                                            
                                        visualContainer.add(visualComponent, BorderLayout.CENTER);
                                    
                                        // Only a VideoFormat carries a size; otherwise an error is
                                        // printed and the window is sized by layout alone.
                                        if (f instanceof VideoFormat) {
                                            // Set to the current format capture dimensions
                                            currentFormat = (VideoFormat)f;
                                            // imageSize comes from the device's current format, so
                                            // the window opens at the camera's active resolution.
                                            imageSize = currentFormat.getSize();               
                                            
                                            // Set up the container dimensions to match the image size
                                            // of the currently selected format
                                            visualContainer.setPreferredSize(imageSize);
                                            
                                            // The height adds the status bar and tool bar heights
                                            // to the image height; for example, a 320x240 format
                                            // with a 20-pixel status bar and a 30-pixel tool bar
                                            // gives 320x290.
                                            guiWindow.setSize( imageSize.width, imageSize.height +  statusBar.getHeight() + toolbar.getHeight());
                                        } else{
                                            System.err.println("Error : Cannot get current video format");
                                        }
                                        
                                        guiWindow.invalidate();
                                        // pack() then resizes the frame to the preferred sizes of
                                        // its contents, including the container's image-size
                                        // preference.
                                        guiWindow.pack();
            
                                        // Success requires a visual component, so a started player
                                        // without one still returns false.
                                        success = true;
                                    } else {
                                        System.err.println("Error : Could not get visual component");
                                    }
                                } else {
                                    System.err.println("Error : Cannot create player");
                                    statusBar.setText("Cannot create player");
                                }
                             } else {
                                 System.err.println("Error : No MediaLocator for " + webCamDeviceInfo.getName());
                                 statusBar.setText("No Media Locator for : " + webCamDeviceInfo.getName());        
                             } 
                        }
                        catch (IOException e) {
                            System.err.println("Error connecting to [" + webCamDeviceInfo.getName() + "] : " + e.getMessage());
                            statusBar.setText("Connecting to : " + webCamDeviceInfo.getName());
                        } catch (NoPlayerException e) {
                            statusBar.setText("Cannot create player");
                        } catch (CannotRealizeException e) {
                            statusBar.setText("Cannot realize player");
                        }
                }
                else{
                    success = false;
                }
            
                return success;
            }
            
            
            
            /**
             * Switches the player to the given capture format.
             * 
             * @param newFormat the capture format to use
             */
            public void setFormat(VideoFormat newFormat) {
                // The player is stopped, the old visual component is removed, the new format is
                // applied, and the player is restarted before the refreshed component is added
                // back.
                if (formatControl != null) {
                    player.stop();

                    currentFormat = newFormat;
                    if (visualComponent != null) {
                        // Take out be previous capture format
                        visualContainer.remove(visualComponent); 
                    }
                    
                    // The container's preferred size follows the new format, so the pack() below
                    // fits the window to it.
                    imageSize = currentFormat.getSize();
                    visualContainer.setPreferredSize(imageSize);               
                    
                    statusBar.setText("Format : " + currentFormat);
                    System.out.println("Format : " + currentFormat);

                    // The format is applied while the player is stopped.
                    formatControl.setFormat(currentFormat);

                    // Re-start it
                    player.start();
                
                    // The component is fetched again after the restart, because the previous one
                    // was removed from the container above.
                    visualComponent = player.getVisualComponent();

                    //putting the new (updated) component with new format in visualContainer
                    if (visualComponent != null) {
                            visualContainer.add(visualComponent, BorderLayout.CENTER);
                    }
                    guiWindow.invalidate();
                    guiWindow.pack();
                } 
                else {
                    System.out.println("Visual component not an instance of FormatControl");
                    statusBar.setText("Visual component cannot change format");
                }
            }
        
        
        public VideoFormat getFormat() {
            return currentFormat;
        }
        
        /**
             * Set up the tool bar buttons and actions.
             */
            protected void setUpToolBar() {
                 // This is called from initialise before the player is created, so the buttons
                 // exist even if connecting fails later.
                 toolbar = new JToolBar();
                 toolbar.setFloatable(false);
                
                    // These are the only 2 buttons we are interested in using at the moment
                    formatButton = new MyToolBarAction("Resolution", "BtnFormat.jpg");
                    // Both actions call toolbarHandler with themselves, and the handler compares
                    // them by identity against these two fields.
                    captureButton = new MyToolBarAction("Capture", "BtnCapture.jpg");
                
                    // Add the newly minted buttons to the tool bar
                    toolbar.add(formatButton);
                    toolbar.add(captureButton);
                    
                    // Place it on the screen
                    guiWindow.add(toolbar,BorderLayout.NORTH);
            }
            
            /**
             * Handles the 2 specified user actions. Namely setting capture resolution and snapping the web cam.
             * 
             * @param action the action the user wants to do.
             */
            protected void toolbarHandler(MyToolBarAction action) {
                // Resolution shows myFormatList and applies the chosen entry through setFormat,
                // while cancelling leaves the format unchanged. Capture grabs a frame only to
                // report a failure; the image is not kept, because getOutput grabs its own frame.
                if (action == formatButton) {
                    Object obj = JOptionPane.showInputDialog(
                    guiWindow, 
                    "Select Video format", 
                    "Capture format selection", 
                    JOptionPane.INFORMATION_MESSAGE, 
                    null, 
                    myFormatList, 
                    currentFormat);
        
                    if (obj != null) {
                        setFormat(((MyVideoFormat)obj).format);
                    }
                }
                else if (action == captureButton) {
                        if( grabFrameImage() == null ){
                            System.err.println("Error : Could not grab frame");
                        }	
                } 
            }        
        
            /**
             * Uses JMF to attempt to detect web cams on the current operating system.
             */
            public MyCaptureDeviceInfo[] autoDetect() {
                // Look up the devices known to the capture device manager
                Vector deviceList = CaptureDeviceManager.getDeviceList(null);
                // Matches are collected here before being copied to a typed array, whose length is
                // 0 when nothing is found.
                Vector myList = new Vector();
                
                if (deviceList != null) {
                    for (int i = 0; i < deviceList.size(); i++) {
                        CaptureDeviceInfo info = (CaptureDeviceInfo) deviceList.elementAt(i);
                        String name = info.getName();
                        // Only devices whose names start with "vfw:" are kept from the manager's
                        // list.
                        if (name.startsWith("vfw:")) {
                                System.out.println("DeviceManager List : " + name );
                                
                                myList.addElement( new MyCaptureDeviceInfo(info));
                        }
                    }
                } 
                else {
                    // No device list available, so probe the VFW drivers directly
                    for (int i = 0; i < 10; i++) {
                        // Driver indices 0 to 9 are probed; a failure at one index is reported and
                        // the loop moves on to the next.
                        try {
                            String nameTest = VFWCapture.capGetDriverDescriptionName(i);
                            // A null or one-character description is treated as no driver at that
                            // index.
                            if (nameTest != null && nameTest.length() > 1) {
                                CaptureDeviceInfo autodetect = VFWSourceStream.autoDetect(i);
                                if (autodetect != null) {
                                    System.out.println("VFW Autodetect List : " + nameTest);
                                    
                                    myList.addElement( new MyCaptureDeviceInfo(autodetect));
                                }
                            }
                        } 
                        catch (Exception e) {
                                // When autoDetect is called from initialise(), no device has been
                                // stored yet, so "unknown" is printed.
                                String deviceName = (webCamDeviceInfo != null) ? webCamDeviceInfo.getName() : "unknown";
                                System.err.println("Error connecting to [" + deviceName + "] : " + e.getMessage());
                                statusBar.setText("AutoDetect failed : " + e.getMessage());
                        }
                    }
                }
                
                MyCaptureDeviceInfo[] rv = new MyCaptureDeviceInfo[myList.size()];
                for(int i=0;i<myList.size();i++){
                    rv[i] = (MyCaptureDeviceInfo)myList.elementAt(i);
                }
                
                return rv;
            }
        
        public void deviceInfo() {
            Format f;
            if (webCamDeviceInfo != null) {
                Format[] formats = webCamDeviceInfo.getFormats();
                if (formats != null && formats.length > 0) {
                }
                
                for (int i = 0; i < formats.length; i++) {
                    f = formats[i];
                    if (f instanceof VideoFormat) {                
                        ((VideoFormat)f).getSize();
                    }
                }
            } 
            else {
                System.out.println("Error : No web cam detected");
            }
        }
        
        /**
         * Asks the player for its FrameGrabbingControl on each call and returns one grabbed
         * Buffer, or null when there is no player or the player lacks that control.
         */
        public Buffer grabFrameBuffer() {
            Buffer buffer = null;
            
            if (player != null) {
                FrameGrabbingControl framegrabbercontrol = (FrameGrabbingControl)player.getControl("javax.media.control.FrameGrabbingControl");
                if (framegrabbercontrol != null) {
                    buffer = framegrabbercontrol.grabFrame();
                }
                else{
                    System.err.println("Error : FrameGrabbingControl is null");
                }
            } 
            else{
                System.err.println("Error : Player is null");
            }
            
            return buffer;
        }
        
        /**
         * Returns null at any failing step: when no buffer was grabbed or when BufferToImage
         * cannot convert it.
         */
        public Image grabFrameImage(){
            Buffer buffer = grabFrameBuffer();
            Image ret = null;
            
            if(buffer != null){
                 // We need the VideoFormat information to create the
                 // BufferToImage instance which performs the conversion
                BufferToImage bti = new BufferToImage((VideoFormat)buffer.getFormat());
                
                if(bti != null){
                    ret = bti.createImage(buffer);
                    
                    if(ret == null){
                        System.err.println("Error : BufferToImage cannot convert buffer");
                    }
                }
                else{
                    System.err.println("Error : cannot create BufferToImage instance");
                }
            }
            else{
                System.out.println("Error : Buffer grabbed is null");
            }
            return ret;
        }
        
        /**
         * Closes and deallocates the player, then clears the field so that later calls from
         * internalFrameClosed or finalize do nothing.
         */
        public void playerClose(){
            if (player != null) {
                    player.close();
                    player.deallocate();
                    player = null;
            }
        }            
        
        /**
         * Releases the camera before ending the JVM with exit status 1.
         */
        public void windowClosing(WindowEvent e) {
            playerClose();
            System.exit(1);
        }
        
        /**
         * Clamps the frame to at least MIN_WIDTH by MIN_HEIGHT, so 80x150 becomes 100x150. setSize
         * fires another resize event, but that event finds nothing to change, so the clamping
         * stops there.
         */
        public void componentResized(ComponentEvent e)
        {
            Dimension currentDimension = guiWindow.getSize();
            boolean change = false;
            if(currentDimension.width < MIN_WIDTH){
                currentDimension.width = MIN_WIDTH;
                change = true;
            }
            if(currentDimension.height < MIN_HEIGHT){
                currentDimension.height = MIN_HEIGHT;
                change = true;
            }
            
            if(change){
                guiWindow.setSize(currentDimension);
            }
        }
        
        public void componentHidden(ComponentEvent e) {
        }
    
        public void componentShown(ComponentEvent e) {
        }
    
        public void componentMoved(ComponentEvent e) {
        }

        public void internalFrameActivated(InternalFrameEvent e){
        }
        
        /**
         * Releases the camera once the frame has closed.
         */
        public void internalFrameClosed(InternalFrameEvent e){
            playerClose();            
        }
        
        public void internalFrameClosing(InternalFrameEvent e){
        }
        
        public void internalFrameDeactivated(InternalFrameEvent e){
        }
        
        public void internalFrameDeiconified(InternalFrameEvent e){
        }
        
        public void internalFrameIconified(InternalFrameEvent e){
        }
        
        public void internalFrameOpened(InternalFrameEvent e){
        }

        /**
         * Releases the player if the filter is collected without its frame being closed;
         * playerClose does nothing when the player is already null.
         */
        protected void finalize() throws Throwable {
                playerClose();        
                super.finalize();
        }


        /**
         * Returns the same object when it is already a BufferedImage; otherwise it paints the
         * image into a new ARGB image of the same size.
         */
        public BufferedImage createBufferedImage(Image image) {
            // If it is already a buffereImage than just return
            // the reference to the image to save some cpu time
            if(image instanceof BufferedImage){
                return (BufferedImage)image;
            }
            else{
                BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = bufferedImage.createGraphics();
                // Draw the image into the buffered copy
                g2.drawImage(image, 0, 0, null);
                g2.dispose();
                return bufferedImage;
            }
        } 
            
        /**
         * Tool bar action that routes every event to the enclosing filter's toolbarHandler,
         * passing itself so the handler can tell the buttons apart.
         */
        class MyToolBarAction extends AbstractAction {
                
            public MyToolBarAction(String text, String desc) {
                super(text);
            }

            public void actionPerformed(ActionEvent e) {
                toolbarHandler(this);
            }
        }        
        
        class MyVideoFormat {
                                public VideoFormat format;

                                public MyVideoFormat(VideoFormat f){
                                        format = f;
                                }

                                /**
                                 * Label used by the resolution dialog; a format with encoding rgb
                                 * and size 320x240 shows as "rgb [ 320 x 240 ]".
                                 */
                                public String toString(){
                        Dimension res = format.getSize();
                        return format.getEncoding() + " [ " + res.width + " x " + res.height + " ]";
                                }
                        }
                        
        /**
         * Wraps a device so that the selection dialog shows it by its name.
         */
        class MyCaptureDeviceInfo {
                                public CaptureDeviceInfo capDevInfo;

                                public MyCaptureDeviceInfo(CaptureDeviceInfo info){
                                    capDevInfo = info;
                                }

                                public String toString(){
                                    return capDevInfo.getName();
                                }
                        }
}
