package cn.zendetia.artosynuvctest3.model;

import cn.zendetia.aruvclib.ARCommon;
import cn.zendetia.aruvclib.model.ARUserFace;
import cn.zendetia.artosynuvctest3.facecache.LivenessState;

/**
 * 用于记录camera捕获的算法输出的人脸各条信息
 */

public final class SingleRecFace {
  public int originalWidth;
  public int originalHeight;
  public int frameIndex;
  public ARCommon.BoxFeatureData boxFeature;
  public boolean handled;
  public boolean first = true;
  public boolean recognized = false;
  public int recognizeFailCount;
  public ARUserFace userFace = null; //人脸对象信息
  public LivenessState livenessState = null;

  /**
   * A count of 3 still returns false and 4 is the first that returns true. A recognized face never
   * counts as failed.
   */
  public boolean isRecognizeFailed() {
    //如果未识别成功，且失败次数大于3，返回true
    boolean recognizeFailed = false;
    if (!recognized && recognizeFailCount > 3) {
      recognizeFailed = true;
    }

    return recognizeFailed;
  }

  public boolean isLive() {
    // isLive is nullable. A missing state or a null isLive counts as not live and avoids
    // unboxing a null.
    return livenessState != null && livenessState.isLive != null && livenessState.isLive;
  }

  @Override
  public String toString() {
    return "SingleRecFace{"
            + "ori_w="
            + originalWidth
            + ", ori_h="
            + originalHeight
            + ", frameindex="
            + frameIndex
            + ", isRecognized="
            + recognized
            + ", bHandled="
            + handled
            + ", bFirst="
            + first
            + ", iRecFailCount="
            + recognizeFailCount
            + ", userFace="
            + userFace
            + "}";
  }
}
