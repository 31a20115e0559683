/*
 * Draws streamlines of a 2D vector field with fixed-step Euler integration, starting from rows and
 * columns of evenly spaced seeds. All lines are recorded into one OpenGL display list, which later
 * frames replay until a static setter marks the settings as changed. Each vertex uses the shared
 * colour with an alpha equal to the local field magnitude divided by the largest magnitude on the
 * grid.
 */
package glcanvas;

import glcanvas.data.FlowChannel;
import glcanvas.data.FlowGeometry;
import glcanvas.data.Interpolation;
import glcanvas.data.Vec3;
import glcanvas.data.Vec4;

import javax.media.opengl.GL;

public class Streamlines {
	/**
	 * Static, so all instances share them and every constructor resets them.
	 */
	private static float step, maxLine;
	private static Vec4 color;
	private static boolean changes;
	private float maxLength;
	private float[] startPos;
	private int lineList;
	private FlowGeometry geometry;
	private FlowChannel[] channels;
	private Vec3 minG,
	     		 maxG;
	
	public Streamlines(FlowChannel[] channels) {
		this.channels = channels;
		geometry = channels[0].getGeometry();
		minG           = geometry.getMin();
	  maxG           = geometry.getMax();
		step           = 0.1f;
		maxLine        = 1000;
		changes        = true;
		color = new Vec4(1.0f, 1.0f, 1.0f, 1.0f);
		float range = maxG.getX()-minG.getX();
		// The values lie 2*step apart across the range: a range of 10 with step 0.1 gives 50 values
		// from minG.x up to minG.x+9.8. These values are fixed here, so setStep later changes only
		// the integration step.
		startPos = new float[Math.round(range/(step*2.0f))];
		float pos = minG.getX();
		for (int i=0; i < startPos.length; i++) {
			startPos[i] = pos;
			pos += step*2.0f;
		}
		Vec3 vec = new Vec3();
		float l = 0.0f;
		// maxLength ends as the largest vector magnitude on the grid and scales per-vertex alpha.
		for (int x = 0; x < geometry.getDimX(); x++) {
			for (int y = 0; y < geometry.getDimY(); y++) {
				vec.setX(channels[0].getValueAt(x, y));
				vec.setY(channels[1].getValueAt(x, y));
				vec.setZ(channels[2].getValueAt(x, y));
				l = vec.length();
				if (maxLength < l)
					maxLength = l;
			}
		}
		System.out.println("Number of start positions: " + startPos.length);
	}
	
	public void drawStreamlines(GL gl) {
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc (GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		if (changes) {
			// On a rebuild frame the list is compiled and executed; later frames replay it.
			drawLines(gl);
			changes = false;
		}
		else
			gl.glCallList(lineList);
		gl.glDisable(GL.GL_BLEND);
	}
	
	private void drawLines(GL gl) {
		// The list is generated once and recorded anew on each rebuild.
		if (lineList == 0)
			lineList = gl.glGenLists(1);
		gl.glNewList(lineList, GL.GL_COMPILE_AND_EXECUTE);
		Vec3 mean = maxG.minus(minG);
		mean.multiply(.5f);
		mean.add(minG);
		// Each start value seeds six lines, forward and backward from the lower edge, from the
		// middle row, and from the middle column, where the value is used as y, counted from
		// minG.y.
		for (int i=0; i < startPos.length; i++) {
			drawEulerLine(gl, new Vec3(startPos[i], minG.getY(), minG.getZ()), -1);
			drawEulerLine(gl, new Vec3(startPos[i], minG.getY(), minG.getZ()), 1);
			drawEulerLine(gl, new Vec3(startPos[i], mean.getY(), minG.getZ()), 1);
			drawEulerLine(gl, new Vec3(startPos[i], mean.getY(), minG.getZ()), -1);
			drawEulerLine(gl, new Vec3(mean.getX(), startPos[i] - minG.getX() + minG.getY(), minG.getZ()), 1);
			drawEulerLine(gl, new Vec3(mean.getX(), startPos[i] - minG.getX() + minG.getY(), minG.getZ()), -1);
		}
		gl.glEndList();
	}

	private void drawEulerLine(GL gl, Vec3 pos, int fwd) {
		Interpolation ipol = geometry.getNeighbors(pos);
		Vec3 dir = new Vec3();
		gl.glLineWidth(2.0f);
		gl.glBegin(GL.GL_LINE_STRIP);
		float l = 0.5f;
		for (int i=0; i<maxLine; i++) {
			dir = new Vec3(channels[0].getInterpolatedValue(ipol), 
										 channels[1].getInterpolatedValue(ipol),
										 channels[2].getInterpolatedValue(ipol));
			// Alpha is the speed relative to the fastest vector, so the strongest flow is opaque.
			l = dir.length()/maxLength;
			gl.glColor4f(color.getX(), color.getY(), color.getZ(), l);
			// The vertex is emitted before stepping, so the strip starts at the seed and the point
			// that leaves the geometry is never drawn.
			gl.glVertex3f(pos.getX(), pos.getY(), pos.getZ());
			dir.norm();
			dir.multiply(step*fwd);
			pos.add(dir);
			if (!geometry.within(pos))
				break;
			ipol = geometry.getNeighbors(pos);
		}
		gl.glEnd();
	}
	
	public static void setColor(Vec4 col) {
		color = col;
		update();
	}
	
	/**
	 * setStep(100) gives a step of 0.1.
	 */
	public static void setStep(int value) {
		step = ((float)value)/1000;
		update();
	}
	
	private static void update() {
		changes = true;
	}

}
