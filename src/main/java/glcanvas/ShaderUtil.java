/*
 * Builds a GLSL program from the arrowplot vertex and fragment shader files through the ARB
 * shader-object calls. initShader creates both shader objects and the program, then reads,
 * compiles and attaches each source. linkProgam must be called afterwards, and getProgram hands
 * out the id. All ids are static, so the class holds one program, and a second initShader
 * overwrites the stored ids.
 */
package glcanvas;

import com.sun.opengl.util.BufferUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;
import javax.swing.JOptionPane;

public class ShaderUtil {
  
  private static int vertShader;
  private static int fragShader;
  private static int fvProgram;
  
  private static GLU glu = new GLU();
  
  public static void initShader(GL gl){
    //get the related files
    String vertFile = "Shader/arrowplot.vsh";
    String fragFile = "Shader/arrowplot.fsh";
    int glError = 0;
    
    // pointer to vertex and fragment shader in memory
    vertShader = gl.glCreateShaderObjectARB(gl.GL_VERTEX_SHADER_ARB);
    fragShader = gl.glCreateShaderObjectARB(gl.GL_FRAGMENT_SHADER_ARB);
    
    // a pointer to a program object
    fvProgram = gl.glCreateProgramObjectARB();
    
    String shaderSource = getShaderSource(vertFile);
    //shader source fetch
    gl.glShaderSourceARB(vertShader, 1, new String[] {shaderSource}, null, 0);
    
    // compiles the shader and attaches it to the program
    compileShader(gl, vertShader, fvProgram);
    
    // check if everything is allright until here
    if((glError=gl.glGetError())!= GL.GL_NO_ERROR) {
      System.out.println("Error while compiling vertex shader: "+glu.gluErrorString(glError));
    } else System.out.println("Shader compiled...");
    
    shaderSource = getShaderSource(fragFile);
    gl.glShaderSourceARB(fragShader, 1, new String[] {shaderSource}, null, 0);    
    compileShader(gl, fragShader, fvProgram);    
    
    // check if everything is allright until here
    if((glError=gl.glGetError())!= GL.GL_NO_ERROR) {
      System.out.println("Error while compiling fragment shader: "+glu.gluErrorString(glError));
    } else System.out.println("Shader compiled...");
  }
  
  private static void compileShader(GL gl, int shader, int programObject){
    // compile the shader
    gl.glCompileShaderARB(shader);
    
    //to check if the shader compiled correctly
    checkLogInfo(gl, shader);
    
    //attach the shader to the shader program
    gl.glAttachObjectARB(programObject, shader);
  }
  
  public static void checkLogInfo(GL gl, int shader){
    IntBuffer iVal = BufferUtil.newIntBuffer(1);
    gl.glGetObjectParameterivARB(shader,GL.GL_OBJECT_INFO_LOG_LENGTH_ARB, iVal);
    
    int length = iVal.get();
    // The length counts the terminating zero, so 1 or less means an empty log.
    if(length <= 1){
      // no info log available
      return;
    }
    
    // get info about the actual error
    ByteBuffer infoLog = BufferUtil.newByteBuffer(length);
    // get() moved the position to 1; flip sets it back to 0 so the call can write the returned log
    // length at index 0.
    iVal.flip();
    gl.glGetInfoLogARB(shader, length, iVal, infoLog);
    
    byte[] infoBytes = new byte[length];
    infoLog.get(infoBytes);
    // The log bytes are printed as they are, including the trailing zero.
    System.out.println("GLSL Validation >> "+ new String(infoBytes));
  }
  
  private static String getShaderSource(String filename){
    BufferedReader shaderReader;
    StringWriter shaderWriter;
    String cLine;
    String shaderSource="";
    try{
      shaderReader = new BufferedReader(new FileReader(filename));
      shaderWriter = new StringWriter();
      // Lines are rejoined with a newline, so the file's line endings are normalized and the last
      // line also ends with one.
      cLine = shaderReader.readLine();
      while(cLine != null){
        shaderWriter.write(cLine);
        shaderWriter.write("\n");
        cLine = shaderReader.readLine();
      }
      shaderReader.close();
      shaderSource = shaderWriter.getBuffer().toString();
      return shaderSource;
    } catch(IOException ioe){
      System.out.println("I could not read from the file: "+filename);
      JOptionPane.showMessageDialog(null, "I couldn't read from the file: "+filename, "Error", JOptionPane.ERROR_MESSAGE);
    }
    return shaderSource;
  }
  
  public static int getProgram(){
    return ShaderUtil.fvProgram;
  }
  
  public static void linkProgam(GL gl){
    // link and validate the shader program
    gl.glLinkProgram(ShaderUtil.fvProgram);
    gl.glValidateProgramARB(ShaderUtil.fvProgram);
    
    checkLogInfo(gl, ShaderUtil.fvProgram);
  }
  
  
}
