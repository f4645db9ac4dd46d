import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JSlider;

import jpaul.DataStructs.UnionFind;

// This filter removes small components from an image, where a component
// is a maximal group of 4-connected pixels with the same quantized level
// in the first input. Pixels of components no larger than the minimum
// size are replaced with the first channel of the second input; the
// rest keep the first channel of the first input.

public class RemoveSmallComponentsFilter extends EffectFilter {
  
  /**
   * Sorts larger sizes first. Comparing with a non-IdSizeEntry returns 0.
   */
  class IdSizeEntry implements Comparable {
    public int id;
    public int size;
    
    public IdSizeEntry(int id, int size) {
      this.id = id;
      this.size = size;
    }
    
    public int compareTo(Object in) {
      if (!(in instanceof IdSizeEntry)) {
        return 0;
      }
      
      IdSizeEntry o = (IdSizeEntry) in;
      
      if (size > o.size) {
        return -1;
      } else {
        if (size == o.size) {
          return 0;
        } else {
          return 1;
        }
      }
    }
  } 
  
  /**
   * Integer objects are compared with equals, because new Integer gives distinct objects and ==
   * would compare references.
   */
  private Integer[][] intImage;
  private Integer[][] idImage;
  private int imgWidth;
  private int imgHeight;
  private transient HashMap<Integer,Integer> idToSize;
  private transient HashMap<Integer,Integer> idToRank;
  private transient JSlider minSizeSlider;
  private int minSize;
  
  private static final int NUM_LEVELS = 4;
  private static final int THRESHOLD = 500;
  
  public RemoveSmallComponentsFilter() {
    filterInputs = new FilterLink[2];
    filterInputs[0] = null;
    filterInputs[1] = null;
    dead = false;
    filterName = "Remove Small Components " + (int) (Math.random() * 1000);
    guiWidth = 100;
    guiHeight = 100;
    guiX = 200;
    guiY = 200;
    minSize = 30;
    rebuildFromSave();
  }
  
  public void rebuildFromSave() {
    internalBuffer = new FloatImage();
    needsProcessing = true;
    guiWindow = new JInternalFrame(filterName, true, true,
            true, true);
    guiWindow.setSize(guiWidth, guiHeight);
    guiWindow.setLocation(guiX, guiY);
    
    minSizeSlider = new JSlider(JSlider.HORIZONTAL);
    minSizeSlider.setMajorTickSpacing(100);
    minSizeSlider.setMinorTickSpacing(50);
    minSizeSlider.setMinimum(0);
    minSizeSlider.setMaximum(1000);
    minSizeSlider.setPaintTicks(true);
    minSizeSlider.setBorder(BorderFactory.createTitledBorder("Minimum Component Size"));
    minSizeSlider.setValue(minSize);
    guiWindow.add(minSizeSlider);
    
    guiWindow.setVisible(true);
  }
  
  public String getInputName(int i) {
    if (i == 0) {
      return "BWImageIn";
    } else {
      return "CorrectionIn";
    }
  }
  
  /**
   * A single scan, row by row, builds the components. A pixel matching its left neighbour reuses
   * that id, and a match with the pixel above merges the two ids in the union-find. The second
   * pass replaces each id with its representative so that each component counts under one key.
   */
  private void findComponents()  {
    UnionFind<Integer> integerUF = new UnionFind<Integer>();
    int maxId = 0;
    
    for (int y = 0; y < imgHeight; y++) {
      for (int x = 0; x < imgWidth; x++) {
        idImage[x][y] = null;
        
        // Assume that our input is a float image which has been
        // pre-scaled to NUM_LEVELS.
        Integer val = intImage[x][y];
        
        if (x > 0) {
          if (val.equals(intImage[x - 1][y])) {
            idImage[x][y] = idImage[x - 1][y];
          } else {
            idImage[x][y] = new Integer(++maxId);
          }
        } else {
          idImage[x][y] = new Integer(++maxId);
        }
        
        if (y > 0) {
          if (val.equals(intImage[x][y - 1])) {
            integerUF.union(idImage[x][y], idImage[x][y - 1]);
          }
        }
      }
    }
    
    // Run another loop to get the sizes of the components
    idToSize = new HashMap<Integer,Integer>();
    for (int y = 0; y < imgHeight; y++) {
      for (int x = 0; x < imgWidth; x++) {
        idImage[x][y] = integerUF.find(idImage[x][y]);
        Integer counter = idToSize.get(idImage[x][y]);
        if (counter != null) {
          idToSize.put(idImage[x][y], counter + 1);
        } else {
          idToSize.put(idImage[x][y], 1);
        }
      }
    }
    
  }
  
  public FloatImage getOutput(int oNum) {
    if (!needsProcessing || 
        filterInputs[0] == null || filterInputs[1] == null) {
      return internalBuffer;
    }
    
    FloatImage bwImage = filterInputs[0].getOutput();
    FloatImage correctionImage = filterInputs[1].getOutput();
    
    if (bwImage == null || correctionImage == null) {
      needsProcessing = false;
      return internalBuffer;
    }
    
    // The work arrays are made on the first frame and again when the first input's size changes.
    imgWidth = internalBuffer.getWidth();
    imgHeight = internalBuffer.getHeight();
    
    if (intImage == null || bwImage.getWidth() != imgWidth || bwImage.getHeight() != imgHeight) {
      imgWidth = bwImage.getWidth();
      imgHeight = bwImage.getHeight();
      internalBuffer = new FloatImage(3, imgWidth, imgHeight);
      intImage = new Integer[imgWidth][imgHeight];
      idImage = new Integer[imgWidth][imgHeight];
    }
    
    // Assume that our input is a float image which has been pre-scaled
    // to NUM_LEVELS
    double[][] bwImageC0 = bwImage.getChannelData(0);
    for (int y = 0; y < imgHeight; y++) {
      for (int x = 0; x < imgWidth; x++) {
        // I should really implement this with ceilings, but I'm lazy
        // So make sure your input height is set to NUM_LEVELS
        intImage[x][y] = new Integer((int) ((bwImageC0[x][y] + 1.0) * 2.0));
      }
    }
    
    findComponents();

    // Now that we've found our component areas, and the sizes of our
    // areas, iterate through the areas one last time and replace
    // those no larger than minSize with the correction input.
    double[][] intBufferC0 = internalBuffer.getChannelData(0);
    double[][] intBufferC1 = internalBuffer.getChannelData(1);
    double[][] intBufferC2 = internalBuffer.getChannelData(2);
    double[][] correctionC0 = correctionImage.getChannelData(0);
    
    // Read on every processed frame, so slider moves apply on the next recompute.
    minSize = minSizeSlider.getValue();
    
    for (int y = 0; y < imgHeight; y++) {
      for (int x = 0; x < imgWidth; x++) {
        // A component exactly minSize pixels large counts as small and is replaced.
        if (idToSize.get(idImage[x][y]) > minSize) {
          intBufferC0[x][y] = bwImageC0[x][y];
          intBufferC1[x][y] = bwImageC0[x][y];
          intBufferC2[x][y] = bwImageC0[x][y];
        } else {
          double val = correctionC0[x][y];
          intBufferC0[x][y] = val;
          intBufferC1[x][y] = val;
          intBufferC2[x][y] = val;
        }
      }
    }
    
    needsProcessing = false;
    return internalBuffer;
  }
}
