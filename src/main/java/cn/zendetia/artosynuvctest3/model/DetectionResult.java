/*
 * Wraps a list of Detection entries; the list stays null until assigned.
 */
package cn.zendetia.artosynuvctest3.model;

import java.util.ArrayList;

/**
 * 检测
 */

public class DetectionResult {
  public ArrayList<Detection> detections;
}
