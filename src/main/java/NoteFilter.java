import javax.swing.JInternalFrame;
import javax.swing.JTextArea;

/**
 * A GUI-only node holding free text. It has no image buffer and no outputs.
 */
public class NoteFilter extends EffectFilter
	{
	private transient JTextArea noteTextArea;

	// Stored text from the object
	private String noteText;

	public NoteFilter()
		{
		// If we exist, we don't need any inputs
		filterInputs = new FilterLink[0];

		dead = false;

		// Dummy name
		filterName = "Note" + (int) (Math.random() * 1000);

		// Default position and size info
		guiWidth = 100;
		guiHeight = 100;

		guiX = 150;
		guiY = 150;

		noteText = "Put your note here...";

		rebuildFromSave();
		}

	// Overrided from superclass since noteArea is otherwise ignored
	public void prepareForSave()
		{
		// The text must be read back from the area here, because the area is transient and only
		// noteText is saved.
		super.prepareForSave();

		noteText = noteTextArea.getText();
		}

	public void rebuildFromSave()
		{
		// This is just a note and not really an image, so there's no internalBuffer
		internalBuffer = null;

		// Similarly no processing by definition
		needsProcessing = false;

		//Create the GUI internalFrame
		guiWindow = new JInternalFrame(filterName, true, true, true, true);
		guiWindow.setSize(guiWidth, guiHeight);
		guiWindow.setLocation(guiX,  guiY);

		// Create a TextArea to receive notes
		noteTextArea = new JTextArea();
		noteTextArea.setEditable(true);
		noteTextArea.setText(noteText);

		guiWindow.add(noteTextArea);

		guiWindow.setVisible(true);
		}

	public String getName()
		{
		return filterName;
		}

	public String getInputName(int whichInput)
		{
		// Any index gets a name, though none is ever connected.
		return "Input " + whichInput;
		}

	public String getOutputName(int whichOutput)
		{
		return "Output";
		}


	public int numOutputs()
		{
		return 0;
		}

	public FloatImage getOutput(int whichOutput)
		{
		return null;
		}
	}
