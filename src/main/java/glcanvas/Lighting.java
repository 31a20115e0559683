/*
 * Configures one OpenGL light from fixed static colors and a fixed position, then switches
 * lighting on.
 */
package glcanvas;

import javax.media.opengl.GL;

public class Lighting {
  
  //in which positions should the lightsources lie in 3D?
  public static final float LIGHT_POS = 0.1f;
  public static final float[] AL = { 0f, 0f, 0f, 1.0f };
  
  /**
   * A w of 0 makes it a directional light, shining from the direction (0, 2, 5).
   */
  private static float[] lightPos = { 0.0f, 2.0f, 5.0f, 0.0f };
  private static float[] ambientLight = { 1.0f, 1.0f, 1.0f, 1.0f };
  private static float[] diffuseLight = { 1.0f, 1.0f, 1.0f, 1.0f };
  private static float[] specularLight = { 1.0f, 1.0f, 1.0f, 1.0f };
  
  /**
   * Sets up the given light source and enables lighting.
   * @param gl
   * @param lightSource
   */
  public static void setupLighting(GL gl, int lightSource){
    // Initialize light number lightSource
    gl.glLightfv(lightSource, gl.GL_POSITION, lightPos, 0);
    gl.glLightfv(lightSource, gl.GL_AMBIENT, ambientLight, 0);
    gl.glLightfv(lightSource, gl.GL_DIFFUSE, diffuseLight, 0);
    gl.glLightfv(lightSource, gl.GL_SPECULAR, specularLight, 0);
    // Enable lighting and the configured light, with smooth shading
    gl.glEnable(GL.GL_LIGHTING);
    gl.glEnable(lightSource);
    gl.glShadeModel(GL.GL_SMOOTH);
    
    System.out.println("Lighting changed...");
  }
}
