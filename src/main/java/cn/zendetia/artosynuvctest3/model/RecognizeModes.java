/*
 * Fixed mode names shown in the camera config screen's service spinner and sent as serviceSelect.
 */
package cn.zendetia.artosynuvctest3.model;

/**
 * 识别设置
 */

public final class RecognizeModes {
  public static final String[] MODES = {
          "disable",
          "capture",
          "recognize"
  };
}
