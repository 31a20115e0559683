package glcanvas;

import glcanvas.data.FlowData;
import glcanvas.data.Vec3;
import glcanvas.data.Vec4;

import gui.ImageSaver;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.glu.GLU;

/** this is the main canvas, that puts all the different views
 * of the flow data together
 */
public class VisCanvas implements GLEventListener{
	private static final long serialVersionUID = 4522753397996321426L;
	
	/** constants denoting the directions, which represents not only the axis
	 * but also the index for the array that is needed for positioning	
	 */
	public static final int X_DIR = 0;
	public static final int Y_DIR = 1;
	public static final int Z_DIR = 2;
	
	/** constants denoting the different Views
	 *
	 */
	public static final int SLICING = 0;
	public static final int MIP = 1;
	public static final int ACCUMULATE = 2;
	
	/** constants for setting up the initial position of the viewing point */ 
	public static final float EYE_X_INIT = 0.0f;
	public static final float EYE_Y_INIT = 0.0f;
	public static final float EYE_Z_INIT = 10.0f;
	public static final float ROTATE_X_INIT = 0.0f;
	public static final float ROTATE_Y_INIT = 0.0f;
	public static final float ROTATE_Z_INIT = 0.0f;
	
	/** indices for the volume texture as well as the gradient texture */
	public static final int VOLUME_TEX = 0;
	public static final int GRADIENT_TEX = 1;
	
	/** constant for initializing the Background */
	public static final float BG = 0.0f;
	
	public static int canvasPOTWidth;
	public static int canvasPOTHeight;
	
	public static int canvasWidth;
	public static int canvasHeight;
	
	/** the flow data, which should be visualized */
	private static FlowData flowData = null;
	private static boolean newFlowData;
	
	private static ArrowPlot arrowPlot = null;
	private static Streamlines streamlines = null;
	private static SpacedStreamlines spacedLines = null;
	private static ChannelVisualisation chVis = null;
	
	private boolean showBackground = true;
	private boolean showArrows = true;
	private boolean showStreamlines = false;
	private boolean showEvenlySpaced = true;
	
	private static Vec3 sizeFlowData;
	
	/** the volume textures, indexed by VOLUME_TEX and GRADIENT_TEX */
	private int[] volumeTex = new int[2];
	private static int[] transTex = new int[1];
	private int rendering;
	
	private float[] texCoord = new float[3];
	private float[] sliceCoord = new float[3];
	private float[] texSize = new float[3];
	
	private float[] eye = new float[3];
	private float[] camOffset = new float[3];
	private static float[] rotate = new float[3];

	private int currentDir;
	private float canvasRatio;

	private int lastMouseX;
	private int lastMouseY;
	
	private GLU glu;
	private int glError;
	
	private boolean saveImage;
	private String fileName;

	
	public VisCanvas(){
		volumeTex[VOLUME_TEX] = 0;
		glu = new GLU();
		
		newFlowData = false;
		
		texCoord[X_DIR] = 0.0f;
		texCoord[Y_DIR] = 0.0f;
		texCoord[Z_DIR] = 0.0f;
		
		sliceCoord[X_DIR] = 0.0f;
		sliceCoord[Y_DIR] = 0.0f;
		sliceCoord[Z_DIR] = 0.0f;
		
		
		texSize[X_DIR] = 1.0f;
		texSize[Y_DIR] = 1.0f;
		texSize[Z_DIR] = 1.0f;
		
		eye[X_DIR] = EYE_X_INIT;
		eye[Y_DIR] = EYE_Y_INIT;
		eye[Z_DIR] = EYE_Z_INIT;
		
		camOffset[X_DIR] = 0.0f;
		camOffset[Y_DIR] = 0.0f;
		camOffset[Z_DIR] = 0.0f;
		
		rotate[0] = 0.0f;
		rotate[1] = 0.0f;
		rotate[2] = 0.0f;
		
		lastMouseX = 0;
		lastMouseY = 0;
		
		currentDir = Z_DIR;
		rendering = 0;
		
		glError = 0;
	}
	
	/** sets the flow data and creates the visualisations for its channels
	 * @param fData
	 */
	public static void setFlowData(FlowData fData){
		System.out.println("Flow Data added...");
		flowData = fData;
		newFlowData = true;
				
		arrowPlot = new ArrowPlot(fData.getChannels());
		
		chVis = new ChannelVisualisation(fData.getChannels());
		
		streamlines = new Streamlines(fData.getChannels());
		
		spacedLines = new SpacedStreamlines(fData.getChannels());
		
		sizeFlowData = flowData.getGeometry().getMax();
	}
	
	/** this method is from the viewing layer, the texture coordinate (coord)
	 * has a range between 0 - 100. the texCoord has a range between 0 and
	 * texSize of the corresponding direction.
	 */
	public void setTexCoord(int coord){
		texCoord[X_DIR] = 0.0f;
		texCoord[Y_DIR] = 0.0f;
		texCoord[Z_DIR] = 0.0f;
		sliceCoord[X_DIR] = 0.0f;
		sliceCoord[Y_DIR] = 0.0f;
		sliceCoord[Z_DIR] = 0.0f;
		
		texCoord[currentDir] = ((float) coord / 100) * texSize[currentDir];
		sliceCoord[currentDir] = ((float) coord / 50) - 1;	//this is for slicing, the coord here has a range of -1 to 1
	}
	
	public void setRendering(int rendering){
		this.rendering = rendering;
	}
	
	public void saveImage(String file){
		saveImage = true;
		fileName = file;
	}
	
	public void flushCamera(){
		eye[X_DIR] = EYE_X_INIT;
		eye[Y_DIR] = EYE_Y_INIT;
		eye[Z_DIR] = EYE_Z_INIT;

		rotate[0] = 0.0f;
		rotate[1] = 0.0f;
		rotate[2] = 0.0f;

		camOffset[X_DIR] = 0.0f;
		camOffset[Y_DIR] = 0.0f;
		camOffset[Z_DIR] = 0.0f;
	}
	
	/** helper method, which calculates and returns the next power of two
	 * @param number: the value for which to calculate it's next power of two size
	 * 	 */
	private int getNextPowerOfTwo(int number){
		int tex = 1;
		while(tex < number){
			tex = tex * 2;
		}
		return tex;
	}
	
	/** sets the current direction (X_DIR, Y_DIR or Z_DIR)
	 * @param direction
	 */
	public void changeDirection(int direction){
		if(direction >= X_DIR && direction <= Z_DIR){
			currentDir = direction;
		}
		else{
			System.out.println("The direction: " + direction + " is not defined!");
		}
	}
	
	/** all the code responsible for rendering the different view comes into this method */
	public void display(GLAutoDrawable drawable) {
		GL gl = drawable.getGL();
		
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
				
		gl.glPushMatrix();
		
		gl.glRotatef(rotate[0], 0.0f, 1.0f, 0.0f);
		gl.glRotatef(rotate[1], 1.0f, 0.0f, 0.0f);
		gl.glRotatef(rotate[2], 0.0f, 0.0f, 1.0f);
		
		
		if(flowData != null && newFlowData){
			if(flowData.getGeometry().isFlipped){
				gl.glRotatef(180.0f, 1.0f, 0.0f, 0.0f);
			}
			// moves the middle of the geometry, halfway from its min to its max corner, to the origin
			Vec3 minFlowData = flowData.getGeometry().getMin();
			gl.glTranslatef(-(minFlowData.getX() + sizeFlowData.getX()) / 2, -(minFlowData.getY() + sizeFlowData.getY()) / 2, 0.0f);
		
			if(showBackground){
				chVis.drawChannelData(gl);
			}
			
			if(showArrows){
				arrowPlot.drawPointsSoftware(gl);
			}
			
			if(showStreamlines){
				if(showEvenlySpaced){
					spacedLines.drawSpacedStreamlines(gl);
				}
				else{
					streamlines.drawStreamlines(gl);
				}
			}
		}
				
		gl.glPopMatrix();
		
		gl.glFlush();

		gl.glLoadIdentity();
		glu.gluLookAt(eye[X_DIR], eye[Y_DIR], eye[Z_DIR], camOffset[X_DIR], camOffset[Y_DIR], camOffset[Z_DIR], 0.0f, 1.0f, 0.0f);
		
		if(saveImage){
			new ImageSaver(gl, fileName, canvasWidth, canvasHeight);
			saveImage = false;
		}
	}

	public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {
	
	}

	/** this method is for initializing openGL. here you set the background color
	 * as well as the shading model
	 */
	public void init(GLAutoDrawable drawable) {
		System.out.println("initializing GL...");
		GL gl = drawable.getGL();
		gl.glClearColor(BG, BG, BG, BG);

		//set the shading model to smooth
		gl.glShadeModel(GL.GL_SMOOTH);
		
		// Really Nice Perspective Calculations
		gl.glHint(GL.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);
		
		glError = gl.glGetError();
		if (glError != 0) {
			System.out.println("Error while initializing GL: " + glu.gluErrorString(glError));
		}
		else{
			System.out.println("GL initialized CORRECTLY...");
		}
	}
	
	public void zoomObject(int direction){
		eye[Z_DIR] += (direction * 0.2);
	}
	
	public void translateObject(int x, int y){
		int diffX = x - lastMouseX;
		int diffY = y - lastMouseY;
	
		float addX = 0.0f;
		float addY = 0.0f;
		
		if(Math.abs(diffX) < 50){
			addX = (diffX * 0.01f);
		}
		if(Math.abs(diffY) < 50){
			addY = (diffY * 0.01f);
		}
		
		eye[X_DIR] -= addX;
		eye[Y_DIR] += addY;
		camOffset[X_DIR] -= addX;
		camOffset[Y_DIR] += addY;
		
		lastMouseX = x;
		lastMouseY = y;
	}

	public void rotateObject(int x, int y){
		int diffX = x - lastMouseX;
		int diffY = y - lastMouseY;
	
		float addX = 0.0f;
		float addY = 0.0f;
		
		if(Math.abs(diffX) < 50){
			addX = diffX * 0.4f;
		}
		if(Math.abs(diffY) < 50){
			addY = diffY * 0.4f;
		}
		
		rotate[0] += addX;
		rotate[1] += addY;
		
		lastMouseX = x;
		lastMouseY = y;
	}
	
	/** this method is called, when the canvas is resized. it reinitializes
	 * the openGL viewport and the projection
	 */
	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
		GL gl = drawable.getGL();
		
		canvasWidth = width;
		canvasHeight = height;
		
		canvasPOTWidth = getNextPowerOfTwo(width);
		canvasPOTHeight = getNextPowerOfTwo(height);
		
		
		if (canvasHeight == 0)
		{ 
			canvasHeight = 1;
		}
		
		canvasRatio = 1.0f * canvasWidth / canvasHeight;

		gl.glMatrixMode(GL.GL_PROJECTION); 
		gl.glLoadIdentity();
		gl.glViewport(0, 0, canvasWidth, canvasHeight);
		
		glu.gluPerspective(50.0, canvasRatio, 0.1, 20.0);
		
		// Select The Modelview Matrix
		gl.glMatrixMode(GL.GL_MODELVIEW);
		
		// Reset The ModelView Matrix
		gl.glLoadIdentity();
		glu.gluLookAt(eye[X_DIR], eye[Y_DIR], eye[Z_DIR], 0, 0, 0, 0.0f, 1.0f, 0.0f);
		
		System.out.println("canvas reshaped...");
	}
	
	/** resets the camera */
	public void setPlanarView(boolean planarView){
		flushCamera();
		
	}
	
	public static void setTransTex(int[] tt){
		transTex = tt;
	}
	
	public void transferFunctionChanged(int tIdx, Vec4[] tf){
		chVis.setTransferFunction(tIdx, tf);
		System.out.println("transfer changed...");
	}
	
	public void showBackground(boolean sb){
		this.showBackground = sb;
	}
	
	public void showArrows(boolean sa){
		this.showArrows = sa;
	}
	
	public void showStreamlines(boolean ss){
		this.showStreamlines = ss;
	}
	
	public void showEvenlySpaced(boolean es){
		this.showEvenlySpaced = es;
	}
	
	public void updateRenderChannel(int chIdx, boolean active){
		chVis.updateRenderChannel(chIdx, active);
	}
}
