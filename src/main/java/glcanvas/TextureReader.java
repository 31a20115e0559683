package glcanvas;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Reads the images used as textures.
 */
public class TextureReader {
  
  /**
   * @param path the image file, relative to the working directory
   * @return the image in that file
   * @throws IOException if the file can't be read as an image
   */
  public static BufferedImage readImage(String path) throws IOException{
    BufferedImage img = ImageIO.read(new File(path));
    if(img == null) {
      throw new IOException("Not an image: "+path);
    }
    return img;
  }
}
