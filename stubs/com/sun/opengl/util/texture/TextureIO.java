/*
 * Stand-in for JOGL 1.1's TextureIO: makes a texture from an image on the current context through
 * JOGL 2's AWTTextureIO.
 */
package com.sun.opengl.util.texture;

import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.util.texture.awt.AWTTextureIO;

import java.awt.image.BufferedImage;

public class TextureIO {
  public static Texture newTexture(BufferedImage image, boolean mipmap) {
    return new Texture(AWTTextureIO.newTexture(GLContext.getCurrentGL().getGLProfile(), image, mipmap));
  }
}
