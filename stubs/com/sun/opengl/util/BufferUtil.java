/*
 * Stand-in for JOGL 1.1's BufferUtil: direct buffers in native byte order, from JOGL 2's Buffers.
 */
package com.sun.opengl.util;

import com.jogamp.common.nio.Buffers;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class BufferUtil {
  public static IntBuffer newIntBuffer(int size) {
    return Buffers.newDirectIntBuffer(size);
  }

  public static ByteBuffer newByteBuffer(int size) {
    return Buffers.newDirectByteBuffer(size);
  }
}
