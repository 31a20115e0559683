/*
 * Stand-in for JOGL 1.1's Animator: JOGL 2's, which redraws the canvas over and over.
 */
package com.sun.opengl.util;

import com.jogamp.opengl.GLAutoDrawable;

public class Animator extends com.jogamp.opengl.util.Animator {
  public Animator(GLAutoDrawable drawable) {
    super(drawable);
  }
}
