/*
 * Carries the new face, the source bitmap, the face rectangle and the feature from the detection
 * callback to the handler in modes 0 and 1.
 */
package cn.zendetia.artosynuvctest3.register;

import android.graphics.Bitmap;
import android.graphics.Rect;

import cn.zendetia.aruvclib.model.ARUserFace;

final class RegisterPayload {
    // 外部类
    final RegisterHelper helper;
    ARUserFace face;
    Bitmap bitmap;
    Rect rect;
    float[] feature;

    RegisterPayload(RegisterHelper helper) {
        this.helper = helper;
    }
}
