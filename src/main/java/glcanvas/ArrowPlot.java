/*
 * Draws a 2D vector field as textured arrows. drawPointsSoftware samples a regular grid over the
 * geometry bounds and calls drawSinglePoint for each sample. drawSinglePoint interpolates the
 * first three channels there and draws one rotated, textured quad. After a countdown of frames,
 * the grid is recorded into a display list that later frames replay. drawPoints instead places
 * unrotated point sprites at every 20th grid index. All settings are static and shared by every
 * instance, any setter restarts the countdown, and both draw methods load the arrow texture on
 * first use, which needs a current GL context.
 */
package glcanvas;

import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureIO;

import glcanvas.data.FlowChannel;
import glcanvas.data.FlowGeometry;
import glcanvas.data.Interpolation;
import glcanvas.data.Vec3;
import glcanvas.data.Vec4;

import java.io.IOException;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;
import javax.swing.JOptionPane;

/**
 * This class implements a point sprites plot with '2pi' Software shader or hardware support.
 * At the moment the arrowplot does not consider transfer functions or channel data! 
 * It just visualizes the vectorfield (channel1-3) as an arrowplot in the 2D case.
 */
public class ArrowPlot {
  
  /*************************** CONSTANTS **************************/
  public static final int POINT_TEX = 0;
  
  public static final int MAX_TIMEOUT = 100;
  
  /**
   * Number of grid steps across each axis of the geometry bounds in drawPointsSoftware; 20 splits
   * a width of 1.0 into steps of 0.05.
   */
  private static int distance;
  /**
   * Arrow size in percent; 30 gives a quad half-size of 0.3 before any length scaling.
   */
  private static int scaleGlobal;
  /**
   * When false, the arrow size is further multiplied by a tenth of the vector length.
   */
  private static boolean isEqualLength;
  /**
   * True while the display list must be rebuilt; it is cleared only once the list has been
   * compiled.
   */
  private static boolean changes;
  // number of frames drawn directly before the display list is compiled
  private static int timeout;
  //color of the point sprites
  private static Vec4 color;
  
  private FlowChannel[] channels;
  private FlowGeometry geometry;
  /**
   * Static, so the texture is loaded once and shared by every instance.
   */
  private static Texture tex;
  private int[] pointTexID = new int[1];
  /**
   * Display list id, valid only after changes has gone false once.
   */
  private int arrowList;
  
  private GLU glu;
  
  /**
   * Constructor.
   */
  public ArrowPlot(FlowChannel channels[]){
    pointTexID[POINT_TEX] = -1;
    
    this.channels = channels;
    // All channels are taken to share the grid of the first one.
    this.geometry = this.channels[0].getGeometry();
    this.tex = null;
    this.glu = new GLU();
    this.distance = 20;
    this.scaleGlobal = 30;
    color = new Vec4(1.0f,1.0f,1.0f,1.0f);
    isEqualLength = true;
    changes = true;
    timeout = MAX_TIMEOUT;
  }
  
  public void drawPointsSoftware(GL gl){  
    int glError = 0;
    
    if(tex==null) {
      this.createPointTexture(gl);
    }
    
    // After an update, the first MAX_TIMEOUT calls draw directly and decrement timeout; the next
    // call, with timeout at 0, records the same drawing into the display list as it draws it, and
    // later calls only replay it. With MAX_TIMEOUT 100 that is 100 direct frames, then the
    // recording call.
    if(changes) {
      Vec3 minG = geometry.getMin();
      Vec3 maxG = geometry.getMax();
      // Bounds 0..2 with distance 20 give distx 0.1, so x runs 0, 0.1, ... below 2, about 20
      // columns; float accumulation can add or drop one.
      float distx = (maxG.getX()-minG.getX())/distance;
      float disty = (maxG.getY()-minG.getY())/distance;
      
      // only call glNewList, if timeout is 0; the list is generated once and then recorded anew
      if(timeout==0) {
        if(arrowList==0) arrowList = gl.glGenLists(1);
      
        gl.glNewList(arrowList, GL.GL_COMPILE_AND_EXECUTE);
      }
      for(float x=minG.getX(); x<maxG.getX(); x=x+distx){
        for(float y=minG.getY(); y<maxG.getY(); y=y+disty){
          drawSinglePoint(gl, new Vec3(x,y,0));
        }
      }
      
      // The else branch runs only on the call that opened the list, so glEndList always pairs with
      // that glNewList.
      if(timeout>0) timeout--;
      else {
        gl.glEndList();
      
        System.out.println("List created...");
        changes = false;
        timeout = MAX_TIMEOUT;
      }
    } else {
      gl.glCallList(arrowList);
    }
    
    if((glError=gl.glGetError())!= GL.GL_NO_ERROR) {
      System.out.println("Error while drawing POINTS (Software): "+glu.gluErrorString(glError));
    }
  }
  
  /**
   * draw the arrow for the given point in cPoint.
   * @param gl
   * @param cPoint
   */
  private void drawSinglePoint(GL gl, Vec3 cPoint){
    int glError = 0;
    Interpolation ipol;
    
    // get neighbors of the current raster point
    ipol = geometry.getNeighbors(cPoint);
    
    // Channels 0 to 2 hold the vector components, interpolated at the raster point from its
    // neighbors.
    Vec3 vel = new Vec3(channels[0].getInterpolatedValue(ipol), channels[1].getInterpolatedValue(ipol), channels[2].getInterpolatedValue(ipol));
    
    float scale = 1.0f;
    // b is the length of a reference vector (b,0) along x; it stays 2 because it is set before
    // scale is adjusted.
    float b = 2.0f * scale;
    float cSqLen = vel.sqLength();
    float lenC = vel.length();
    // Squared length of vel + (b,0), the third side used in the law of cosines below.
    float sqLenD = ((b + vel.getX()) * (b + vel.getX()))+((vel.getY() * vel.getY()));
    
    //adjust the scale from the GUI
    scale *= scaleGlobal/100.0f;
    //scale with the vector data
    if(!isEqualLength)
      scale *= vel.length()*0.1f;
    
    // angle between the velocity and the x axis (law of cosines), in degrees; the cosine is kept
    // within -1 and 1 against rounding, and a zero vector keeps the angle 0
    float angle = lenC == 0.0f ? 0.0f : (float)Math.acos(Math.max(-1.0f, Math.min(1.0f, (cSqLen + (b * b) - sqLenD) / (2.0f * lenC * b)))) * (float)(180 / Math.PI);
    // These terms reduce the cosine to -vel.x/|vel|: vel (1,0) gives (1+4-9)/4 = -1, so 180
    // degrees, and vel (-1,0) gives (1+4-1)/4 = 1, so 0 degrees. acos only covers 0 to 180, so the
    // sign of y picks the rotation direction.
    if(vel.getY()>0) angle *= -1.0f;
    
    gl.glEnable(GL.GL_TEXTURE_2D);
    gl.glEnable(GL.GL_BLEND);
    gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
    // drawPointsSoftware loads tex before the first call; without it the quad is drawn untextured.
    if(tex!=null) tex.bind();
    
    gl.glPushMatrix();
    
    // The rotate, translate, rotate sequence amounts to moving to cPoint: a 180-degree turn
    // followed by a move by -cPoint puts the origin at cPoint, and the second 180-degree turn
    // cancels the first, leaving only the rotation by angle about that point.
    gl.glRotatef(180,0.0f,0.0f,1.0f);
    gl.glTranslatef(-cPoint.getX(), -cPoint.getY(), 0);
    
    gl.glRotatef(180,0.0f,0.0f,1.0f);
    gl.glRotatef(angle,0.0f,0.0f,1.0f);
    
    
    gl.glColor4f(color.getX(), color.getY(), color.getZ(), color.getAlpha());
    
    // The quad spans plus and minus scale around the rotated origin; scaleGlobal 30 with equal
    // length gives 0.6 units per side, while with length scaling a vector of length 5 gives 0.3
    // times 0.5, a half-size of 0.15.
    gl.glBegin(GL.GL_QUADS);
    gl.glTexCoord2f(0.0f,0.0f);
    gl.glVertex3f(-scale, -scale,cPoint.getZ());
    gl.glTexCoord2f(0.0f,1.0f);
    gl.glVertex3f(-scale,  scale,cPoint.getZ());
    gl.glTexCoord2f(1.0f,1.0f);
    gl.glVertex3f( scale,  scale,cPoint.getZ());
    gl.glTexCoord2f(1.0f,0.0f);
    gl.glVertex3f( scale, -scale,cPoint.getZ());
    gl.glEnd();
    
    gl.glPopMatrix();
    
    // Blending and texturing are switched off again so later drawing in the same context is
    // unaffected.
    gl.glDisable(GL.GL_BLEND);
    gl.glDisable(GL.GL_TEXTURE_2D);
  
  
    // Errors are only logged, with the current angle and scale; drawing continues.
    if((glError=gl.glGetError())!= GL.GL_NO_ERROR) {
      System.out.println("Error while drawing SINGLE POINT (Software): "+glu.gluErrorString(glError));
      System.out.println("angle: "+angle+" scale: "+scale+" cPoint x: "+cPoint.getX()+" cPoint y: "+cPoint.getY());
    }
  }
  
  /**
   * Draws all arrows at the gridpoints of the field.
   * @param gl
   */
  public void drawPoints(GL gl){
    Vec3 currentPoint = new Vec3();
    int glError = 0;
    
    // load the texture if it does not exist yet
      if(tex==null) {
        this.createPointTexture(gl);
      }
      
      gl.glEnable(GL.GL_TEXTURE_2D);
      gl.glEnable(GL.GL_POINT_SPRITE_ARB);
      gl.glEnable(GL.GL_BLEND);
      gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
      
      if(tex!=null) tex.bind();
      // COORD_REPLACE makes each sprite span the whole texture; the size of 32 is in pixels, so
      // sprites keep a fixed screen size at any zoom.
      gl.glTexEnvi(GL.GL_POINT_SPRITE_ARB, GL.GL_COORD_REPLACE_ARB, GL.GL_TRUE);
      gl.glPointSize(32);
      
      gl.glBegin(GL.GL_POINTS);
      // Samples every 20th grid index, independent of distance, and applies no rotation, so every
      // sprite shows the texture the same way up.
      for(int x=0; x<geometry.getDimX(); x+=20)
        for(int y=0; y<geometry.getDimY(); y+=20){
          currentPoint = geometry.getValueAt(x, y);
          gl.glVertex3f(currentPoint.getX(), currentPoint.getY(), currentPoint.getZ());
        }
      gl.glEnd();
      
      gl.glDisable(GL.GL_BLEND);
      gl.glDisable(GL.GL_POINT_SPRITE_ARB);
      gl.glDisable(GL.GL_TEXTURE_2D);
      
      if((glError=gl.glGetError())!= GL.GL_NO_ERROR) {
        System.out.println("Error while drawing POINT SPRITES: "+glu.gluErrorString(glError));
      }
  }
  
  /**
   * create the pointtexture needed for rendering the points
   * @param gl
   */
  private void createPointTexture(GL gl){
    int glError = 0;
    System.out.println("Creating point texture...");
    
    String textureName = "image/arrow2.png";
    try {
      // Nearest filtering keeps the arrow edges hard instead of blending neighboring texels when
      // the quad is scaled.
      tex = TextureIO.newTexture(TextureReader.readImage(textureName), true);
      tex.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
      tex.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
    } catch (IOException ioe){
      System.out.println("Error while loading texture "+textureName);
      System.out.println(ioe.getMessage());
    }
    // A failed load leaves tex null and shows a dialog.
    if (tex == null)
      JOptionPane.showMessageDialog(null, "I could not read the texture image", "Error", JOptionPane.ERROR_MESSAGE);
    
    
    if((glError=gl.glGetError())!= GL.GL_NO_ERROR) {
      System.out.println("Error while initializing POINT Texture: "+glu.gluErrorString(glError));
    }
    // disable texturing and texture binding at the end to support point sprites!
    gl.glDisable(GL.GL_TEXTURE_2D);
    if (tex != null)
      tex.disable();
    gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
  }
  
  /**
   * The static setters change every plot and call update so that the display list is rebuilt with
   * the new value.
   */
  public static void setDistance(int distance){
    ArrowPlot.distance = distance;
    update();
  }
  
  public static void setSize(int scale){
    ArrowPlot.scaleGlobal = scale;
    update();
  }
  /**
   * Sets whether all arrows have the same length (true) or a length scaled by their value (false).
   * @param isEqualLen
   */
  public static void updateEqualLength(boolean isEqualLen){
    ArrowPlot.isEqualLength = isEqualLen;
    update();
  }
  
  /**
   * method sets the colour for the arrowplot
   * @param col
   */
  public static void setColor(Vec4 col){
    // Compared by reference: a new Vec4 with equal components still triggers a rebuild, while
    // changing the current object in place does not.
    if(ArrowPlot.color!=col) {
      ArrowPlot.color = col;
      update();
    }
  }
  
  /**
   * Marks the plot as changed so that the display list is rebuilt.
   */
  private static void update(){
    // Restarts the direct-drawing countdown even if one was already running.
    ArrowPlot.timeout = MAX_TIMEOUT;
    ArrowPlot.changes = true;
  }
}
