/*
 * Stand-in for JOGL 1.1's GLCanvas: JOGL 2's AWT canvas, which also takes a JOGL 1.1 style
 * GLEventListener and hands it JOGL 2's init, display and reshape events.
 */
package javax.media.opengl;

public class GLCanvas extends com.jogamp.opengl.awt.GLCanvas {
  private static final long serialVersionUID = 1L;

  private final GL gl = new GL();

  public GLCanvas(GLCapabilities caps) {
    super(caps);
  }

  public void addGLEventListener(final GLEventListener listener) {
    final GLAutoDrawable drawable = new GLAutoDrawable() {
      public GL getGL() {
        return gl;
      }
    };
    addGLEventListener(new com.jogamp.opengl.GLEventListener() {
      public void init(com.jogamp.opengl.GLAutoDrawable d) {
        listener.init(drawable);
      }

      public void display(com.jogamp.opengl.GLAutoDrawable d) {
        listener.display(drawable);
      }

      public void reshape(com.jogamp.opengl.GLAutoDrawable d, int x, int y, int width, int height) {
        listener.reshape(drawable, x, y, width, height);
      }

      public void dispose(com.jogamp.opengl.GLAutoDrawable d) {
      }
    });
  }
}
