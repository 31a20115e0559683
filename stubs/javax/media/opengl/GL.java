/*
 * Stand-in for JOGL 1.1's GL (its native libraries are not to be had): only the calls and
 * constants this project uses, each handed on to the JOGL 2 GL2 of the current OpenGL context.
 * Shader and program handles are kept as int, as JOGL 1.1 does.
 */
package javax.media.opengl;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLContext;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * A class here, where JOGL 1.1's GL is an interface with many more methods; a call to one not
 * declared here will not compile against this stub.
 */
public class GL {
  public static final int GL_AMBIENT = GL2.GL_AMBIENT;
  public static final int GL_BACK = GL2.GL_BACK;
  public static final int GL_BLEND = GL2.GL_BLEND;
  public static final int GL_COLOR_BUFFER_BIT = GL2.GL_COLOR_BUFFER_BIT;
  public static final int GL_COMPILE_AND_EXECUTE = GL2.GL_COMPILE_AND_EXECUTE;
  public static final int GL_COORD_REPLACE_ARB = GL2.GL_COORD_REPLACE;
  public static final int GL_DEPTH_BUFFER_BIT = GL2.GL_DEPTH_BUFFER_BIT;
  public static final int GL_DIFFUSE = GL2.GL_DIFFUSE;
  public static final int GL_FRAGMENT_SHADER_ARB = GL2.GL_FRAGMENT_SHADER;
  public static final int GL_LIGHT0 = GL2.GL_LIGHT0;
  public static final int GL_LIGHTING = GL2.GL_LIGHTING;
  public static final int GL_LINE_STRIP = GL2.GL_LINE_STRIP;
  public static final int GL_MODELVIEW = GL2.GL_MODELVIEW;
  public static final int GL_NEAREST = GL2.GL_NEAREST;
  public static final int GL_NICEST = GL2.GL_NICEST;
  public static final int GL_NO_ERROR = GL2.GL_NO_ERROR;
  public static final int GL_OBJECT_INFO_LOG_LENGTH_ARB = GL2.GL_OBJECT_INFO_LOG_LENGTH_ARB;
  public static final int GL_ONE_MINUS_SRC_ALPHA = GL2.GL_ONE_MINUS_SRC_ALPHA;
  public static final int GL_PACK_ALIGNMENT = GL2.GL_PACK_ALIGNMENT;
  public static final int GL_PERSPECTIVE_CORRECTION_HINT = GL2.GL_PERSPECTIVE_CORRECTION_HINT;
  public static final int GL_POINTS = GL2.GL_POINTS;
  public static final int GL_POINT_SPRITE = GL2.GL_POINT_SPRITE;
  public static final int GL_POINT_SPRITE_ARB = GL2.GL_POINT_SPRITE;
  public static final int GL_POSITION = GL2.GL_POSITION;
  public static final int GL_PROJECTION = GL2.GL_PROJECTION;
  public static final int GL_QUADS = GL2.GL_QUADS;
  public static final int GL_QUAD_STRIP = GL2.GL_QUAD_STRIP;
  public static final int GL_RGB = GL2.GL_RGB;
  public static final int GL_SMOOTH = GL2.GL_SMOOTH;
  public static final int GL_SPECULAR = GL2.GL_SPECULAR;
  public static final int GL_SRC_ALPHA = GL2.GL_SRC_ALPHA;
  public static final int GL_TEXTURE_2D = GL2.GL_TEXTURE_2D;
  public static final int GL_TEXTURE_MAG_FILTER = GL2.GL_TEXTURE_MAG_FILTER;
  public static final int GL_TEXTURE_MIN_FILTER = GL2.GL_TEXTURE_MIN_FILTER;
  public static final int GL_TRUE = GL2.GL_TRUE;
  public static final int GL_UNSIGNED_BYTE = GL2.GL_UNSIGNED_BYTE;
  public static final int GL_VERTEX_SHADER_ARB = GL2.GL_VERTEX_SHADER;

  /**
   * Each call looks up the context current on the calling thread, rather than a GL tied to one
   * drawable as in JOGL 1.1; JOGL 2's getCurrentGL throws a GLException when no context is
   * current.
   */
  private static GL2 gl() {
    return GLContext.getCurrentGL().getGL2();
  }

  public void glBegin(int mode) { gl().glBegin(mode); }
  public void glEnd() { gl().glEnd(); }
  public void glVertex3f(float x, float y, float z) { gl().glVertex3f(x, y, z); }
  public void glColor4f(float r, float g, float b, float a) { gl().glColor4f(r, g, b, a); }
  public void glTexCoord2f(float s, float t) { gl().glTexCoord2f(s, t); }
  public void glEnable(int cap) { gl().glEnable(cap); }
  public void glDisable(int cap) { gl().glDisable(cap); }
  public void glBlendFunc(int sfactor, int dfactor) { gl().glBlendFunc(sfactor, dfactor); }
  public int glGenLists(int range) { return gl().glGenLists(range); }
  public void glNewList(int list, int mode) { gl().glNewList(list, mode); }
  public void glEndList() { gl().glEndList(); }
  public void glCallList(int list) { gl().glCallList(list); }
  public void glPushMatrix() { gl().glPushMatrix(); }
  public void glPopMatrix() { gl().glPopMatrix(); }
  public void glRotatef(float angle, float x, float y, float z) { gl().glRotatef(angle, x, y, z); }
  public void glTranslatef(float x, float y, float z) { gl().glTranslatef(x, y, z); }
  public void glLoadIdentity() { gl().glLoadIdentity(); }
  public void glMatrixMode(int mode) { gl().glMatrixMode(mode); }
  public void glViewport(int x, int y, int width, int height) { gl().glViewport(x, y, width, height); }
  public void glClear(int mask) { gl().glClear(mask); }
  public void glClearColor(float r, float g, float b, float a) { gl().glClearColor(r, g, b, a); }
  public void glFlush() { gl().glFlush(); }
  public void glShadeModel(int mode) { gl().glShadeModel(mode); }
  public void glHint(int target, int mode) { gl().glHint(target, mode); }
  public int glGetError() { return gl().glGetError(); }
  public void glLineWidth(float width) { gl().glLineWidth(width); }
  public void glPointSize(float size) { gl().glPointSize(size); }
  public void glTexEnvi(int target, int pname, int param) { gl().glTexEnvi(target, pname, param); }
  public void glBindTexture(int target, int texture) { gl().glBindTexture(target, texture); }
  public void glLightfv(int light, int pname, float[] params, int offset) { gl().glLightfv(light, pname, params, offset); }
  public void glReadBuffer(int mode) { gl().glReadBuffer(mode); }
  public void glPixelStorei(int pname, int param) { gl().glPixelStorei(pname, param); }

  public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
    gl().glReadPixels(x, y, width, height, format, type, pixels);
  }

  /**
   * JOGL 2 returns these handles as long; they are narrowed to int to keep JOGL 1.1's signatures.
   */
  public int glCreateShaderObjectARB(int shaderType) { return (int) gl().glCreateShaderObjectARB(shaderType); }
  public int glCreateProgramObjectARB() { return (int) gl().glCreateProgramObjectARB(); }

  public void glShaderSourceARB(int shader, int count, String[] source, int[] length, int offset) {
    gl().glShaderSourceARB(shader, count, source, length, offset);
  }

  public void glCompileShaderARB(int shader) { gl().glCompileShaderARB(shader); }
  public void glAttachObjectARB(int program, int shader) { gl().glAttachObjectARB(program, shader); }
  public void glLinkProgram(int program) { gl().glLinkProgram(program); }
  public void glValidateProgramARB(int program) { gl().glValidateProgramARB(program); }

  public void glGetObjectParameterivARB(int object, int pname, IntBuffer params) {
    gl().glGetObjectParameterivARB(object, pname, params);
  }

  public void glGetInfoLogARB(int object, int maxLength, IntBuffer length, ByteBuffer infoLog) {
    gl().glGetInfoLogARB(object, maxLength, length, infoLog);
  }
}
