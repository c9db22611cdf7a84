/*
 * Holds one attribute as an int type code paired with an untyped value.
 */
package cn.zendetia.artosynuvctest3.model;

public class Attribute {
  public int type;

  public Object value;
}
