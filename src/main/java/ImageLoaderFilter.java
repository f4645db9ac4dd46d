/*
 * Lets the user pick an image file from a button in the filter's window, decodes it into a
 * three-channel FloatImage and serves that image as the filter's single output. The constructor
 * sets the window geometry and calls rebuildFromSave, which builds the window and shows whatever
 * buffer is current; the button runs doImageLoadDialog, which hands the chosen path to loadImage.
 * The filter takes no inputs, and getOutput returns internalBuffer, so the output changes only
 * when a load completes.
 */
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

public class ImageLoaderFilter extends EffectFilter {
	
   protected FloatImage loadedImage;

   /**
    * Marked transient so Java serialization skips it; rebuildFromSave creates a new screen each
    * time the window is rebuilt.
    */
   protected transient FloatImageScreen theScreen;
   
   public ImageLoaderFilter() {
      filterInputs = new FilterLink[0];
      dead = false;
      // Appends a random number from 0 to 999 so several loaders usually get different window
      // titles, though two can still collide.
      filterName = "Image Loader " + ((int) (Math.random() * 1000));
      guiWidth = 100;
      guiHeight = 100;
      guiX = 150;
      guiY = 150;
      loadedImage = new FloatImage();
      rebuildFromSave();
   }
   
   public void rebuildFromSave() {
      // After a restore the previously loaded image is reused, so a saved setup keeps its picture
      // without reloading the file.
      if (loadedImage != null) {
         internalBuffer = loadedImage;
      }
      else {
         internalBuffer = new FloatImage();
      }
      
      needsProcessing = true;
      
      guiWindow = new JInternalFrame(filterName, true, true, true, true);
      guiWindow.setSize(guiWidth, guiHeight);
      guiWindow.setLocation(guiX, guiY);
      
      JPanel buttonPanel = new JPanel();
      
      JButton loadImageButton = new JButton("Load Image");
      loadImageButton.addActionListener(new ActionListener() {
    	  public void actionPerformed(ActionEvent e) {
    		  doImageLoadDialog();
    	  }
      });
      buttonPanel.add(loadImageButton);
      
      theScreen = new FloatImageScreen();
      theScreen.setPreferredSize(new Dimension(320, 240));
      buttonPanel.add(theScreen);
      
      guiWindow.add(buttonPanel);
      theScreen.imgUpdate(internalBuffer);
      
      guiWindow.setVisible(true);
   }
   
   public void doImageLoadDialog() {
       final JFileChooser fc = new JFileChooser();
       int returnVal = fc.showOpenDialog(guiWindow);

       if (returnVal == JFileChooser.APPROVE_OPTION) {
           File file = fc.getSelectedFile();
           if (file != null) {
               loadImage(file.getPath());
           }
       }
   }
   
   public void loadImage(String filename) {
      Toolkit tk = Toolkit.getDefaultToolkit();
      Image image = tk.createImage(filename);
      
      // The tracker lets the code block until the toolkit has fully decoded the image, since
      // createImage returns before the pixels exist.
      MediaTracker mt = new MediaTracker(guiWindow);
      int id = 0;
      mt.addImage(image, id);
      try {
         mt.waitForID(id);
         // A file that is not a readable image leaves loadedImage and the output as they were.
         if (mt.isErrorID(id)) {
            System.out.println("Image loading failed");
            return;
         }
         loadedImage = new FloatImage();
         
         if (image != null) {
            // The image's width and height are valid here because the tracker wait has already
            // finished loading.
            BufferedImage bi = createBufferedImage(image);
            
            theScreen.imgUpdate(bi);

            // The freshly constructed empty image is replaced whenever its size differs from the
            // decoded picture's, so the channel arrays below match the picture.
            if (bi.getWidth() != loadedImage.getWidth() || bi.getHeight() != loadedImage.getHeight()) {
               loadedImage = new FloatImage(3, bi.getWidth(), bi.getHeight());
            }
            
            double[][] r = loadedImage.getChannelData(0);
            double[][] g = loadedImage.getChannelData(1);
            double[][] b = loadedImage.getChannelData(2);
            
            int w = loadedImage.getWidth();
            int h = loadedImage.getHeight();
            // Channel arrays are indexed [x][y], x first, matching how the rest of the filters
            // read them.
            for (int x = 0; x < w; x++) {
               for (int y = 0; y < h; y++) {
                  // getRGB returns packed ARGB; the shifts take blue, green and red bytes and the
                  // alpha byte is ignored.
                  int rgb = bi.getRGB(x, y);
                  
                  int bl = rgb & 0xff;
                  int gr = (rgb >> 8) & 0xff;
                  int re = (rgb >> 16) & 0xff;
                  
                  // Maps 0..255 onto about -1..1: 0 gives -1.0, 128 gives 0.0, 255 gives
                  // 0.9921875.
                  r[x][y] = (re / 128.0) - 1.0;
                  g[x][y] = (gr / 128.0) - 1.0;
                  b[x][y] = (bl / 128.0) - 1.0;
               }
            }
            // The output is swapped in only after every pixel is filled, so a reader never sees a
            // half-converted image.
            internalBuffer = loadedImage;
         }
      }
      catch (InterruptedException ie) {
         // An interrupt while waiting leaves loadedImage as the empty image created above only if
         // the wait already returned; otherwise the old image stays.
         System.out.println("Image loading failed");
      }
   }
   
   public BufferedImage createBufferedImage(Image image) {
       if (image instanceof BufferedImage) {
           return (BufferedImage)image;
       } else {
           // Images that are not already buffered are drawn into a new ARGB buffer so getRGB can
           // read their pixels.
           BufferedImage bufferedImage = new BufferedImage(image.getWidth(null),
               image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
           Graphics2D g = bufferedImage.createGraphics();
           g.drawImage(image, 0, 0, null);
           g.dispose();

           return bufferedImage;
       }
   }
   
   /**
    * Copies the current window size and position into the fields rebuildFromSave uses, so a
    * restored filter reopens where it was.
    */
   public void prepareForSave() {
      guiWidth = guiWindow.getWidth();
      guiHeight = guiWindow.getHeight();
      guiX = guiWindow.getX();
      guiY = guiWindow.getY();
   }
   
   public String getOutputName(int outputNum) {
      return "ImageOut";
   }

   public int numOutputs() {
      return 1;
   }
   
   /**
    * Only raises the flag; getOutput here ignores it and always returns the current buffer.
    */
   public void update(long time) {
      needsProcessing = true;
   }
   
   public FloatImage getOutput(int outputNum) {
	   return internalBuffer;
   }
}
