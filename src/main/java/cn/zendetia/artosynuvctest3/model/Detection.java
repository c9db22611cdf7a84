/*
 * Public-field holder for one detection: box position and size, confidence, index, count and a
 * list of float values.
 */
package cn.zendetia.artosynuvctest3.model;

import java.util.ArrayList;

public final class Detection {

  public ArrayList<Float> values;

  public float confidence;
  public int height;
  public int width;
  public int index;
  public int x;
  public int y;
  public int count;
}
