package gui;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;
import javax.media.opengl.GL;
import javax.swing.JOptionPane;

/**
 * Saves the content of the back buffer as a PNG file.
 */
public class ImageSaver {

    /**
     * default constructor
     * @param gl GLPointer
     * @param fileName name to save the file
     * @param w width of picture
     * @param h height of picture
     */
    public ImageSaver(GL gl,String fileName,int w, int h) {
        
        File file=new File(fileName);
        System.out.println(fileName);
        ByteBuffer buffer = ByteBuffer.allocateDirect( w * h * 3 );
		
		gl.glReadBuffer(GL.GL_BACK);
		

		gl.glPixelStorei(GL.GL_PACK_ALIGNMENT, 1);
		
		
		gl.glReadPixels( 0, 0, w, h, GL.GL_RGB, GL.GL_UNSIGNED_BYTE, buffer );

		int[] pixelInts = new int[w * h];
		
		// rows are read bottom-up, so start at the end of the buffer
		int p = w * h * 3;
		int i = 0;
		int w3 = w * 3;
		int iR,iG,iB;
		for( int row = 0; row < h; row++) {
			p -= w3;
			int q=p;
			for( int col = 0; col < w; col++ ) {
				
				
				iR = buffer.get(q++);
				iG = buffer.get(q++);
				iB = buffer.get(q++);
				//alpha
				pixelInts[i++] = 0xFF000000 | ((iR & 0x000000FF) << 16) |
					((iG & 0x000000FF) << 8) | (iB & 0x000000FF);
			}

		}
		
		 BufferedImage img = 
		            new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			 img.setRGB(0, 0, w, h,   pixelInts, 0, w);
			 try {
				ImageIO.write(img,"PNG",file);
			 } catch (IOException e) {
				JOptionPane.showMessageDialog(null, "Could'nt write File. We apologize.", "Error", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
    }
}
