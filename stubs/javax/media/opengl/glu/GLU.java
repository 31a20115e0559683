/*
 * Stand-in for JOGL 1.1's GLU: JOGL 2's GLU, which works on the current context, with JOGL 1.1's
 * double-precision gluPerspective. That one multiplies the perspective matrix on as GLU 1.x does,
 * which also takes a zNear of 0 (JOGL 2's refuses it).
 */
package javax.media.opengl.glu;

import com.jogamp.opengl.GLContext;

public class GLU extends com.jogamp.opengl.glu.GLU {
  public void gluPerspective(double fovy, double aspect, double zNear, double zFar) {
    double radians = Math.toRadians(fovy / 2);
    double deltaZ = zFar - zNear;
    double sine = Math.sin(radians);
    if (deltaZ == 0 || sine == 0 || aspect == 0) {
      return;
    }
    double cotangent = Math.cos(radians) / sine;
    // column-major, as OpenGL takes it
    float[] matrix = new float[16];
    matrix[0] = (float) (cotangent / aspect);
    matrix[5] = (float) cotangent;
    matrix[10] = (float) (-(zFar + zNear) / deltaZ);
    matrix[11] = -1;
    matrix[14] = (float) (-2 * zNear * zFar / deltaZ);
    GLContext.getCurrentGL().getGL2().glMultMatrixf(matrix, 0);
  }
}
