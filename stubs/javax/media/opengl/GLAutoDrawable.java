/*
 * Stand-in for JOGL 1.1's GLAutoDrawable: what a GLEventListener is handed, giving the GL to draw
 * with (see GLCanvas).
 */
package javax.media.opengl;

public interface GLAutoDrawable {
  GL getGL();
}
