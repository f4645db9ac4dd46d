/*
 * Builds a Swing desktop on which image filters live as internal windows, are wired output to
 * input, and are run over and over. Menu commands create filters through actionPerformed and
 * addFilter, which puts each filter's window on the desktop and registers this object for its
 * close, move and resize events. A worker thread runs run, which repeatedly copies the filter
 * list, calls update on each filter, then passes one chosen display's image to a projector window.
 * The links list is derived state: rebuildLinks collects it from the filters' own inputs,
 * changeLink edits it, and getArrows caches arrows built from it until either of those clears the
 * cache. Saving serializes only the filter list; loading pauses the worker through isUpdating,
 * swaps in the deserialized filters and rebuilds the links from them.
 */
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * One instance serves three roles: the worker thread's Runnable, the handler for every
 * filter-adding menu item, and the listener on each filter window.
 */
public class FilterDesktop implements Runnable, ActionListener, InternalFrameListener, PropertyChangeListener, ComponentListener{
    private JFrame frame;
    /**
     * desktop and linkDesktop point to the same object; desktop is used for plain container work
     * and linkDesktop where its link-drawing switch is needed.
     */
    private JDesktopPane desktop;
    private LinkDisplayDesktop linkDesktop;

    /**
     * Master list of filters, whose order is the order run updates them and the order the dialogs
     * list them. addFilter, removeFilter and run's copy all lock on this list object.
     */
    private ArrayList<EffectFilter> filters = new ArrayList<EffectFilter>();
    /**
     * Links gathered from the filters' inputs. It may hold null entries, which getArrows and
     * changeLink pass over.
     */
    private ArrayList<FilterLink> links = new ArrayList<FilterLink>();

    private static Thread theThread;
    /**
     * Written on the Swing event thread by loadDesktop and read by the worker thread in run, hence
     * volatile. While it is false, run skips its update pass.
     */
    private volatile boolean isUpdating = true;

    /**
     * Arrows for the current links. Null means stale; getArrows rebuilds it on its next call.
     */
    private ArrayList<LinkArrow> arrows = null;
    
    /**
     * Both stay null until selectProjectorOutput succeeds, and run feeds the projector only once
     * they are set.
     */
    private JFrame projectorOut = null;
    private FloatImageScreen projectorScreen = null;

    /**
     * The display filter whose image run copies to projectorScreen on each pass.
     */
    private DisplayFilter outputDisplay;
    
    public FilterDesktop(){
	frame = new JFrame("Filter System");
	linkDesktop = new LinkDisplayDesktop(this);
	desktop = linkDesktop;

	projectorOut = null;
	projectorScreen = null;

	// The frame must already exist here because setupMenus ends by installing the menu bar on it.
	setupMenus();
	
	frame.setSize(640,480);
	frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	// The link desktop is the content pane, so every filter window is an internal frame inside
	// this one window.
	frame.setContentPane(desktop);

	frame.setVisible(true);

	//Start with a base filter on the desktop
	EffectFilter filt = new EffectFilter();
	// The worker thread has not started yet, since main starts it only after the constructor
	// returns, so this first filter is in place before any update pass.
	addFilter(filt);
    }
    /**
     * Creates a new filter of the class that matches the menu's action command, then adds it. Each
     * command string matches at most one branch, so a known command adds exactly one filter and an
     * unknown one adds nothing.
     */
    public void actionPerformed(ActionEvent e){
	String action = e.getActionCommand();
	if(action.equals("add_base")){
	    addFilter(new EffectFilter());
	}

	if(action.equals("add_note")){
	    addFilter(new NoteFilter());
	}

	if(action.equals("add_three_way")){
	    System.out.println("Adding three-way switch");
	    addFilter(new ThreeWaySwitchFilter());
	}

	// The else-if chain starts here. The three checks above are separate ifs, so a command they
	// don't match still runs through this chain.
	if(action.equals("add_ten_way")){
	    System.out.println("Adding ten-way switch");
	    addFilter(new TenWaySwitchFilter());
	}

	else if(action.equals("add_display")){
	    System.out.println("Attempting to add display");
	    DisplayFilter filt = new DisplayFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_camera_input")){
	    System.out.println("Attempting to add camera input");
	    CameraInputFilter filt = new CameraInputFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_threshold_a")){
	    System.out.println("Adding thresholdA");
	    ThresholdAFilter filt = new ThresholdAFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_distortion")){
	    System.out.println("Adding distortion");
	    DistortionFilter filt = new DistortionFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_scroll")){
	    System.out.println("Adding scroll filter");
	    ScrollFilter filt = new ScrollFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_random_color")){
	    System.out.println("Adding random color");
	    RandomColorFilter filt = new RandomColorFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_particles")){
	    System.out.println("Adding particles");
	    ParticleSpawnFilter filt = new ParticleSpawnFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_skylight")){
	    System.out.println("Adding skylight");
	    SkylightFilter filt = new SkylightFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_chains")){
	    System.out.println("Adding chains");
	    Chainer filt = new Chainer();
	    addFilter(filt);
	}
	else if(action.equals("add_outline_grow")){
	    System.out.println("Adding outline grow");
	    OutlineGrowFilter filt = new OutlineGrowFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_lens_correction")){
	    System.out.println("Adding lens correction");
	    LensCorrectionFilter filt = new LensCorrectionFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_multiply")){
	    System.out.println("Adding multiply");
	    MultiplyFilter filt = new MultiplyFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_zmultiply")){
	    System.out.println("Adding zmultiply");
	    ZMultiplyFilter filt = new ZMultiplyFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_sine")){
	    System.out.println("Adding sine");
	    SineFilter filt = new SineFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_blur")){
	    System.out.println("Adding blur");
	    BlurFilter filt = new BlurFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_bwmin")){
	    System.out.println("Adding bwmin");
	    BWMinFilter filt = new BWMinFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_simple_fire")){
	    System.out.println("Adding simpleFire");
	    SimpleFireFilter filt = new SimpleFireFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_cycler")){
	    System.out.println("Adding cycler");
	    SimpleCyclerFilter filt = new SimpleCyclerFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_delay")){
	    System.out.println("Adding delay");
	    DelayFilter filt = new DelayFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_noise_reduction")){
	    System.out.println("Adding noise reduction");
	    NoiseReductionFilter filt = new NoiseReductionFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_combined_calibration")){
	    System.out.println("Adding combined calibration");
	    CombinedCalibrationFilter filt = new CombinedCalibrationFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_projector_transform")){
	    System.out.println("Adding projector transform");
	    ProjectorTransformFilter filt = new ProjectorTransformFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_manual_calibration")){
	    System.out.println("Adding manual calibration");
	    ManualCalibrationFilter filt = new ManualCalibrationFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_rotation")){
	    System.out.println("Adding rotation");
	    ManualRotationFilter filt = new ManualRotationFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_avg")){
	    System.out.println("Adding avg");
	    AvgFilter filt = new AvgFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_composite")){
	    System.out.println("Adding composite");
	    CompositeFilter filt = new CompositeFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_cm")){
	    System.out.println("Adding center of mass");
	    CenterMassFilter filt = new CenterMassFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_mover")){
	    System.out.println("Adding Image Mover");
	    ImageMoveFilter filt = new ImageMoveFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_shrink")){
	    System.out.println("Adding shrink");
	    ShrinkFilter filt = new ShrinkFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_invert")){
	    System.out.println("Adding invert");
	    InvertFilter filt = new InvertFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_upscale")){
	    System.out.println("Adding upscale");
	    UpscaleFilter filt = new UpscaleFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_erosion")){
	    System.out.println("Adding erosion");
	    ErosionFilter filt = new ErosionFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_connected_components")){
	    System.out.println("Adding connected components");
	    ConnectedComponentsFilter filt = new ConnectedComponentsFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_remove_small_components")){
	    System.out.println("Adding remove small components");
	    RemoveSmallComponentsFilter filt = new RemoveSmallComponentsFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_body_segmentation")){
	    System.out.println("Adding body segmentation filter");
	    BodySegmentationFilter filt = new BodySegmentationFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_image_loader")){
	    System.out.println("Adding image loader");
	    ImageLoaderFilter filt = new ImageLoaderFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_movie_loader")){
	    System.out.println("Adding movie loader");
	    MovieInputFilter filt = new MovieInputFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_multi_loader")){
	    System.out.println("Adding multi image loader");
	    MultiImageLoaderFilter filt = new MultiImageLoaderFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_compute_average")){
	    System.out.println("Adding compute average");
	    ComputeAverageFilter filt = new ComputeAverageFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_robot_power_light")){
	    System.out.println("Adding robot power light");
	    RobotPowerLightFilter filt = new RobotPowerLightFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_servo_control")){
	    System.out.println("Adding servo control");
	    ServoControlFilter filt = new ServoControlFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_value_slider")){
	    System.out.println("Adding value slider");
	    ValueSliderFilter filt = new ValueSliderFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_robot_stub")){
	    System.out.println("Adding robot stub");
	    RobotStubFilter filt = new RobotStubFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_red")){
	    System.out.println("Adding red filter");
	    RedFilter filt = new RedFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_hsv_conversion")){
	    System.out.println("Adding hsv conversion");
	    HSVConversionFilter filt = new HSVConversionFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_histogram_calculate")){
	    System.out.println("Adding histogram calculate");
	    HistogramCalculatorFilter filt = new HistogramCalculatorFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_histogram_draw")){
	    System.out.println("Adding histogram draw");
	    HistogramDrawFilter filt = new HistogramDrawFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_histogram_range")){
	    System.out.println("Adding histogram range");
	    HistogramRangeFilter filt = new HistogramRangeFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_select_range")){
	    System.out.println("Adding select range");
	    SelectRangeFilter filt = new SelectRangeFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_data_capture")){
	    System.out.println("Adding data capture");
	    DataCaptureFilter filt = new DataCaptureFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_manual_range")){
	    System.out.println("Adding manual range");
	    ManualRangeFilter filt = new ManualRangeFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_post_identify_test")){
	    System.out.println("Adding post identify test");
	    PostIdentifyTestFilter filt = new PostIdentifyTestFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_plane")){
	    System.out.println("Adding plane filter");
	    PlaneFilter filt = new PlaneFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_dot_locator")){
	    System.out.println("Adding dot locator");
	    DotLocatorFilter filt = new DotLocatorFilter();
	    addFilter(filt);
	}
	else if(action.equals("add_optimized_select")){
	    System.out.println("Adding optimized select");
	    OptimizedSelectFilter filt = new OptimizedSelectFilter();
	    addFilter(filt);
	}
    }

    /**
       Sets the menus for this app
     */
    public void setupMenus(){
	
	// File items call doSave and doLoad directly. Every item that adds a filter instead sets an
	// action command and sends it to actionPerformed.
	JMenu file = new JMenu("File");
	JMenuItem save = new JMenuItem("Save");
	save.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    doSave();
		}
	    });
	file.add(save);

	JMenuItem load = new JMenuItem("Load");
	load.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    doLoad();
		}
	    });
	file.add(load);

	// Inside this method, this local menu named filters hides the filters field, and the links
	// menu further down hides the links field; use this.filters or this.links to reach the lists
	// here.
	JMenu filters = new JMenu("Filters");

	JMenu input = new JMenu("Input");
	JMenuItem cam = new JMenuItem("CameraInput");
	// Each filter item's action command must equal a string tested in actionPerformed, or choosing
	// the item adds nothing.
	cam.setActionCommand("add_camera_input");
	cam.addActionListener(this);
	input.add(cam);
	JMenuItem img = new JMenuItem("ImageLoader");
	img.setActionCommand("add_image_loader");
	img.addActionListener(this);
	input.add(img);
	JMenuItem mov = new JMenuItem("MovieLoader");
	mov.setActionCommand("add_movie_loader");
	mov.addActionListener(this);
	input.add(mov);
	JMenuItem multi = new JMenuItem("MultiImageLoader");
	multi.setActionCommand("add_multi_loader");
	multi.addActionListener(this);
	input.add(multi);
	
	JMenu robot = new JMenu("Robot");
	JMenuItem robotPowerLight = new JMenuItem("RobotPowerLight");
	robotPowerLight.setActionCommand("add_robot_power_light");
	robotPowerLight.addActionListener(this);
	robot.add(robotPowerLight);
	JMenuItem servoControl = new JMenuItem("ServoControl");
	servoControl.setActionCommand("add_servo_control");
	servoControl.addActionListener(this);
	robot.add(servoControl);
	JMenuItem planeTransform = new JMenuItem("PlaneTransform");
	planeTransform.setActionCommand("add_plane");
	planeTransform.addActionListener(this);
	robot.add(planeTransform);
	JMenuItem optimizedSelect = new JMenuItem("OptimizedSelect");
	optimizedSelect.setActionCommand("add_optimized_select");
	optimizedSelect.addActionListener(this);
	robot.add(optimizedSelect);
	JMenuItem dotLocator = new JMenuItem("DotLocator");
	dotLocator.setActionCommand("add_dot_locator");
	dotLocator.addActionListener(this);
	robot.add(dotLocator);
	JMenuItem valueSlider = new JMenuItem("ValueSlider");
	valueSlider.setActionCommand("add_value_slider");
	valueSlider.addActionListener(this);
	robot.add(valueSlider);
	JMenuItem robotStub = new JMenuItem("RobotStub");
	robotStub.setActionCommand("add_robot_stub");
	robotStub.addActionListener(this);
	robot.add(robotStub);

	JMenu compute = new JMenu("Compute");
	JMenuItem compAvg = new JMenuItem("ComputeAverageFilter");
	compAvg.setActionCommand("add_compute_average");
	compAvg.addActionListener(this);
	compute.add(compAvg);
	JMenuItem red = new JMenuItem("RedFilter");
	red.setActionCommand("add_red");
	red.addActionListener(this);
	compute.add(red);
	JMenuItem hsv = new JMenuItem("HSVConversion");
	hsv.setActionCommand("add_hsv_conversion");
	hsv.addActionListener(this);
	compute.add(hsv);
	JMenuItem histCalc = new JMenuItem("HistogramCalculate");
	histCalc.setActionCommand("add_histogram_calculate");
	histCalc.addActionListener(this);
	compute.add(histCalc);
	JMenuItem histDraw = new JMenuItem("HistogramDraw");
	histDraw.setActionCommand("add_histogram_draw");
	histDraw.addActionListener(this);
	compute.add(histDraw);
	JMenuItem histRange = new JMenuItem("HistogramRange");
	histRange.setActionCommand("add_histogram_range");
	histRange.addActionListener(this);
	compute.add(histRange);
	JMenuItem selectRange = new JMenuItem("SelectRange");
	selectRange.setActionCommand("add_select_range");
	selectRange.addActionListener(this);
	compute.add(selectRange);
	JMenuItem dataCapture = new JMenuItem("DataCapture");
	dataCapture.setActionCommand("add_data_capture");
	dataCapture.addActionListener(this);
	compute.add(dataCapture);
	JMenuItem manualRange = new JMenuItem("ManualRange");
	manualRange.setActionCommand("add_manual_range");
	manualRange.addActionListener(this);
	compute.add(manualRange);
	JMenuItem postIdentifyTest = new JMenuItem("PostIdentifyTest");
	postIdentifyTest.setActionCommand("add_post_identify_test");
	postIdentifyTest.addActionListener(this);
	compute.add(postIdentifyTest);
	
	JMenu out = new JMenu("Output");
	JMenuItem disp = new JMenuItem("Display");
	disp.addActionListener(this);
	disp.setActionCommand("add_display");
	out.add(disp);
	JMenuItem projout = new JMenuItem("ProjectorOut");
	out.add(projout);

	JMenu filter = new JMenu("Effect");
	JMenuItem bas = new JMenuItem("BaseFilter");
	bas.setActionCommand("add_base");
	bas.addActionListener(this);
	filter.add(bas);

	JMenuItem note = new JMenuItem("NoteFilter");
	note.setActionCommand("add_note");
	note.addActionListener(this);
	filter.add(note);

	JMenuItem threeway = new JMenuItem("ThreeWaySwitch");
	threeway.setActionCommand("add_three_way");
	threeway.addActionListener(this);
	filter.add(threeway);

	JMenuItem tenway = new JMenuItem("TenWaySwitch");
	tenway.setActionCommand("add_ten_way");
	tenway.addActionListener(this);
	filter.add(tenway);
	
	JMenuItem thresholdA = new JMenuItem("ThresholdA");
	thresholdA.setActionCommand("add_threshold_a");
	thresholdA.addActionListener(this);
	filter.add(thresholdA);

	JMenuItem dist = new JMenuItem("Distortion");
	dist.setActionCommand("add_distortion");
	dist.addActionListener(this);
	filter.add(dist);

	JMenuItem scroll = new JMenuItem("Scroll");
	scroll.setActionCommand("add_scroll");
	scroll.addActionListener(this);
	filter.add(scroll);

	JMenuItem rc = new JMenuItem("RandomColor");
	rc.setActionCommand("add_random_color");
	rc.addActionListener(this);
	filter.add(rc);

	JMenuItem parts = new JMenuItem("ParticleSpawn");
	parts.setActionCommand("add_particles");
	parts.addActionListener(this);
	filter.add(parts);
	
	JMenuItem skyLight = new JMenuItem("Skylight");
	skyLight.setActionCommand("add_skylight");
	skyLight.addActionListener(this);
	filter.add(skyLight);

	JMenuItem chains = new JMenuItem("Chains");
	chains.setActionCommand("add_chains");
	chains.addActionListener(this);
	filter.add(chains);

	JMenuItem growOutline = new JMenuItem("OutlineGrow");
	growOutline.setActionCommand("add_outline_grow");
	growOutline.addActionListener(this);
	filter.add(growOutline);

	JMenuItem lensCor = new JMenuItem("LensCorrection");
	lensCor.setActionCommand("add_lens_correction");
	lensCor.addActionListener(this);
	filter.add(lensCor);

	JMenuItem shrink = new JMenuItem("Shrink");
	shrink.setActionCommand("add_shrink");
	shrink.addActionListener(this);
	filter.add(shrink);

	JMenuItem invert = new JMenuItem("Invert");
	invert.setActionCommand("add_invert");
	invert.addActionListener(this);
	filter.add(invert);

	JMenuItem upscale = new JMenuItem("Upscale");
	upscale.setActionCommand("add_upscale");
	upscale.addActionListener(this);
	filter.add(upscale);

	JMenuItem erosion = new JMenuItem("Erosion");
	erosion.setActionCommand("add_erosion");
	erosion.addActionListener(this);
	filter.add(erosion);

	JMenuItem conComp = new JMenuItem("ConnectedComponents");
	conComp.setActionCommand("add_connected_components");
	conComp.addActionListener(this);
	filter.add(conComp);

	JMenuItem remCompSize = new JMenuItem("RemoveSmallComponents");
	remCompSize.setActionCommand("add_remove_small_components");
	remCompSize.addActionListener(this);
	filter.add(remCompSize);

	JMenuItem bodySeg = new JMenuItem("BodySegmentation");
	bodySeg.setActionCommand("add_body_segmentation");
	bodySeg.addActionListener(this);
	filter.add(bodySeg);

	JMenuItem avg = new JMenuItem("WeightedAverage");
	avg.setActionCommand("add_avg");
	avg.addActionListener(this);
	filter.add(avg);

	JMenuItem comp = new JMenuItem("Composite");
	comp.setActionCommand("add_composite");
	comp.addActionListener(this);
	filter.add(comp);

	JMenuItem com = new JMenuItem("Center of Mass");
	com.setActionCommand("add_cm");
	com.addActionListener(this);
	filter.add(com);

	JMenuItem move = new JMenuItem("Image mover");
	move.setActionCommand("add_mover");
	move.addActionListener(this);
	filter.add(move);

	JMenuItem bwmin = new JMenuItem("BWMin");
	bwmin.setActionCommand("add_bwmin");
	bwmin.addActionListener(this);
	filter.add(bwmin);

	JMenuItem simpleFire = new JMenuItem("SimpleFire");
	simpleFire.setActionCommand("add_simple_fire");
	simpleFire.addActionListener(this);
	filter.add(simpleFire);

	JMenuItem cycler = new JMenuItem("Cycler");
	cycler.setActionCommand("add_cycler");
	cycler.addActionListener(this);
	filter.add(cycler);

	JMenuItem delayer = new JMenuItem("Delay");
	delayer.setActionCommand("add_delay");
	delayer.addActionListener(this);
	filter.add(delayer);

	JMenuItem noiseReduction = new JMenuItem("NoiseReduction");
	noiseReduction.setActionCommand("add_noise_reduction");
	noiseReduction.addActionListener(this);
	filter.add(noiseReduction);

	JMenuItem combinedCalibration = new JMenuItem("CombinedCalibration");
	combinedCalibration.setActionCommand("add_combined_calibration");
	combinedCalibration.addActionListener(this);
	filter.add(combinedCalibration);

	JMenuItem projectorTransform = new JMenuItem("ProjectorTransform");
	projectorTransform.setActionCommand("add_projector_transform");
	projectorTransform.addActionListener(this);
	filter.add(projectorTransform);

	JMenuItem manualCalibration = new JMenuItem("ManualCalibration");
	manualCalibration.setActionCommand("add_manual_calibration");
	manualCalibration.addActionListener(this);
	filter.add(manualCalibration);

	JMenuItem rotation = new JMenuItem("ManualRotation");
	rotation.setActionCommand("add_rotation");
	rotation.addActionListener(this);
	filter.add(rotation);

	JMenuItem sine = new JMenuItem("Sine");
	sine.setActionCommand("add_sine");
	sine.addActionListener(this);
	filter.add(sine);

	JMenu filter2 = new JMenu("Effect2");
	JMenuItem blur = new JMenuItem("Blur");
	blur.setActionCommand("add_blur");
	blur.addActionListener(this);
	filter2.add(blur);
	JMenuItem multiply = new JMenuItem("Multiply");
	multiply.setActionCommand("add_multiply");
	multiply.addActionListener(this);
	filter2.add(multiply);
	JMenuItem zMultiply = new JMenuItem("ZMultiply");
	zMultiply.setActionCommand("add_zmultiply");
	zMultiply.addActionListener(this);
	filter2.add(zMultiply);
	
	// Submenus appear under Filters in this order: Input, Output, Robot, Compute, Effect, Effect2.
	filters.add(input);
	filters.add(out);
	filters.add(robot);
	filters.add(compute);
	filters.add(filter);
	filters.add(filter2);

	JMenuItem makeconnection = new JMenuItem("Make Connection");
	makeconnection.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    makeConnection();
		}
	    });

	JMenu links = new JMenu("Links");
	links.add(makeconnection);
	JMenuItem drawLinks = new JCheckBoxMenuItem("Draw Links", true);
	// A ChangeListener fires on every model change of the item, including arming while the pointer
	// is over it. Each call only copies the current selected state, so the extra calls change
	// nothing.
	drawLinks.addChangeListener(new ChangeListener(){
		public void stateChanged(ChangeEvent e){
		    // The cast relies on the event source being the checkbox item this listener is
		    // registered on.
		    if(e != null)
			linkDesktop.setLinkDrawing(((JCheckBoxMenuItem)e.getSource()).isSelected());
		}
	    });

	links.add(drawLinks);

	JMenuItem drawProjector = new JMenuItem("Projector Output");
	drawProjector.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    selectProjectorOutput();
		}
	    });
	links.add(drawProjector);

	JMenuItem renameFilter = new JMenuItem("Rename Filter");
	renameFilter.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    renameFilter();
		}
	    });
	links.add(renameFilter);
	
	// Menu bar order is File, Filters, Links.
	JMenuBar menuBar = new JMenuBar();
	menuBar.add(file);
	menuBar.add(filters);
	menuBar.add(links);

	frame.setJMenuBar(menuBar);
    }

    /**
     * Asks for a destination and saves only when the user approves with a file selected;
     * cancelling or closing the dialog does nothing.
     */
    public void doSave(){
	JFileChooser fileChooser = new JFileChooser();

	int returnVal = fileChooser.showSaveDialog(desktop);
	if(returnVal == JFileChooser.APPROVE_OPTION){
	    File file = fileChooser.getSelectedFile();
	    if(file == null)
		return;

	    saveDesktop(file);
	}
	
    }

    /**
     * Asks for a file and loads only when the user approves with a file selected; cancelling or
     * closing the dialog leaves the desktop as it is.
     */
    public void doLoad(){
	JFileChooser fileChooser = new JFileChooser();

	int returnVal = fileChooser.showOpenDialog(desktop);
	if(returnVal == JFileChooser.APPROVE_OPTION){
	    File file = fileChooser.getSelectedFile();
	    if(file == null)
		return;

	    loadDesktop(file);
	}
	
    }
    
    /**
     * First gives every filter the chance to prepare its state through prepareForSave, then writes
     * the whole filter list as one object. Links are not written separately, because loadDesktop
     * rebuilds them from the filters' inputs. Any failure, such as an unwritable file, is printed
     * to standard output and the method returns normally.
     */
    public void saveDesktop(File f){
	for(int i=0;i<filters.size();i++){
	    filters.get(i).prepareForSave();
	}
	
	try{
	    FileOutputStream fOut = new FileOutputStream(f);
	    ObjectOutputStream oOut = new ObjectOutputStream(fOut);
	    // Java serialization writes the list and every serializable object it reaches. Filters
	    // that refer to one another through their inputs are each stored once, and those
	    // references are kept.
	    oOut.writeObject(filters);
	    oOut.close();
	}catch(Exception e){
	    System.out.println(e);
	}
    }

    
    /**
     * Replaces the desktop's filters with those read from f. Update passes are paused for the
     * whole load and resumed at the end, whether or not the read succeeded.
     */
    public void loadDesktop(File f){
	// Cleared before anything changes, so run stops starting new update passes.
	isUpdating = false;

	try{
	    // Blocks the calling thread, here the Swing event thread, for half a second. This gives a
	    // pass that began before the flag was cleared time to finish.
	    Thread.sleep(500);
	}catch(InterruptedException e){}

	try{
	    FileInputStream fIn = new FileInputStream(f);
	    ObjectInputStream oIn = new ObjectInputStream(fIn);
	    //A desktop file holds the program's own filters and the Java and Swing classes they keep
	    oIn.setObjectInputFilter(info -> {
		if(info.serialClass() == null)
		    return ObjectInputFilter.Status.UNDECIDED;
		String pkg = info.serialClass().getPackageName();
		return pkg.isEmpty() || pkg.equals("java.lang") || pkg.equals("java.util") || pkg.equals("java.awt")
		    || pkg.equals("java.beans") || pkg.startsWith("javax.swing") ? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED;
	    });
	    // The unchecked cast assumes the stream holds the ArrayList of EffectFilter that
	    // saveDesktop writes; each element's type is checked only when the loop below uses it.
	    ArrayList<EffectFilter> tmp = (ArrayList<EffectFilter>)oIn.readObject();
	    oIn.close();

	    // Old windows are removed only after the file has been fully read. A failed or rejected
	    // read therefore leaves the current windows and filters untouched.
	    desktop.removeAll();

	    // Each loaded filter is restored with rebuildFromSave before its window is added. The
	    // window then gets the same two listeners that addFilter registers.
	    for(int i=0;i<tmp.size();i++){
		tmp.get(i).rebuildFromSave();
		desktop.add(tmp.get(i).getWindow());
		tmp.get(i).getWindow().addInternalFrameListener(this);
		tmp.get(i).getWindow().addComponentListener(this);
	    }
	    		    
	    // The field switches to the loaded list only after every filter has been placed, so the
	    // worker's next pass copies the complete new list.
	    filters = tmp;
	}catch(Exception e){
	    System.out.println(e);
	}

	// Runs even after a failed load, so links always match whichever filter list is current.
	rebuildLinks();
	
	desktop.revalidate();
	desktop.repaint();

	// Resumes the worker's update passes.
	isUpdating = true;
    }

    
    /**
     * Rebuilds links from scratch by joining every filter's input links in filter order. A filter
     * whose getInputs returns null adds nothing, while null entries inside an array are kept. It
     * shares a lock with getArrows and changeLink, so arrows are never built from a half-filled
     * list.
     */
    public synchronized void rebuildLinks(){
	links = new ArrayList<FilterLink>();

	for(int i=0;i<filters.size();i++){
	    FilterLink[] flnk = filters.get(i).getInputs();
	    if(flnk != null){
		for(int j=0;j<flnk.length;j++){
		    links.add(flnk[j]);
		}
	    }	    
	}

	// Clearing the cache makes the next getArrows call build arrows from the new links.
	arrows = null;
    }

    /**
     * Returns the cached list if there is one. Otherwise it builds one arrow per link, from the
     * source filter's window to the destination filter's window, skipping null links and links
     * that lack either end. For example, links [A→B, null, C→null] give a single arrow A→B.
     * Callers receive the shared list itself, which stays in use until the next invalidation
     * replaces it.
     */
    public synchronized ArrayList<LinkArrow> getArrows(){
	if(arrows != null)
	    return arrows;

	arrows = new ArrayList<LinkArrow>();

	for(int i=0;i<links.size();i++){	    
	    FilterLink lnk = links.get(i);
	    if(lnk == null)
		continue;
	    if(lnk.getSource() == null || lnk.getDest() == null)
		continue;
	    
	    arrows.add(new LinkArrow(lnk.getSource().getWindow(), lnk.getDest().getWindow()));
	}

	return arrows;
    }

    /**
     * Keeps at most one recorded link per destination input. The first link with the same
     * destination filter, compared by identity, and the same destination channel is removed, then
     * the new link is appended. For example, with A→B on channel 0 recorded, adding C→B on channel
     * 0 leaves only C→B, while C→B on channel 1 would sit beside A→B. Sources are not compared, so
     * one output can feed many inputs.
     */
    public synchronized void changeLink(FilterLink link){
	for(int i=0;i<links.size();i++){
	    FilterLink lnk = links.get(i);
	    if(lnk == null)
		continue;
	    if(lnk.getDest() == link.getDest() && lnk.getDestChannel() == link.getDestChannel()){
		links.remove(i);
		break;
	    }
	}

	links.add(link);
	
	// The link set changed, so the arrow cache is dropped.
	arrows = null;
    }

    /**
       Makes a connection in the system
     */
    public void makeConnection(){
	// inputChannels and inputs are filled together, one entry per filter input, so an index into
	// the input combo box is also an index into inputChannels; outputs work the same way. Each
	// label is the filter name, a colon, then the channel name.
	ArrayList<IOIdentifier> inputChannels = new ArrayList<IOIdentifier>();
	ArrayList<IOIdentifier> outputChannels = new ArrayList<IOIdentifier>();
	
	ArrayList<String> inputs = new ArrayList<String>();
	ArrayList<String> outputs = new ArrayList<String>();

	int filtSize = filters.size();
	for(int i=0;i<filtSize;i++){
	    EffectFilter filt = filters.get(i);
	    for(int j=0;j<filt.numInputs();j++){
		IOIdentifier ioi = new IOIdentifier(filt,j);
		inputChannels.add(ioi);
		inputs.add(filt.getName() + ":" + filt.getInputName(j));
	    }
	    for(int j=0;j<filt.numOutputs();j++){
		IOIdentifier ioi = new IOIdentifier(filt,j);
		outputChannels.add(ioi);
		outputs.add(filt.getName() + ":" + filt.getOutputName(j));
	    }	    
	}

	JComboBox inputBox = new JComboBox(inputs.toArray(new String[0]));
	JComboBox outputBox = new JComboBox(outputs.toArray(new String[0]));

	inputBox.setEditable(false);
	outputBox.setEditable(false);
    
	// With OK_CANCEL_OPTION, the OK button returns OK_OPTION, which has the same value as the
	// YES_OPTION tested below. Cancelling or closing the dialog returns other values.
	int open = JOptionPane.showOptionDialog(frame,new Object []{inputBox,outputBox},"Make a connection",JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null,null,null);

	// Both indices are read whatever button was pressed. An empty list gives -1, which the check
	// below rejects.
	int outIdx = outputBox.getSelectedIndex();
	int inIdx = inputBox.getSelectedIndex();
	
	if(open == JOptionPane.YES_OPTION && outIdx != -1 && inIdx != -1){
	    System.out.println("Attempting to make connection");

	    // The chosen output's filter and channel are passed first, then the chosen input's filter
	    // and channel. The same filter may be picked on both sides.
	    FilterLink filtLink = new FilterLink(outputChannels.get(outIdx).filt, inputChannels.get(inIdx).filt,outputChannels.get(outIdx).chan,inputChannels.get(inIdx).chan);   
	    // The destination filter stores the link as its input first, so a later rebuildLinks finds
	    // it through getInputs. changeLink then updates this object's list and drops the arrow
	    // cache without a full rebuild.
	    inputChannels.get(inIdx).filt.setInput(inputChannels.get(inIdx).chan,filtLink);
	    changeLink(filtLink);
	}
    }

    /**
     * Lists only the DisplayFilter instances, by name. On OK it opens a new 640x480 window whose
     * screen run fills with the chosen display's image on every pass. Each successful call
     * replaces all three projector fields, so a window opened earlier stays open but is no longer
     * updated. With no display filters the box is empty, its index is -1 and nothing opens.
     */
    public void selectProjectorOutput(){
	ArrayList<DisplayFilter> displays = new ArrayList<DisplayFilter>();
	ArrayList<String> names = new ArrayList<String>();
	
	for(int i=0;i<filters.size();i++){
	    EffectFilter filt = filters.get(i);
	    if(filt instanceof DisplayFilter){
		displays.add((DisplayFilter)filt);
		names.add(filt.getName());
	    }
	}

	JComboBox inputBox = new JComboBox(names.toArray(new String[0]));
	int open = JOptionPane.showOptionDialog(frame,new Object []{inputBox},"Select a display to project",JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null,null,null);
	int inIdx = inputBox.getSelectedIndex();
	
	if(open == JOptionPane.YES_OPTION && inIdx != -1){
	    //Create a new JFrame/JPanel
	    JFrame fr = new JFrame("Projector Out");
	    projectorScreen = new FloatImageScreen();
	    outputDisplay = displays.get(inIdx);
	    fr.getContentPane().add(projectorScreen);
	    projectorOut = fr;	    
	    projectorOut.setSize(640,480);
	    projectorOut.setVisible(true);
	}
    }
    

    /**
     * names holds one entry per filter in list order, so the selected index also indexes filters.
     * The new name is the text area's full text, taken as it stands, so it can be empty or span
     * several lines. The name changes only when OK is pressed with a filter selected.
     */
    public void renameFilter(){
	ArrayList<String> names = new ArrayList<String>();
	
	for(int i=0;i<filters.size();i++){
	    names.add(filters.get(i).getName());
	}

	JComboBox inputBox = new JComboBox(names.toArray(new String[0]));
	JTextArea typingArea = new JTextArea();
	typingArea.setEditable(true);
	int open = JOptionPane.showOptionDialog(frame,new Object []{inputBox,typingArea},"Rename a filter",JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null,null,null);
	int inIdx = inputBox.getSelectedIndex();
	if(open == JOptionPane.YES_OPTION && inIdx != -1){
	    filters.get(inIdx).setName(typingArea.getText());
	}
    }
    
    /**
     * Appends the filter under the list's lock, which run also takes for its copy. It then shows
     * the filter's window and registers this object for the window's close events, which remove
     * the filter, and for its move and resize events, which repaint the desktop.
     */
    public void addFilter(EffectFilter filt){
	synchronized(filters){
	    filters.add(filt);
	}
	desktop.add(filt.getWindow());
	filt.getWindow().addInternalFrameListener(this);
	filt.getWindow().addComponentListener(this);
    }

    /**
     * Finds the filter by identity and removes its first occurrence; a filter not in the list is
     * ignored. Reading the size once is enough because the loop stops right after a removal.
     */
    public void removeFilter(EffectFilter filt){
	int sz = filters.size();
	for(int i=0;i<sz;i++){
	    if(filters.get(i) == filt){
		removeFilter(i);
		break;
	    }
	}
    }
    
    /**
     * Removes by index, so i must be in range or get throws. The window is taken off the desktop
     * only if it is a direct child of it. Links are not touched here; internalFrameClosed calls
     * rebuildLinks afterwards.
     */
    public void removeFilter(int i){
	EffectFilter filt = filters.get(i);
	synchronized(filters){
	    filters.remove(i);
	}
	Component[] compt = desktop.getComponents();
	for(int j=0;j<compt.length;j++){
	    if(compt[j] == filt.getWindow()){
		desktop.remove(filt.getWindow());
		break;
	    }
	}
    }
    
    /**
     * Repaints the desktop when a filter window becomes active.
     */
    public void internalFrameActivated(InternalFrameEvent e){
	desktop.repaint();
    }
    /**
     * Closing a filter window removes the filter that owns it, matched by identity. It then
     * rebuilds links so the removed filter's own input links no longer produce arrows. A window
     * not found in the list causes only the rebuild.
     */
    public void internalFrameClosed(InternalFrameEvent e){
	System.out.println("Window closed");

	for(int i=0;i<filters.size();i++){
	    if(filters.get(i).getWindow() == e.getInternalFrame()){
		removeFilter(i);
		break;
	    }
	}
	rebuildLinks();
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
     * Logs the event and repaints the desktop for any property change this object receives.
     */
    public void propertyChange(PropertyChangeEvent e){
	System.out.println("Property changed");
	desktop.repaint();
    }

    public void componentHidden(ComponentEvent e){}

    /**
     * Moving or resizing a filter window repaints the whole desktop, so it is redrawn with the
     * window's new bounds.
     */
    public void componentMoved(ComponentEvent e){
	desktop.repaint();
    }

    public void componentResized(ComponentEvent e){
	desktop.repaint();
    }

    public void componentShown(ComponentEvent e){}

    /**
     * The worker loop never exits: an interrupt is caught and ignored, and the loop goes on. While
     * isUpdating is true, each pass updates every filter in list order with argument 0. If a
     * projector has been set up, it then hands the chosen display's image to the projector screen.
     * A 1 ms sleep follows every pass, paused or not, so a paused loop keeps polling the flag.
     */
    public void run(){
	while(true){
	    try{
		if(isUpdating){
		    //A copy, so windows added or closed meanwhile don't shift the list under this pass
		    EffectFilter[] current;
		    synchronized(filters){
			// The copy is made under the list's lock, as in addFilter and removeFilter, so the
			// update calls themselves run without holding that lock.
			current = filters.toArray(new EffectFilter[0]);
		    }
		    for(int i=0;i<current.length;i++){
			current[i].update(0);
		    }

		    // Needs the window, the screen and a chosen display, all three of which
		    // selectProjectorOutput sets together.
		    if(projectorOut != null && projectorScreen != null){
			if(outputDisplay != null){
			    projectorScreen.imgUpdate(outputDisplay.getImage());
			}
		    }
		}
		Thread.sleep(1);
	    }catch(InterruptedException e){
	    }
	}
    }
    
    /**
     * Builds the UI on the main thread, then starts the single worker thread that drives updates;
     * theThread keeps the reference to it.
     */
    public static void main(String[] args){
	FilterDesktop dt = new FilterDesktop();
	theThread = new Thread(dt);
	theThread.start();
    }
}
