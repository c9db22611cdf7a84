/*
 * Registers a face from each camera frame that arrives as a message on the given looper. msg.obj
 * must be a Bitmap. The face id is read from FaceRegisterActivity.pendingFaceId when the message
 * is handled, not when it was sent. When useCamDetectFace is 0 the plain register call is used;
 * any other value goes through registerWithMode with mode 1.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.zendetia.artosynuvctest3.config.AppConfig;

final class FaceMessageHandler extends Handler {
        final FaceRegisterActivity activity;

        FaceMessageHandler(FaceRegisterActivity faceRegisterActivity, Looper looper) {
            // Messages are handled on this looper's thread, so registration runs there and not on
            // the sender's thread.
            super(looper);
            this.activity = faceRegisterActivity;
        }

        @Override
        public final void handleMessage(Message msg) {
            Bitmap frame = (Bitmap) msg.obj;
            if (AppConfig.getInstance().useCamDetectFace == 0) {
                activity.faceRegistrar.register(frame, FaceRegisterActivity.pendingFaceId.get());
                return;
            }
            activity.faceRegistrar.registerWithMode(frame, 1, FaceRegisterActivity.pendingFaceId.get());
        }
    }
