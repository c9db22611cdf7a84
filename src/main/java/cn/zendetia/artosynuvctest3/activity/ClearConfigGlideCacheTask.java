/*
 * Wipes Glide's disk image cache, using the ConfigActivity as the Glide context. Glide allows
 * clearDiskCache only off the main thread, so this Runnable must run on a worker thread.
 */
package cn.zendetia.artosynuvctest3.activity;

import com.bumptech.glide.Glide;

final class ClearConfigGlideCacheTask implements Runnable {
        final ConfigActivity activity;

        ClearConfigGlideCacheTask(ConfigActivity configActivity) {
            this.activity = configActivity;
        }

        @Override
        public final void run() {
            Glide.get(activity).clearDiskCache();
        }
    }
