/*
 * Draws scalar channels of a flow field as colored, blended quad strips over the grid. Each
 * channel's normalized values are mapped to RGBA through a 256-entry lookup table. A flag per
 * channel, set from outside, selects which channels drawChannelData draws each frame. Caller
 * indices are shifted by three, so caller index k draws channels[k+3] with transfer table k, and
 * channels 0 to 2 stay out of this path.
 */
package glcanvas;

import glcanvas.data.FlowChannel;
import glcanvas.data.FlowGeometry;
import glcanvas.data.Vec3;
import glcanvas.data.Vec4;

import java.util.LinkedList;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;

/**
 * Draws the data of the selected channels colored by their transfer functions.
 */
public class ChannelVisualisation {
  
  /*************************** CONSTANTS **************************/
  public static final int POINT_TEX = 0;
  
  private FlowChannel[] channels;
  private FlowGeometry geometry;
  
  private GLU glu;
  
  //a transferfunction, that maps each channel-data to an rgba4 color value
  private LinkedList<Vec4[]> transfer = null;
  /**
   * Indexed by channel number, so a length of numChannels+3 covers the shifted indices;
   * updateRenderChannel never sets entries 0 to 2.
   */
  private boolean[] renderChannel;
  
  /**
   * Constructor.
   */
  public ChannelVisualisation(FlowChannel[] channels){
    this.channels = channels;
    this.geometry = this.channels[0].getGeometry();
    this.glu = new GLU();
    
    //default transfer function for all channels: grayscale ramp
    transfer = new LinkedList<Vec4[]>();
    // One table is shared by every channel until setTransferFunction replaces an entry; entry i is
    // gray i/255, so 128 gives about 0.502.
    Vec4[] defCol = new Vec4[256]; 
    for(int i=0; i<256; i++) defCol[i] = new Vec4(i/255f, i/255f, i/255f, 1f);
    
    for(int i=0; i<geometry.getNumChannels(); i++) transfer.add(defCol);
    
    //depends on which "channels" in the GUI are checked
    renderChannel = new boolean[geometry.getNumChannels()+3];
    for(int i=0; i<geometry.getNumChannels(); i++) renderChannel[i]=false;
    
    
    if(channels.length > 4) System.out.println("channel 5: "+channels[4].getNormValueAt(0, 0));
  }
  
  
  /**
   * Draws every channel that is marked for rendering.
   * @param gl
   */
  public void drawChannelData(GL gl){
    for(int i=0; i<geometry.getNumChannels()+3; i++){
      if(renderChannel[i]){
        drawChannel(gl, i);
      }
    }
  }
  
  
  /**
   * Draws one channel as quad strips colored by its transfer function.
   * @param gl
   * @param chIdx
   */
  private void drawChannel(GL gl, int chIdx){
    int sizeX = geometry.getDimX();
    int sizeY = geometry.getDimY();
    // Transfer tables sit three below their channel number, matching the index given to
    // setTransferFunction.
    Vec4[] cTransfer = transfer.get(chIdx-3);
    Vec4 cValue1 = null;
    Vec4 cValue2 = null;
    Vec4 cValue3 = null;
    Vec4 cValue4 = null;
    
    Vec3 cPos1 = new Vec3();
    Vec3 cPos2 = new Vec3();
    Vec3 cPos3 = new Vec3();
    Vec3 cPos4 = new Vec3();
    
    // A step of 2 uses every second grid row, and within a strip x advances by 4.
    int step = 2;
    
    gl.glEnable(GL.GL_BLEND);
    gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
    
    // Each inner pass emits (x,y), (x,y+2), (x+2,y), (x+2,y+2); the bounds keep x+step below
    // sizeX, e.g. sizeX 10 gives x of 0 and 4, reaching index 6 at most. Rows start at 0, like
    // columns.
    for(int y=0; y<sizeY-step; y+=step){
      gl.glBegin(GL.GL_QUAD_STRIP);
      for(int x=0; x<sizeX-step; x+=step*2){
        // The normalized value times 255, rounded, picks the table entry, so 0.5 gives 127.5 and
        // entry 128; values must lie in 0..1 to stay within the 256 entries.
        cValue1 = cTransfer[Math.round(channels[chIdx].getNormValueAt(x, y)*255)];
        cPos1 = geometry.getValueAt(x, y);
        cValue2 = cTransfer[Math.round(channels[chIdx].getNormValueAt(x, y+step)*255)];
        cPos2 = geometry.getValueAt(x, y+step);
        cValue3 = cTransfer[Math.round(channels[chIdx].getNormValueAt(x+step, y)*255)];
        cPos3 = geometry.getValueAt(x+step, y);
        cValue4 = cTransfer[Math.round(channels[chIdx].getNormValueAt(x+step, y+step)*255)];
        cPos4 = geometry.getValueAt(x+step, y+step);
        
        gl.glColor4f(cValue1.getX(), cValue1.getY(), cValue1.getZ(), cValue1.getAlpha());
        gl.glVertex3f(cPos1.getX(), cPos1.getY(), cPos1.getZ());
        
        gl.glColor4f(cValue2.getX(), cValue2.getY(), cValue2.getZ(), cValue2.getAlpha());
        gl.glVertex3f(cPos2.getX(), cPos2.getY(), cPos2.getZ());
        
        gl.glColor4f(cValue3.getX(), cValue3.getY(), cValue3.getZ(), cValue3.getAlpha());
        gl.glVertex3f(cPos3.getX(), cPos3.getY(), cPos3.getZ());
        
        gl.glColor4f(cValue4.getX(), cValue4.getY(), cValue4.getZ(), cValue4.getAlpha());
        gl.glVertex3f(cPos4.getX(), cPos4.getY(), cPos4.getZ());
      }
      gl.glEnd();
    }
    
    gl.glDisable(GL.GL_BLEND);
    
    int glError = 0;
    if((glError=gl.glGetError())!= GL.GL_NO_ERROR) {
      System.out.println("Error while drawing CHANNELS: "+glu.gluErrorString(glError));
    }
  }
  
  
  /**
   * Sets the transfer function of a channel.
   * @param index
   * @param func
   */
  public void setTransferFunction(int index, Vec4[] func){
    // index is the caller's channel index, the same one passed to updateRenderChannel.
    transfer.set(index, func);
  }
  
  
  /**
   * Sets whether a channel is rendered.
   * @param index
   * @param renderIt
   */
  public void updateRenderChannel(int index, boolean renderIt){
    // Stored three higher so that the loop index in drawChannelData equals the channel number it
    // draws.
    renderChannel[index+3] = renderIt;
    
    System.out.println("channel: "+(index+3));
  }
}
