/*
 * Builds the application's main Swing window around a JOGL GLCanvas, with three areas: a left
 * column holding the visible-layer controls and tabs for arrow and streamline options, a bottom
 * transfer-function area, and a File menu. The controls register this frame as their listener and
 * tag their events with action commands. actionPerformed and stateChanged dispatch on those
 * command strings or on the event source, and forward the result to the VisCanvas given to the
 * constructor and to static setters on ArrowPlot, Streamlines and SpacedStreamlines. The
 * per-channel ParentColorPanels are built later by initParentColorPanels, and their list order is
 * the channel index used both by the layer checkboxes and by transfer-function updates.
 * gradientColorPanel follows the panel edited last, and it is the one that saving and loading .mft
 * files act on. Dragging, the mouse wheel and the arrow keys on the canvas rotate, translate and
 * zoom the view.
 */
package gui;

import glcanvas.ArrowPlot;
import glcanvas.SpacedStreamlines;
import glcanvas.Streamlines;
import glcanvas.VisCanvas;
import glcanvas.data.Vec4;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLCapabilities;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Main window of the flow visualization.
 * It builds the user interface and forwards all user events to the
 * concerning classes.
 * 
 * @see javax.swing.JFrame
 * @see java.awt.event.ActionListener
 * @see javax.swing.event.ChangeListener
 * @see java.awt.event.MouseMotionListener
 * @see java.awt.event.KeyListener
 * @see java.awt.event.FocusListener
 * @see java.awt.event.MouseWheelListener
 */
public class GuiMain extends JFrame implements ActionListener, ChangeListener,
		FocusListener,MouseMotionListener,MouseWheelListener, KeyListener {

	/**
	 * Fixed serialization id for this JFrame subclass.
	 */
	private static final long serialVersionUID = -7609425377173567595L;

	/** range and initial value of the slice slider */
	final static int SLICE_MIN = 0, SLICE_MAX = 100, SLICE_INIT = 50;

	/** JMenubar at top of window */
	private JMenuBar menuBar = null;
	
	/** JSlider for setting slice positions */
	private JSlider sliceSlider = null;
	
	/**step slider for raycasting*/
	private static JSlider stepSizeSlider = null;

	/** OpenGL canvas */
	private GLCanvas canvas = null;

	/** canvas for 2D histogram */
	private GLCanvas histogramCanvas = null;

	/**
	 * Colour-point editor that writeTFToFile and readTFFromFile work on; initParentColorPanels
	 * points it at the first channel's panel, and each "tf changed" event moves it to the panel
	 * that fired.
	 */
	private GradientColorPanel gradientColorPanel = null;

	/** show hide transferfunction editor*/
	private JButton showTransferFButton;

	/** tabbed pane with the arrow and streamline options*/
	private JTabbedPane leftPanel = null;
	
	/** CheckBox for planar view*/
	private JCheckBox planarCBox = null;

	/** CheckBox for raycasting */
	private JCheckBox mipCBox = null;

	/** CheckBox for gradient transfer function */
	private JCheckBox gradientCBox = null;
    	
	/** CheckBox to determine if background is visible*/
	private JCheckBox backgroundCBox = null;
  
    /** CheckBox to determine if arrows are visible*/
	private JCheckBox arrowsCBox = null;

	/** CheckBox to determine if streamlines are visible*/
	private JCheckBox streamlinesCBox = null;
    	
	/**
	 * Streamline-tab checkboxes; each one's selected state is passed straight on whenever it
	 * fires.
	 */
	private JCheckBox evenlyCBox, showSeedCBox;
	/**
	 * Integration choice whose selected index is forwarded: 0 is Euler, 1 Runge-Kutta, 2 Both.
	 */
	private JComboBox integrationCombo; 
	

	/** JFileChooser used by the user to open and save files */
	private JFileChooser fileChooser = null;

	/** .mft File Filter */
	private MFTFilter mftFilter = null;

	/** .png File Filter */
	private PNGFilter pngFilter = null;

	/** .dat File Filter */
	private DatFilter datFilter = null;

	/**
	 * Body of the transfer-function area, shown or hidden by the "transfer" button while its title
	 * bar stays visible.
	 */
	private JPanel mainTPanel = null;

	/**
	 * Holds one ParentColorPanel per channel and sits inside scrollPane's viewport.
	 */
	private JPanel mainColorPanel = null;

	/**
	 * Same order as the panels in mainColorPanel, so a panel's index here is its channel number.
	 */
	private LinkedList<ParentColorPanel> parentColorPanels = null;

	/**
	 * Scrolls mainColorPanel; its height is set from the channel count in initParentColorPanels.
	 */
	private JScrollPane scrollPane;
	/**
	 * This button and unEqualArrowsRButton share one ButtonGroup, so exactly one of them is
	 * selected.
	 */
	private JRadioButton equalArrowsRButton;
	private JRadioButton unEqualArrowsRButton;
	/**
	 * Gets one checkbox per channel, with the action command "layers/<index>".
	 */
	private JPanel visibleLayersPanel;

	/**
	 * Target of rendering changes from every handler; it must be set before getPanel runs, because
	 * getArrowPanel calls it.
	 */
	private VisCanvas vc = null;

	/**
	 * Left-tab sliders; stateChanged forwards their values only when they are above zero.
	 */
	private JSlider arrowSizeSlider;
	private JSlider stepSlider;
	private JSlider dsepSlider;
	private JSlider dtestSlider;
	/**
	 * Colour and alpha controls for each layer, enabled and disabled together with that layer's
	 * checkbox.
	 */
	private JLabel streamLinesColorLabel;
	private ColorChooserPanel streamLinesColorPanel;
	private JLabel streamLinesTranspLabel;
	private JTextField streamLinesTranspTextField;
	private JLabel arrowsColorLabel;
	private ColorChooserPanel arrowsColorPanel;
	private JLabel arrowsTranspLabel;
	private JTextField arrowsTranspTextField;


	/**
	 * Constructor for GuiMain, constructs GUI and initializes elements
	 */
	public GuiMain(VisCanvas vc) {
		
		// Stored first, since building the panels below already calls into vc.
		this.vc = vc;
    
		// The look and feel is set before any component is created so that they all use it; if it
		// fails, only a message is printed and the default look stays.
		try {
			UIManager.setLookAndFeel(UIManager
					.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			System.out.println("I didn't load the Default System LookAndFeel");
		}

		// The canvas is created before the side panels, and the transfer-function panel creates
		// parentColorPanels, mainColorPanel and visibleLayersPanel, which initParentColorPanels
		// relies on later.
		setSize(new Dimension(1210, 710));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setTitle("Visualize");
		Toolkit.getDefaultToolkit().setDynamicLayout(true);
		setLayout(new BorderLayout(0, 0));

		this.add(getCanvas(), BorderLayout.CENTER);
		this.add(getPanel(), BorderLayout.WEST);
		this.add(getTransferfunctionPanel(), java.awt.BorderLayout.SOUTH);
		setJMenuBar(getMenu());
		this.setVisible(true);

		// One chooser is shared by all file actions; each action swaps its filters before opening
		// it, and the menu handlers need these fields to be filled.
		fileChooser = new JFileChooser();
		datFilter = new DatFilter();
		mftFilter = new MFTFilter();
		pngFilter = new PNGFilter();

		
	}

	/**
	 * Creates MenuBar at the top of the GUI
	 * 
	 * @return the menu bar
	 */

	private JMenuBar getMenu() {
		// Built only once; each item's action command selects its branch in actionPerformed.
		if (menuBar == null) {
			menuBar = new JMenuBar();
			JMenuItem loadItem = new JMenuItem("Load File");
			loadItem.setMnemonic(KeyEvent.VK_L);
			loadItem.setActionCommand("load file");

			JMenuItem loadTFItem = new JMenuItem("Load Transferfunction");
			loadTFItem.setMnemonic(KeyEvent.VK_O);
			loadTFItem.setActionCommand("load tf");

			JMenuItem saveTFItem = new JMenuItem("Save Transferfunction");
			saveTFItem.setMnemonic(KeyEvent.VK_S);
			saveTFItem.setActionCommand("save tf");

			JMenuItem saveImageItem = new JMenuItem("Save Image");
			saveImageItem.setMnemonic(KeyEvent.VK_I);
			saveImageItem.setActionCommand("save image");

			loadTFItem.addActionListener(this);
			saveTFItem.addActionListener(this);
			loadItem.addActionListener(this);
			saveImageItem.addActionListener(this);
			JMenu menu = new JMenu("File");
			menu.setMnemonic(KeyEvent.VK_F);
			menu.add(loadItem);

			menu.add(loadTFItem);
			menu.add(saveTFItem);
			menu.add(saveImageItem);

			menuBar.add(menu);

		}
		return menuBar;
	}

	/**
	 * Creates JPanel for left side of GUI where user can change rendering
	 * options
	 * 
	 * @return JPanel
	 */
	private JPanel getPanel() {

		// The fixed 200-pixel width keeps this column from squeezing the canvas in the CENTER
		// area.
		JPanel helperPanel = new JPanel();
		helperPanel.setPreferredSize(new Dimension(200,0));

		helperPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		leftPanel = new JTabbedPane();
	
		// create Panel which shows which layers are visible, color of streamlines and arrowglyphs
		JPanel layersPanel = new JPanel();
		// Six rows: the heading, the arrow checkbox, its colour/alpha row, the streamline
		// checkbox, its colour/alpha row, and one spare.
		layersPanel.setLayout(new GridLayout(6,1, 0, 0));
		layersPanel.setPreferredSize(new Dimension(170,150));
		layersPanel.add(new JLabel("Visible Layers:"));
		arrowsCBox = new JCheckBox("Arrows");
		arrowsCBox.setActionCommand("show arrows");
		arrowsCBox.setMnemonic(KeyEvent.VK_A);
		// Arrows start visible and streamlines start hidden; the enable states of the colour
		// controls below are set to match.
		arrowsCBox.setSelected(true);
		arrowsCBox.addActionListener(this);
		
		streamlinesCBox = new JCheckBox("Streamlines");
		streamlinesCBox.setActionCommand("show streamlines");
		streamlinesCBox.setMnemonic(KeyEvent.VK_T);
		streamlinesCBox.setSelected(false);
		streamlinesCBox.addActionListener(this);
		layersPanel.add(arrowsCBox);
		JPanel arrowsLayerPanel = new JPanel();
		arrowsLayerPanel.setLayout(new FlowLayout());
		arrowsColorPanel = new ColorChooserPanel();
		arrowsColorPanel.addActionListener(this);
		arrowsColorLabel = new JLabel("Color:");
		arrowsLayerPanel.add(arrowsColorLabel);
		arrowsLayerPanel.add(arrowsColorPanel);
		arrowsTranspLabel = new JLabel("Alpha:");
		arrowsLayerPanel.add(arrowsTranspLabel);
		arrowsTranspTextField = new JTextField();
		// The verifier is checked in actionPerformed before Enter applies the value; the text must
		// stay an integer, because Integer.valueOf reads it as a percentage, so "100" gives alpha
		// 1.0 and "50" gives 0.5.
		arrowsTranspTextField.setInputVerifier(new ExtendedInputVerifier());
		arrowsTranspTextField.setText("100");
		arrowsTranspTextField.addActionListener(this);
		arrowsTranspTextField.setActionCommand("arrows transparency");
		arrowsTranspTextField.addFocusListener(this);
		arrowsLayerPanel.add(arrowsTranspTextField);
		layersPanel.add(arrowsLayerPanel);
		layersPanel.add(streamlinesCBox);
		JPanel streamLinesLayerPanel = new JPanel();
		streamLinesLayerPanel.setLayout(new FlowLayout());
		streamLinesColorPanel = new ColorChooserPanel();
		streamLinesColorPanel.addActionListener(this);
		streamLinesColorLabel = new JLabel("Color:");
		streamLinesLayerPanel.add(streamLinesColorLabel);
		streamLinesLayerPanel.add(streamLinesColorPanel);
		streamLinesTranspLabel = new JLabel("Alpha:");
		streamLinesLayerPanel.add(streamLinesTranspLabel);
		streamLinesTranspTextField = new JTextField();
		streamLinesTranspTextField.addActionListener(this);
		streamLinesTranspTextField.setActionCommand("streamlines transparency");
		streamLinesTranspTextField.addFocusListener(this);
		streamLinesTranspTextField.setText("100");
		streamLinesTranspTextField.setInputVerifier(new ExtendedInputVerifier());
		streamLinesLayerPanel.add(streamLinesTranspTextField);
		layersPanel.add(streamLinesLayerPanel);
		
		// disable colorchooser and alpha textfield
		streamLinesColorLabel.setEnabled(false);
		// Matches the unchecked streamlinesCBox; from here on, "show streamlines" keeps these in
		// step with the checkbox.
		streamLinesColorPanel.setEnabled(false);
		streamLinesTranspLabel.setEnabled(false);
		streamLinesTranspTextField.setEnabled(false);
		
		helperPanel.add(layersPanel);
		
		// create reset view button and add to main panel
		helperPanel.add(this.initResetButton());
		JPanel arrows = this.getArrowPanel();
		leftPanel.addTab("Arrows", arrows);
		leftPanel.setPreferredSize(new Dimension(200,350));
		// Tab index 0 is Arrows and 1 is Streamlines; stateChanged sends the selected index to
		// vc.setRendering.
		leftPanel.addChangeListener(this);
		
		JPanel streamLines = this.getStreamLinesPanel();
		leftPanel.addTab("Streamlines", streamLines);
		JPanel tabsPanel = new JPanel();
		tabsPanel.setPreferredSize(new Dimension(200,350));
		tabsPanel.add(leftPanel);

		helperPanel.add(tabsPanel);

		return helperPanel;
	}

	/** this panel shows options for arrows */
	private JPanel getArrowPanel() {
		// Both sliders here share stateChanged, which tells them apart by source.
		JPanel arrow = new javax.swing.JPanel(new java.awt.FlowLayout(
				FlowLayout.LEFT, 5, 10));
		JPanel dirPanel = new JPanel(new GridLayout(0,1));
		arrow.setPreferredSize(new Dimension(200,0));
		ButtonGroup group = new ButtonGroup();
		equalArrowsRButton = new JRadioButton("Equal Arrow Length");
		equalArrowsRButton.setActionCommand("equal arrows");
		equalArrowsRButton.addActionListener(this);
		equalArrowsRButton.setSelected(true);
		unEqualArrowsRButton =  new JRadioButton("Arrow Length depends on value");
		unEqualArrowsRButton.setActionCommand("unequal arrows");
		unEqualArrowsRButton.addActionListener(this);
		group.add(equalArrowsRButton);
		group.add(unEqualArrowsRButton);
		dirPanel.add(equalArrowsRButton);
		dirPanel.add(unEqualArrowsRButton);
		arrow.add(dirPanel); 
		arrow.add (new JLabel("Distance between arrows:"));
		sliceSlider = new JSlider(JSlider.HORIZONTAL, SLICE_MIN, SLICE_MAX,
				SLICE_INIT);
		sliceSlider.setPreferredSize(new Dimension(180,50));
		sliceSlider.setMajorTickSpacing(50);
		sliceSlider.setMinorTickSpacing(10);
		// Changed to 20 before the listener is added, so building the panel does not call
		// ArrowPlot.setDistance.
		sliceSlider.setValue(20);
		sliceSlider.setPaintTicks(true);
		sliceSlider.setPaintLabels(true);
		sliceSlider.addChangeListener(this);
		arrow.add(sliceSlider);
		
		arrow.add(new JLabel("Size of arrow:"));
		arrowSizeSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 50);
		arrowSizeSlider.setPreferredSize(new Dimension(180,50));
		arrowSizeSlider.setMajorTickSpacing(50);
		arrowSizeSlider.setMinorTickSpacing(10);
		arrowSizeSlider.setPaintTicks(true);
		arrowSizeSlider.setPaintLabels(true);
		arrowSizeSlider.addChangeListener(this);
		// Set after the listener is added, so moving from 50 to 30 fires stateChanged and sends
		// ArrowPlot.setSize(30) while the window is still being built.
		arrowSizeSlider.setValue(30);
		arrow.add(arrowSizeSlider);
		
		//initialize texture
		vc.setTexCoord(50);
		return arrow;
	}
	
	/** this panel shows options for streamlines */
	private JPanel getStreamLinesPanel() {
		// The sliders here run from 0 to 100, and their label tables show the range each one
		// covers.
		JPanel slines = new javax.swing.JPanel(new java.awt.FlowLayout(
				FlowLayout.LEFT, 5, 10));

		// create checkbox for evenly spaced
		evenlyCBox = new JCheckBox("Evenly Spaced");
		evenlyCBox.setMnemonic(KeyEvent.VK_V);
		evenlyCBox.setActionCommand("Evenly Spaced");
		evenlyCBox.addActionListener(this);
		// Starts selected, but vc.showEvenlySpaced is only called once the user toggles the box.
		evenlyCBox.setSelected(true);
		slines.add(evenlyCBox);

		// combo box for integration method
		String[] istrings = { "Euler", "Runge-Kutta", "Both" };
		integrationCombo = new JComboBox(istrings);
		// Index 0 is the default shown, and it is only sent after the user changes the combo.
		integrationCombo.setSelectedIndex(0);
		integrationCombo.setActionCommand("Integration Method");
		integrationCombo.addActionListener(this);
		slines.add(integrationCombo);

		stepSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 50);
		stepSlider.setPreferredSize(new Dimension(180,50));
		stepSlider.setMajorTickSpacing(50);
		stepSlider.setMinorTickSpacing(10);
		stepSlider.setPaintTicks(true);
		stepSlider.setPaintLabels(true);
		stepSlider.addChangeListener(this);

		Hashtable<Integer, JLabel> labelTable0 = new Hashtable<Integer, JLabel>();
		labelTable0.put( new Integer( 0 ), new JLabel("0.01") );
		labelTable0.put( new Integer(50 ), new JLabel("steps") );
		labelTable0.put( new Integer(100 ), new JLabel("0.1") );
		stepSlider.setLabelTable(labelTable0);
		slines.add(stepSlider);

		dsepSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 50);
		dsepSlider.setPreferredSize(new Dimension(180,50));
		dsepSlider.setMajorTickSpacing(50);
		dsepSlider.setMinorTickSpacing(10);
		dsepSlider.setPaintTicks(true);
		dsepSlider.setPaintLabels(true);
		dsepSlider.addChangeListener(this);

		Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
		labelTable.put( new Integer( 0 ), new JLabel("0.1") );
		labelTable.put( new Integer(50 ), new JLabel("d sep") );
		labelTable.put( new Integer(100 ), new JLabel("1.0") );
		dsepSlider.setLabelTable(labelTable);
		slines.add(dsepSlider);
		
		dtestSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 50);
		dtestSlider.setPreferredSize(new Dimension(180,50));
		dtestSlider.setMajorTickSpacing(50);
		dtestSlider.setMinorTickSpacing(10);
		dtestSlider.setPaintTicks(true);
		dtestSlider.setPaintLabels(true);
		dtestSlider.addChangeListener(this);

		Hashtable<Integer, JLabel> labelTable2 = new Hashtable<Integer, JLabel>();
		labelTable2.put( new Integer( 0 ), new JLabel("0.1") );
		labelTable2.put( new Integer(50 ), new JLabel("d test") );
		labelTable2.put( new Integer(100 ), new JLabel("1.0") );
		dtestSlider.setLabelTable(labelTable2);
		slines.add(dtestSlider);

		showSeedCBox = new JCheckBox("Show Seed Points");
		showSeedCBox.setMnemonic(KeyEvent.VK_H);
		showSeedCBox.setActionCommand("Show Seeds");
		showSeedCBox.addActionListener(this);
		slines.add(showSeedCBox);

		return slines;
	}

	/**
	 * Creates the button for resetting the camera position
	 * 
	 * @return JButton the resetbutton
	 */

	private JButton initResetButton() {
		// Called for each panel that needs its own button; every instance sends "reset", which
		// calls vc.flushCamera.
		JButton resetButton = new JButton("Reset View");
		resetButton.setMnemonic(KeyEvent.VK_R);
		resetButton.setActionCommand("reset");
		resetButton.addActionListener(this);
		return resetButton;
	}

	/**
	 * creates the panel for raycasting
	 * 
	 * @return JPanel
	 */
	private JPanel getRaycastingPanel() {

		// Creates the MIP checkbox and fills the static stepSizeSlider that setStepSizeSlider
		// writes to.
		JPanel rayCasting = new javax.swing.JPanel(new java.awt.FlowLayout(
				FlowLayout.LEFT, 5, 10));

		rayCasting.setPreferredSize(new Dimension(200,0));

		mipCBox = new JCheckBox("MIP");
		mipCBox.setMnemonic(KeyEvent.VK_M);
		mipCBox.setActionCommand("mip");
		mipCBox.addActionListener(this);
		mipCBox.setPreferredSize(new Dimension(180,20));

		rayCasting.add(mipCBox);

		stepSizeSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 50);
		stepSizeSlider.setPreferredSize(new Dimension(180,50));
		stepSizeSlider.setMajorTickSpacing(50);
		stepSizeSlider.setMinorTickSpacing(10);
		stepSizeSlider.setPaintTicks(true);
		stepSizeSlider.setPaintLabels(true);
		stepSizeSlider.addChangeListener(this);

		Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
		labelTable.put( new Integer( 0 ), new JLabel("0.001") );
		labelTable.put( new Integer(100 ), new JLabel("0.5") );
		stepSizeSlider.setLabelTable(labelTable);

		rayCasting.add(stepSizeSlider);
		rayCasting.add(this.initResetButton());

		return rayCasting;

	}

	
	/**
	 * creates the bottom panel with transferfunction
	 * 
	 * @return JPanel
	 */

	private JPanel getTransferfunctionPanel() {

		// The title bar goes NORTH so that it stays visible when mainTPanel is hidden.
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());

		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		titlePanel.add(new JLabel("Transferfunction"));
		titlePanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		showTransferFButton = new JButton("Hide");
		showTransferFButton.addActionListener(this);
		showTransferFButton.setActionCommand("transfer");
		titlePanel.add(showTransferFButton);


		mainTPanel = new JPanel();
		mainTPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		bottomPanel.add(BorderLayout.NORTH, titlePanel);
		bottomPanel.add(mainTPanel);

		mainTPanel.setPreferredSize(new Dimension(1000,200));
		
		// add panel with check boxes for the visible layers
		
		JPanel helpPanel2 = new JPanel();
		visibleLayersPanel = new JPanel();
		// visibleLayersPanel stays empty here and is filled by initParentColorPanels.
		helpPanel2.setBorder(BorderFactory.createLineBorder(Color.gray));
		helpPanel2.setPreferredSize(new Dimension(100,180));
		helpPanel2.add(new JLabel("Visible Layers:"));		
		helpPanel2.add(visibleLayersPanel);
		mainTPanel.add(helpPanel2);
	
		/** 
		 * 
		 * Create Scrollpane for colorpanels
		 */

		JPanel helpPanel = new JPanel();
		helpPanel.setPreferredSize(new Dimension(700,190));
		helpPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		scrollPane = new JScrollPane();
		scrollPane.setPreferredSize(new Dimension(600,180));
		
		mainColorPanel = new JPanel();
		// This height is only a starting value and is replaced per channel count.
		mainColorPanel.setPreferredSize(new Dimension(100,800));
		mainColorPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		scrollPane.getViewport().add(mainColorPanel);
		
		helpPanel.add(scrollPane);
		
		mainTPanel.add(helpPanel);
		
		// Created empty here, because initParentColorPanels clears and refills it.
		parentColorPanels = new LinkedList<ParentColorPanel>();

		return bottomPanel;

	}

	/**
	 * Replaces all channel panels and layer checkboxes with one per name; min and max must have at
	 * least names.length entries. For three names the colour panel becomes 750 pixels tall (3 ×
	 * 250), which makes the scroll pane scroll, and the grid gets three rows. The new checkboxes
	 * start unchecked. gradientColorPanel becomes the first channel's editor, or null when names
	 * is empty.
	 */
	public void initParentColorPanels(String[] names,float [] min, float [] max) {
		parentColorPanels.clear();
		mainColorPanel.removeAll();
		visibleLayersPanel.removeAll();
		visibleLayersPanel.setLayout(new GridLayout(names.length,1));
		mainColorPanel.setPreferredSize(new Dimension(100, names.length*250 ));
		for (int i = 0; i < names.length; i++) {
			ParentColorPanel parentColorPanel = new ParentColorPanel(names[i]);
			parentColorPanel.setMinLabel(min[i]);
			parentColorPanel.setMaxLabel(max[i]);
			parentColorPanels.add(parentColorPanel);
			parentColorPanel.addActionListener(this);
			mainColorPanel.add(parentColorPanel);
			JCheckBox cBox = new JCheckBox(names[i]);
			cBox.addActionListener(this);
			cBox.setActionCommand("layers/"+i);
			visibleLayersPanel.add(cBox);
			
		}
		gradientColorPanel = names.length > 0 ? parentColorPanels.getFirst().getGradientColorPanel() : null;
		// Refreshes both containers so the swapped children are laid out and painted.
		scrollPane.updateUI();
		visibleLayersPanel.updateUI();

	}

	/**
	 * Initializes the GLCanvas
	 * 
	 * @return GLCanvas the canvas
	 */
	protected GLCanvas getCanvas() {
		// Created once with double buffering, and vc becomes its GL event listener; drag, wheel
		// and key events on it come back to this frame.
		if (canvas == null) {
			GLCapabilities caps = new GLCapabilities();

			caps.setDoubleBuffered(true);
			caps.setHardwareAccelerated(true);
			
			canvas = new GLCanvas(caps);	
			canvas.setPreferredSize(new Dimension(800,0));
			canvas.addGLEventListener(vc);
			canvas.addMouseMotionListener(this);
			canvas.addMouseWheelListener(this);
			canvas.addKeyListener(this);
		}
		return canvas;
	}

	/**
	 * Initializes the GLCanvas 2D canvas for Histogram
	 * 
	 * @return GLCanvas the canvas
	 */
	protected GLCanvas getHistogramCanvas() {
		// Also registers vc as its GL listener, so vc receives callbacks from both canvases.
		if (histogramCanvas == null) {
			GLCapabilities caps = new GLCapabilities();

			caps.setDoubleBuffered(true);
			caps.setHardwareAccelerated(true);
			histogramCanvas = new GLCanvas(caps);
			histogramCanvas.setPreferredSize(new Dimension(256, 50));

			histogramCanvas.addGLEventListener(vc);
		}
		return histogramCanvas;
	}

	/**
	 * sets the canvas
	 * 
	 * @param myCanvas
	 */
	protected void setCanvas(GLCanvas myCanvas) {
		// Only replaces the field; from then on getCanvas returns this canvas and does not build a
		// new one.
		this.canvas = myCanvas;
	}

	/**
	 * Implements all registered ActionListeners
	 * 
	 * @param ae
	 */
	public void actionPerformed(ActionEvent ae) {
		// Branches compare the command text in order, and the "layers" prefix test comes after
		// every exact match.
		if (ae.getActionCommand().equals("load file")) {

			// Clears any earlier selection and leaves only the .dat filter active, so the shared
			// chooser lists data files.
			fileChooser.setSelectedFile(null);
			fileChooser.updateUI();
			fileChooser.removeChoosableFileFilter(pngFilter);
			fileChooser.removeChoosableFileFilter(mftFilter);
			fileChooser.setFileFilter(datFilter);
			int returnVal = fileChooser.showOpenDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				FlowVisMain.loadFile(file);

			} else {
				System.out.println("opening canceled");
			}
		} 
		else if (ae.getActionCommand().equals("show background")) {
			vc.showBackground(this.backgroundCBox.isSelected());
		} 
        else if (ae.getActionCommand().equals("show arrows")) {
        
        	// All four controls follow the checkbox, so colour and alpha can only be edited while
        	// arrows are shown.
        	this.arrowsColorLabel.setEnabled(this.arrowsCBox.isSelected());
        	this.arrowsColorPanel.setEnabled(this.arrowsCBox.isSelected());
        	this.arrowsTranspLabel.setEnabled(this.arrowsCBox.isSelected());
        	this.arrowsTranspTextField.setEnabled(this.arrowsCBox.isSelected());
        	vc.showArrows(this.arrowsCBox.isSelected());
        }
        else if (ae.getActionCommand().equals("show streamlines")) {
        	
        	this.streamLinesColorLabel.setEnabled(this.streamlinesCBox.isSelected());
        	this.streamLinesColorPanel.setEnabled(this.streamlinesCBox.isSelected());
        	this.streamLinesTranspLabel.setEnabled(this.streamlinesCBox.isSelected());
        	this.streamLinesTranspTextField.setEnabled(this.streamlinesCBox.isSelected());
        	
            vc.showStreamlines(this.streamlinesCBox.isSelected());
        }
	
		else if(ae.getActionCommand().equals("colorchooser changed")) {
			// Any colour-chooser source other than arrowsColorPanel is treated as the streamline
			// chooser. Each channel is the 0–255 value divided by 255, for example red 255 becomes
			// 1.0, and alpha comes from the text field.
			if (ae.getSource() == arrowsColorPanel) {
				Vec4 color = new Vec4();
				color.setX(this.arrowsColorPanel.getColor().getRed()/255.0f);
				color.setY(this.arrowsColorPanel.getColor().getGreen()/255.0f);
				color.setZ(this.arrowsColorPanel.getColor().getBlue()/255.0f);
				color.setAlpha((Integer.valueOf(this.arrowsTranspTextField.getText())).intValue()/100.0f);
				ArrowPlot.setColor(color);
			}
			else {
				Vec4 color = new Vec4();
				color.setX(this.streamLinesColorPanel.getColor().getRed()/255.0f);
				color.setY(this.streamLinesColorPanel.getColor().getGreen()/255.0f);
				color.setZ(this.streamLinesColorPanel.getColor().getBlue()/255.0f);
				color.setAlpha((Integer.valueOf(this.streamLinesTranspTextField.getText())).intValue()/100.0f);
				// Both streamline renderers get the same colour, so the evenly spaced and the
				// plain lines match.
				SpacedStreamlines.setColor(color);
				Streamlines.setColor(color);
			}
		}
		else if (ae.getActionCommand().equals("arrows transparency")) {
			// Enter only applies the alpha when the field's verifier accepts the text; it then
			// re-enters this method with the "changed" command, which builds and sends the colour.
			if (this.arrowsTranspTextField.getInputVerifier().verify(this.arrowsTranspTextField)) {
				
				ActionEvent event = new ActionEvent(this, 23, "arrows transparency changed");
					
				this.actionPerformed(event);
			}
		}
		else if (ae.getActionCommand().equals("arrows transparency changed")) {

			Vec4 color = new Vec4();
			color.setX(this.arrowsColorPanel.getColor().getRed()/255.0f);
			color.setY(this.arrowsColorPanel.getColor().getGreen()/255.0f);
			color.setZ(this.arrowsColorPanel.getColor().getBlue()/255.0f);
			color.setAlpha((Integer.valueOf(this.arrowsTranspTextField.getText())).intValue()/100.0f);
			ArrowPlot.setColor(color);
		}
		else if (ae.getActionCommand().equals("streamlines transparency")) {
			if (this.streamLinesTranspTextField.getInputVerifier().verify(this.streamLinesTranspTextField)) {
				
				ActionEvent event = new ActionEvent(this, 23, "streamlines transparency changed");
					
				this.actionPerformed(event);
			}
		}
		else if (ae.getActionCommand().equals("streamlines transparency changed")) {

			Vec4 color = new Vec4();
			color.setX(this.streamLinesColorPanel.getColor().getRed()/255.0f);
			color.setY(this.streamLinesColorPanel.getColor().getGreen()/255.0f);
			color.setZ(this.streamLinesColorPanel.getColor().getBlue()/255.0f);
			color.setAlpha((Integer.valueOf(this.streamLinesTranspTextField.getText())).intValue()/100.0f);
			SpacedStreamlines.setColor(color);
			Streamlines.setColor(color);
		}
		else if (ae.getActionCommand().equals("equal arrows")) {
			ArrowPlot.updateEqualLength(this.equalArrowsRButton.isSelected());
		} 
		else if (ae.getActionCommand().equals("unequal arrows")) {
			// Both radio buttons send the state of the "equal" button; choosing the other one
			// deselects it in the group, so false is sent.
			ArrowPlot.updateEqualLength(this.equalArrowsRButton.isSelected());
		} 
		else if (ae.getActionCommand().equals("z")) {
			vc.setTexCoord(sliceSlider.getValue());
		} else if (ae.getActionCommand().equals("transfer")) {
			// Toggles the body of the area and flips the button label to show the next action.
			if (mainTPanel.isVisible()) {
				showTransferFButton.setText("Show");
				mainTPanel.setVisible(false);
			} else {
				showTransferFButton.setText("Hide");
				mainTPanel.setVisible(true);
			}
		} else if (ae.getActionCommand().equals("reset")) {
			vc.flushCamera();
		} else if (ae.getActionCommand().equals("planar")) {
			vc.setPlanarView(planarCBox.isSelected());
		} else if (ae.getActionCommand().equals("tf changed")) {
		
			// getSenderPanel returns the source only when it is a ParentColorPanel. Its list index
			// is the channel number, the same index the "layers/i" checkboxes use, and the sender
			// also becomes the editor used for saving and loading.
			ParentColorPanel pcp = this.getSenderPanel((Component) ae.getSource());
			gradientColorPanel = pcp.getGradientColorPanel();

			vc.transferFunctionChanged(this.parentColorPanels.indexOf(pcp), pcp.getGradientColorPanel()
					.getInterpolatedColorHist());
		} else if (ae.getActionCommand().equals("save tf")) {
			// Leaves only the .mft filter active; writeTFToFile adds the extension if it is
			// missing.
			fileChooser.setSelectedFile(null);
			fileChooser.updateUI();
			fileChooser.removeChoosableFileFilter(pngFilter);
			fileChooser.removeChoosableFileFilter(datFilter);
			fileChooser.setFileFilter(mftFilter);

			int returnVal = fileChooser.showSaveDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				this.writeTFToFile(file.getAbsolutePath());

			} else {
				System.out.println("opening canceled");
			}
		} else if (ae.getActionCommand().equals("load tf")) {
			fileChooser.setSelectedFile(null);
			fileChooser.updateUI();
			fileChooser.removeChoosableFileFilter(pngFilter);
			fileChooser.removeChoosableFileFilter(datFilter);
			fileChooser.setFileFilter(mftFilter);

			int returnVal = fileChooser.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				this.readTFFromFile(file.getAbsolutePath());

			} else {
				System.out.println("opening canceled");
			}

		} else if (ae.getActionCommand().equals("save image")) {
			fileChooser.setSelectedFile(null);
			fileChooser.updateUI();
			fileChooser.removeChoosableFileFilter(datFilter);
			fileChooser.removeChoosableFileFilter(mftFilter);
			fileChooser.setFileFilter(pngFilter);

			int returnVal = fileChooser.showSaveDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				System.out.println("writing file");
				File file = fileChooser.getSelectedFile();
				// getName checks only the file name, but the full path is passed on; for example,
				// choosing "flow" in a folder saves "<folder>/flow.png", while "a.png" is kept
				// unchanged.
				vc.saveImage(file.getName().endsWith(".png") ? file.toString() : file + ".png");

			} else {
				System.out.println("opening canceled");
			}
		}

		else if (ae.getActionCommand().startsWith("layers")) {
			
			String command = ae.getActionCommand();
						
			// Get ID of Sender
			int startID = command.indexOf("/") + 1;
			// The index follows the first slash; for "layers/3", indexOf gives 6, so the substring
			// starts at 7 and gives "3", and channel 3 is set to the checkbox state.
			String senderID = command.substring(startID);
			JCheckBox cBox = (JCheckBox) ae.getSource();
			vc.updateRenderChannel(Integer.valueOf(senderID), cBox.isSelected() );
		}
		else if( ae.getActionCommand().equals("Evenly Spaced") ) {
			vc.showEvenlySpaced(evenlyCBox.isSelected());
		}
		else if (ae.getActionCommand().equals("Show Seeds") ){
			SpacedStreamlines.setShowSeeds( showSeedCBox.isSelected() );
		} 
		else if (ae.getActionCommand().equals("Integration Method") ){
			// Passes the combo index, 0 to 2, as the integration method.
			SpacedStreamlines.setIntegrationMethod( integrationCombo.getSelectedIndex() );
		}
		
	}

	/**
	 * Returns the ParentColorPanel which sent an event.
	 * 
	 * @param comp
	 * @return the sending ParentColorPanel, null if the sender is none
	 */
	private ParentColorPanel getSenderPanel(Component comp) {
		// Returns null for any other component type.
		ParentColorPanel panel = null;
		
		if (comp instanceof ParentColorPanel) {
			panel = (ParentColorPanel) comp;			
		}

		return panel;

	}

	/**
	 * this method writes the actual transferfunction as .mft-file
	 * 
	 * @param fileName
	 */
	private void writeTFToFile(String fileName) {

		// Adds the extension, so "tf" is written as "tf.mft", while "tf.mft" is kept.
		if (!fileName.endsWith(".mft"))
			fileName = fileName + ".mft";
		PrintWriter pw = null;

		try {
			Writer fw = new FileWriter(fileName);
			Writer bw = new BufferedWriter(fw);
			pw = new PrintWriter(bw);

				// A single "-" separator comes first; readTFFromFile reads only the lines after it
				// as colour points.
				pw.println("-");
				for (int i = 0; i < gradientColorPanel.getColorPoints().size(); i++) {
					// Each point becomes "gray/RrGgBb"; for example, gray 128 with colour (255, 0,
					// 64) is written as "128/255r0g64b".
					String line = (new Integer(gradientColorPanel
							.getColorPoints().get(i).getGrayValue()).toString())	
							+ "/" + (new Integer(gradientColorPanel.getColorPoints().get(i).getColor().getRed()).toString())
						    + "r" + (new Integer(gradientColorPanel.getColorPoints().get(i).getColor().getGreen()).toString())
						    + "g" + (new Integer(gradientColorPanel.getColorPoints().get(i).getColor().getBlue()).toString()) + "b";
							
					pw.println(line);

				}

		} catch (Exception e) {
			// Any exception while opening or writing ends here with an error dialog, and no
			// partial-write cleanup is done.
			JOptionPane.showMessageDialog(null,
					"Could'nt write File. We apologize.", "Error",
					JOptionPane.ERROR_MESSAGE);
		} finally {
			// Closing the PrintWriter also flushes the BufferedWriter and FileWriter under it.
			if (pw != null)
				pw.close();
		}

	}

	/**
	 * read transferfunction from file
	 * 
	 * @param fileName
	 */
	
	@SuppressWarnings("null")
	public void readTFFromFile(String fileName) {
		
		// Reads the whole file into gradientColorPanel's point list, then calls tfOpened; any
		// exception on the way restores the previous points.
		BufferedReader in = null;
		// the points before the load, put back if the file can't be read
		LinkedList<ColorHist> oldPoints = null;
		
		try {
			in = new BufferedReader(new FileReader(
					fileName));
			
			// The copy is taken only after the file has opened, so if opening fails oldPoints
			// stays null and the current points are never cleared.
			oldPoints = new LinkedList<ColorHist>(gradientColorPanel.getColorPoints());
			gradientColorPanel.getColorPoints().clear();
			boolean isSeparatorRead = false;
			// Ends only by the return at end of file or by an exception.
			while (true) {
				String line;
				
				if ((line = in.readLine()) != null) {
				
				
				// Every line after the first "-" is read as a colour point; if there is no
				// separator, the list ends up empty.
				if(line.equals("-")){
					isSeparatorRead = true;
					continue;
				}
					
				if(!isSeparatorRead){
						
					// lines before the separator are only checked for valid numbers
					int pos = line.indexOf("/");
					// Both halves of "a/b" must be integers, or the parse error restores the old
					// points.
					int startGV = Integer.parseInt(line.substring(0, pos));
					int endGV = Integer.parseInt(line.substring(pos + 1,
							line.length()));
				}
					
				else{
					
					// For "128/255r0g64b", pos is 3, posR 7, posG 9 and posB 12, which gives gray
					// 128, red 255, green 0 and blue 64.
					int pos = line.indexOf("/");
					int posR = line.indexOf("r");
					int posG = line.indexOf("g");
					int posB = line.indexOf("b");
					
					int grayValue = Integer.parseInt(line.substring(0, pos));
					int red = Integer.parseInt(line.substring(pos + 1,
							posR));
					int green = Integer.parseInt(line.substring(posR + 1,
							posG));
					int blue = Integer.parseInt(line.substring(posG + 1,
							posB));
					
					// new Color rejects channels outside 0–255 with an exception, which also
					// restores the old points.
					gradientColorPanel.getColorPoints().add(
							new ColorHist(grayValue,new Color(red,green,blue) ));

				}
				
				
				} else {
					// Tells the editor the list was replaced, once the end of the file is reached.
					gradientColorPanel.tfOpened();
					return;
				}
			}
		}

		catch (Exception e) {
			// Puts the points from before the load back, so a bad file leaves the editor
			// unchanged.
			if (oldPoints != null) {
				gradientColorPanel.getColorPoints().clear();
				gradientColorPanel.getColorPoints().addAll(oldPoints);
			}
			JOptionPane.showMessageDialog(null,
					"Couldn't read File. We apologize.", "Error",
					JOptionPane.ERROR_MESSAGE);
		} finally {
			// Runs on success, on failure and after the return, so the reader is closed in every
			// case once it was opened.
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Maps a step value onto the 0–100 slider as round(value × 2000 − 0.003); for example, 0.025
	 * gives 49.997, which rounds to 50, and 0.05 gives 100. It needs getRaycastingPanel to have
	 * run first, because stepSizeSlider is null until then.
	 */
	public static void setStepSizeSlider(float value){
		stepSizeSlider.setValue(Math.round((value*2000)- 0.003f));	
	}

	/**
	 * Implements all registered StateChangeListeners
	 * 
	 * @param ce
	 */
	public void stateChanged(ChangeEvent ce) {
        
		// Sources are told apart by identity; a value of 0 is never forwarded, so the last
		// positive setting stays in effect.
		if (ce.getSource().equals(sliceSlider)) {
			int value = sliceSlider.getValue();
			if (value > 0) {
				ArrowPlot.setDistance(value);
			}
		} else if (ce.getSource().equals(leftPanel)) {
			// Index 0 or 1 selects the arrow or streamline rendering in vc.
			vc.setRendering(leftPanel.getSelectedIndex());
		} else if (ce.getSource().equals(arrowSizeSlider)) {
			int value = arrowSizeSlider.getValue();
			if (value > 0) {
				ArrowPlot.setSize(value);
			}
		} 
	
		else if (ce.getSource().equals(dtestSlider)) {
			int value = dtestSlider.getValue();
			if (value > 0) {
				SpacedStreamlines.setDTest(value);
			}
		}
		else if (ce.getSource().equals(stepSlider)) {
			int value = stepSlider.getValue();
			if (value > 0) {
				SpacedStreamlines.setStep(value);
				// The step goes to both streamline renderers, so they integrate with the same
				// step.
				Streamlines.setStep(value);
			}
		}
		
		else if (ce.getSource().equals(dsepSlider)) {
			int value = dsepSlider.getValue();
			if (value > 0) {
				SpacedStreamlines.setDSep(value);
			}
		}
	
		
	}

	/**
	 * mouse moves the visible object
	 * 
	 * @param me
	 */

	public void mouseDragged(MouseEvent me) {
     
		// Control rotates and Shift translates, using the absolute canvas position; holding both
		// does both, and a plain drag does nothing.
		if(me.isControlDown()){  
		   vc.rotateObject(me.getX(), me.getY());
		}
    
		if(me.isShiftDown()){  
		   vc.translateObject(me.getX(), me.getY());
		}

	}

	
	
	/**
	 *	not in use
	 */
	public void mouseMoved(MouseEvent me) {
	
		
	}
	
	

	/**
	 * mouse wheel zooms the visible object
	 * 
	 * @param mwe
	 */
	public void mouseWheelMoved(MouseWheelEvent mwe) {
		// Wheel rotation is negative when the wheel turns away from the user, so it zooms the same
		// way as the Up key's −1.
		vc.zoomObject(mwe.getWheelRotation());

	}

	/**
	 * upArrow zooms in , dowArrow zooms out
	 * 
	 * @param ke
	 */
	public void keyPressed(KeyEvent ke) {
		// The canvas needs keyboard focus for these keys to arrive; Up sends −1 and Down sends +1
		// to vc.zoomObject.
		if (ke.getKeyCode() ==  KeyEvent.VK_UP) {
			vc.zoomObject(-1);	
		}

		else if (ke.getKeyCode() == KeyEvent.VK_DOWN) {
			vc.zoomObject(1);
		}
	}

	/**
	 * Required by KeyListener and not used.
	 */
	public void keyReleased(KeyEvent ke) {
	
	}

	/**
	 * Required by KeyListener and not used.
	 */
	public void keyTyped(KeyEvent ke) {
		
	}

	/**
	 * Leaving an alpha field applies its text straight through the "changed" command, without the
	 * verifier check used on Enter.
	 */
	public void focusLost(FocusEvent e) {
		if (e.getSource() == arrowsTranspTextField) {
		
			ActionEvent event = new ActionEvent(this, 23, "arrows transparency changed");
			
			this.actionPerformed(event);
		}
		// Not an else, so the streamline field is handled on its own check.
		if (e.getSource() == streamLinesTranspTextField) {

			ActionEvent event = new ActionEvent(this, 23, "streamlines transparency changed");

			this.actionPerformed(event);
		}

	}

	/**
	 * Required by FocusListener; the value is only applied on focus loss.
	 */
	public void focusGained(FocusEvent e) {
		
		
	}

}
