/*
 * Wipes Glide's disk image cache, using the FaceRegisterActivity as the Glide context. Glide
 * refuses clearDiskCache on the main thread, so this Runnable must be handed to a worker thread
 * rather than posted to the UI thread.
 */
package cn.zendetia.artosynuvctest3.activity;

import com.bumptech.glide.Glide;

final class ClearFaceGlideCacheTask implements Runnable {
            final FaceRegisterActivity activity;

            ClearFaceGlideCacheTask(FaceRegisterActivity faceRegisterActivity) {
                this.activity = faceRegisterActivity;
            }

            @Override
            public final void run() {
                Glide.get(activity).clearDiskCache();
            }
        }
