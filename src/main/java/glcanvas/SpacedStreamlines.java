/*
 * Traces evenly spaced streamlines over a 2D vector field and draws them with OpenGL. Tracing
 * starts from one seed in the middle of the domain. Each line is integrated forward and backward
 * with Euler or Heun steps, and it drops candidate seeds at a sideways offset into a growing
 * queue, so lines spread outward until no candidate has room. Accepted line points are stored in a
 * coarse cell grid, and distance tests against neighbouring cells stop lines that come too close
 * to earlier ones. All settings are static and shared, and any setter forces a rebuild on later
 * frames.
 */
package glcanvas;

import glcanvas.data.FlowChannel;
import glcanvas.data.FlowGeometry;
import glcanvas.data.Interpolation;
import glcanvas.data.Vec3;
import glcanvas.data.Vec4;

import java.util.Iterator;
import java.util.LinkedList;

import javax.media.opengl.GL;

public class SpacedStreamlines {
	/**
	 * Number of frames drawn directly after a change before the tracing is recorded into a display
	 * list.
	 */
	private static final int MAX_TIMEOUT = 5;
	private static final int EULER = 0,
							 RUNGE = 1,
							 BOTH  = 2;
	/**
	 * Static, so every instance shares them and each constructor call resets them to their
	 * defaults. dsep is the target line spacing, and dtest scales it into the stopping distance
	 * for a running line.
	 */
	private static float dsep,
			 			 dtest,
			 			 step,
			 			 maxLine, 
			 			 maxVecLength;
	/**
	 * timeout counts frames down until the display list is recorded; integrationMethod holds
	 * EULER, RUNGE or BOTH.
	 */
	private static int timeout, integrationMethod;
	private static boolean changes,
						   showSeeds;
	private static Vec4 color;
	private int lineList,
				xdim,
				ydim;
	/**
	 * One row per cell (xdim*ydim rows), each holding up to 100 stored line points.
	 */
	private Vec3[][] grid;
	private Vec3 range;
	private FlowGeometry geometry;
	private FlowChannel[] channels;
	/**
	 * Seed queue: the first list holds the start seed, and every traced line appends the list of
	 * candidate seeds it produced.
	 */
	private LinkedList<LinkedList<Vec3>> seedPoints;
	private Vec3 minG,
	     		 maxG;
	
	public SpacedStreamlines(FlowChannel[] channels) {
		this.channels   = channels;
		geometry        = channels[0].getGeometry();
		minG            = geometry.getMin();
	  maxG            = geometry.getMax();
	  range           = new Vec3(maxG);
	  range.subtract(minG);
		dsep            = 0.5f;
		dtest           = 0.5f;
		step            = 0.05f;
		maxLine         = 500;
		changes         = true;
		showSeeds       = false;
		timeout         = MAX_TIMEOUT;
		integrationMethod = EULER;
		color = new Vec4(1.0f, 1.0f, 1.0f, 1.0f);
		// Initial cell counts; createGrid recomputes them with rounding from the current dsep
		// before every rebuild.
		xdim = (int) Math.ceil(range.getX()/dsep);
		ydim = (int) Math.ceil(range.getY()/dsep);
		seedPoints = new LinkedList<LinkedList<Vec3>>();
		Vec3 vec = new Vec3();
		float l = 0.0f;
		for (int x = 0; x < geometry.getDimX(); x++) {
			for (int y = 0; y < geometry.getDimY(); y++) {
				vec.setX(channels[0].getValueAt(x, y));
				vec.setY(channels[1].getValueAt(x, y));
				vec.setZ(channels[2].getValueAt(x, y));
				l = vec.length();
				if (maxVecLength < l)
					maxVecLength = l;
			}
		}
	}
	
	public void drawSpacedStreamlines(GL gl) {
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc (GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		if (changes) {
			// While changes is set, the lines are retraced every frame. For MAX_TIMEOUT frames
			// they are drawn directly, and on the frame where timeout is 0 the same tracing is
			// drawn and recorded into the list, which is generated once. With MAX_TIMEOUT 5, five
			// frames count timeout down to 0 and the sixth records the list.
			if (timeout == 0) {
				if (lineList == 0)
					lineList = gl.glGenLists(1);
				gl.glNewList(lineList, GL.GL_COMPILE_AND_EXECUTE);
			}
			createGrid();
			// A fresh grid and seed queue on each rebuild mean no points from earlier settings
			// block the new lines.
			seedPoints = new LinkedList<LinkedList<Vec3>>();
			Vec3 start = Vec3.addVec3(minG, Vec3.multiply(maxG.minus(minG), .5f));
			drawSpacedLines(gl, start);
			if (timeout > 0)
				timeout--;
			else {
				// Closes the recording opened above; later frames replay it with glCallList until
				// a setter sets changes again.
				gl.glEndList();
				System.out.println("Streamlines list created...");
				changes = false;
				timeout = MAX_TIMEOUT;
			}
		}
		else
			gl.glCallList(lineList);
		gl.glDisable(GL.GL_BLEND);
	}
	
	private void drawSpacedLines(GL gl, Vec3 init) {
		System.out.println("Drawing spaced lines...");
		LinkedList<Vec3> cSeeds = new LinkedList<Vec3>();
		cSeeds.add(new Vec3(init));
		seedPoints.add(cSeeds);
		Vec3 drawSeed = new Vec3();
		System.out.println("SeedPoints size: " + seedPoints.size());
		Iterator<Vec3> fwdIter, rewIter;
		// Index-based loops are needed because each traced line appends a new seed list to
		// seedPoints while it is being walked. The outer loop keeps going until every queued seed
		// has been tried.
		for (int si=0; si < seedPoints.size(); si++) {
			cSeeds = seedPoints.get(si);
			for (int i=0; i < cSeeds.size(); i++) {
				drawSeed = cSeeds.get(i);
				// Seeds need a full dsep of clearance from stored points. Rejected seeds are
				// skipped but stay in the queue, so drawSeedPoints still shows them.
				if (isValidPoint(drawSeed, true)) {
					if (integrationMethod == EULER || integrationMethod == BOTH) {
						fwdIter = drawEulerLine(gl, new Vec3(drawSeed), 1);
						rewIter = drawEulerLine(gl, new Vec3(drawSeed), -1);
						// Points reach the grid only after both directions are traced, so a line
						// is never stopped by itself or by its own backward half. In BOTH mode
						// only the Runge-Kutta points are stored.
						if (integrationMethod != BOTH) {
							while (fwdIter.hasNext())
								writePos(fwdIter.next());
							while (rewIter.hasNext())
								writePos(rewIter.next());
						}
					}
					if (integrationMethod == RUNGE || integrationMethod == BOTH) {
						fwdIter = drawRungeKuttaLine(gl, new Vec3(drawSeed), 1);
						rewIter = drawRungeKuttaLine(gl, new Vec3(drawSeed), -1);
						while (fwdIter.hasNext())
							writePos(fwdIter.next());
						while (rewIter.hasNext())
							writePos(rewIter.next());
					}
				}
			}
		}
		if (showSeeds)
			drawSeedPoints(gl);
		System.out.println("End spaced lines...");
	}

	/**
	 * Walks from seed in direction forward (1 or -1) with Euler steps of length step along the
	 * normalised field. It draws a line strip and returns the accepted points; the seed vertex is
	 * drawn but not returned.
	 */
	private Iterator<Vec3> drawEulerLine(GL gl, Vec3 seed, int forward) {
		LinkedList<Vec3> linePos = new LinkedList<Vec3>();
		Interpolation ipol = geometry.getNeighbors(seed);
		Vec3 dir = new Vec3(),
			   pos = new Vec3(seed.getX(), seed.getY(), seed.getZ()),
			   normalVec = new Vec3();
		LinkedList<Vec3> cSeeds = new LinkedList<Vec3>();
		int left = 1;
		// Tracing is planar: z is forced to 0 here and every vertex is emitted with z 0.
		pos.setZ(0.0f);
		gl.glLineWidth(2.0f);
		gl.glBegin(GL.GL_LINE_STRIP);
		if (geometry.within(pos)) {
			gl.glColor4f(color.getX(), color.getY(), color.getZ(), color.getAlpha());
			gl.glVertex3f(pos.getX(), pos.getY(), 0);
		}
		for (int i=0; i<maxLine; i++) {
			dir = new Vec3(channels[0].getInterpolatedValue(ipol), 
											channels[1].getInterpolatedValue(ipol),
											channels[2].getInterpolatedValue(ipol));
			dir.norm();
			dir.multiply(step*forward);
			pos.add(dir);
			// The line ends when a point comes within dsep*dtest of a stored point, falls outside
			// the grid, or leaves the x/y bounds of the geometry.
			if (!isValidPoint(pos, false) || pos.getX() < minG.getX() || 
										 pos.getX() > maxG.getX() || pos.getY() < minG.getY() ||
										 pos.getY() > maxG.getY())
				break;
			gl.glColor4f(color.getX(), color.getY(), color.getZ(), color.getAlpha());
			gl.glVertex3f(pos.getX(), pos.getY(), 0);
			linePos.add(new Vec3(pos));
			// Once the line is more than 2*dsep from the last anchor, a candidate seed goes
			// perpendicular to the step at 1.1*dsep, alternating sides. With dsep 0.5, a candidate
			// appears about every 1.0 units of travel at an offset of 0.55.
			if (pos.distance(seed) > (dsep*2)) {
				seed = new Vec3(pos.getX(), pos.getY(), pos.getZ());
				normalVec = new Vec3(-dir.getY(), dir.getX(), 0.0f);
				normalVec.norm();
				normalVec.multiply((dsep*left)*1.1f);
				normalVec.add(pos);
				normalVec.setZ(0.0f);
				cSeeds.add(normalVec);
				left = left == 1 ? -1 : 1;
			}
			// Neighbours for the next field sample come from the newly reached position.
			ipol = geometry.getNeighbors(pos);
		}
		gl.glEnd();
		seedPoints.add(cSeeds);
		return linePos.iterator();
	}
	
	/**
	 * Heun's method: the slope at pos predicts an Euler point, the slope there is added to the
	 * first, and pos advances by half a step along the sum. The sign of forward applies to both
	 * parts.
	 */
	private Iterator<Vec3> drawRungeKuttaLine(GL gl, Vec3 seed, int forward) {
		LinkedList<Vec3> linePos = new LinkedList<Vec3>();
		Interpolation ipol = geometry.getNeighbors(seed);
		Vec3 dir1 = new Vec3(),
			   dir2 = new Vec3(),
			   euler = new Vec3(),
			   pos = new Vec3(seed.getX(), seed.getY(), seed.getZ()),
			   normalVec = new Vec3();
		LinkedList<Vec3> cSeeds = new LinkedList<Vec3>();
		Vec4 col = new Vec4();
		// In BOTH mode these lines are red at alpha 0.7, so they stand apart from the Euler lines
		// drawn in the chosen colour.
		if (integrationMethod == BOTH) {
			col = new Vec4(1.0f, 0.0f, 0.0f, 0.7f);
		}
		else
			col = color;
		int left = 1;
		pos.setZ(0.0f);
		gl.glLineWidth(2.0f);
		gl.glBegin(GL.GL_LINE_STRIP);
		if (geometry.within(pos)) {
			gl.glColor4f(col.getX(), col.getY(), col.getZ(), col.getAlpha());
			gl.glVertex3f(pos.getX(), pos.getY(), 0);
		}
		for (int i=0; i<maxLine; i++) {
			// The start slope is the normalised field at pos, the seed on the first step.
			dir1 = new Vec3(channels[0].getInterpolatedValue(ipol), 
											channels[1].getInterpolatedValue(ipol),
											channels[2].getInterpolatedValue(ipol));
			dir1.norm();
			euler = Vec3.addVec3(pos, Vec3.multiply(dir1, step*forward));
			// A predictor that leaves the geometry ends the line before the field is sampled
			// outside it.
			if (!geometry.within(euler))
				break;
			ipol = geometry.getNeighbors(euler);
			dir2 = new Vec3(channels[0].getInterpolatedValue(ipol), 
										  channels[1].getInterpolatedValue(ipol),
										  channels[2].getInterpolatedValue(ipol));
			dir2.norm();
			dir2.add(dir1);
			dir2.multiply(step*forward*0.5f);
			pos.add(dir2);
			if (!isValidPoint(pos, false) || !geometry.within(pos))
				break;
			gl.glColor4f(col.getX(), col.getY(), col.getZ(), col.getAlpha());
			gl.glVertex3f(pos.getX(), pos.getY(), 0);
			linePos.add(new Vec3(pos));
			// Candidate seeds here come after every dsep of travel at 1.1*dsep sideways,
			// alternating sides.
			if (pos.distance(seed) > dsep) {
				seed = new Vec3(pos.getX(), pos.getY(), pos.getZ());
				normalVec = new Vec3(-dir2.getY(), dir2.getX(), 0.0f);
				normalVec.norm();
				normalVec.multiply(dsep*left*1.1f);
				normalVec.add(pos);
				normalVec.setZ(0.0f);
				cSeeds.add(normalVec);
				left = left == 1 ? -1 : 1;
			}
			ipol = geometry.getNeighbors(pos);
		}
		gl.glEnd();
		seedPoints.add(cSeeds);
		return linePos.iterator();
	}

	/**
	 * Draws every queued candidate, including rejected ones, as 5-pixel translucent blue points.
	 */
	private void drawSeedPoints(GL gl) {
		Vec3 currentPoint = new Vec3();
		LinkedList<Vec3> seeds = new LinkedList<Vec3>();
		gl.glEnable(GL.GL_POINT_SPRITE);
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc (GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		gl.glPointSize(5.0f);
		gl.glBegin(GL.GL_POINTS);
		for (int i=0; i < seedPoints.size(); i++) {
			seeds = seedPoints.get(i);
			for (int j=0; j < seeds.size(); j++) {
				currentPoint = seeds.get(j);
				gl.glColor4f(0.4f, 0.4f, 1.0f, 0.5f);
				gl.glVertex3f(currentPoint.getX(), currentPoint.getY(), currentPoint.getZ());
			}
		}
		gl.glEnd();
		gl.glDisable(GL.GL_BLEND);
		gl.glDisable(GL.GL_POINT_SPRITE);
		gl.glDisable(GL.GL_TEXTURE_2D);
	}

	private void createGrid() {
		// Cells are about dsep wide: a range of 10 with dsep 0.5 gives 20 cells along that axis.
		xdim = Math.round(range.getX()/dsep);
		ydim = Math.round(range.getY()/dsep);
		grid = new Vec3[xdim*ydim][100];
		System.out.println("Grid created: " + xdim + " x " + ydim);
	}
	
	private void writePos(Vec3 pos) {
		int id = getCell(pos);
		if (id == -1)
			return;
		// Takes the first free slot; when all 100 slots are used the point is not stored.
		for (int i=0; i < grid[0].length; i++) {
			if (grid[id][i] == null) {
				grid[id][i] = pos;
				break;
			}
		}
	}
	
	private boolean isValidPoint(Vec3 pos, boolean isSeed) {
		if (pos == null) return false;
		int id = getCell(pos);
		if (id == -1) return false;
		boolean valid = true;
		int[] xy = getXY(pos);
		// Stops at the first stored point within range in the 3x3 block of cells around pos.
		// Neighbour indices outside the flattened array count as empty.
		for (int i=0; i < grid[0].length && valid; i++) {
			for (int xo=-1; xo <= 1 && valid; xo++) {
				for (int yo=-1; yo <=1 && valid; yo++) {
					valid = isGreaterDsep(pos, getCell(xy[0]+xo, xy[1]+yo), i, isSeed);
				}
			}
		}
		return valid;
	}

	private boolean isGreaterDsep(Vec3 pos, int id, int i, boolean isSeed) {
		boolean valid = true;
		if (id == -1) return true;
		// Seeds need dsep clearance but line points only dsep*dtest; with both at 0.5 that is 0.5
		// versus 0.25.
		float maxDist = isSeed ? dsep : dsep*dtest;
		float dist = 0;
		if (grid[id][i] != null) {
			dist = pos.distance(grid[id][i]);
			if (dist <= maxDist)
				valid = false;
		}
		return valid;	
	}
	
	private int getCell(int x, int y) {
		// Flattens column x and row y with ydim as the stride; only the overall index range is
		// checked.
		int id = x*ydim+y;
		if (id>=0 && id<grid.length)
			return id;
		else
			return -1;
	}
	
	private int getCell(Vec3 pos) {
		// Normalises pos to 0..1 across the bounds and scales by dim-1. With xdim 20, minG.x maps
		// to column 0 and maxG.x to column 19.
		int x = (int) Math.floor((pos.getX()-minG.getX())/(maxG.getX()-minG.getX())*(xdim-1));
		int y = (int) Math.floor((pos.getY()-minG.getY())/(maxG.getY()-minG.getY())*(ydim-1));
		int id = x*ydim+y;
		if (id>=0 && id<grid.length)
			return id;
		else
			return -1;
	}
	
	private int[] getXY(Vec3 pos) {
		int[] xy = new int[2];
		xy[0] = (int) Math.floor((pos.getX() - minG.getX()) / (maxG.getX() - minG.getX()) * (xdim - 1));
		xy[1] = (int) Math.floor((pos.getY() - minG.getY()) / (maxG.getY() - minG.getY()) * (ydim - 1));
		return xy;
	}
	
	/**
	 * Integer inputs are scaled: setStep(50) gives 0.05, setDSep(50) gives 0.5 and setDTest(50)
	 * gives 0.5.
	 */
	public static void setStep(int val) {
		step = val/1000.0f;
		update();
	}

	public static void setDSep(int val) {
		dsep = val/100.0f;
		update();
	}

	public static void setDTest(int val) {
		dtest = val/100.0f;
		update();
	}
	
	public static void setColor(Vec4 col) {
		// Compares references, so passing the same Vec4 object again does not trigger a rebuild.
		if (color != col) {
			color = col;
			update();
		}
	}
	
	public static void setShowSeeds(boolean val) {
		showSeeds = val;
		update();
	}

	public static void setIntegrationMethod(int method) {
		integrationMethod = method;
		update();
	}
	
	/**
	 * Resetting timeout restarts the countdown, so MAX_TIMEOUT frames are drawn directly before
	 * the list is recorded again.
	 */
	private static void update() {
		changes = true;
		timeout = MAX_TIMEOUT;
	}

}
