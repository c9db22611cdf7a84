/*
 * Bundles one decode worker: three queues of capacity two, plus a HandlerThread named
 * "uvccameradecode" whose handler runs DecodeCallback. The thread starts in the constructor and
 * runs until quitSafely, which CameraDataManager.reset calls.
 */
package cn.zendetia.artosynuvctest3.camerainfo;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ArrayBlockingQueue;

public final class FrameDecoder {
    ArrayBlockingQueue<Object> objectQueue;
    ArrayBlockingQueue<byte[]> frameQueue;
    ArrayBlockingQueue<FrameData> decodedQueue;
    private final Object lock = new Object();
    private final Handler.Callback callback;
    HandlerThread decodeThread;
    Handler decodeHandler;

    public FrameDecoder() {
        int queueSize = 2;
        this.objectQueue = new ArrayBlockingQueue<>(queueSize);
        this.frameQueue = new ArrayBlockingQueue<>(queueSize);
        this.decodedQueue = new ArrayBlockingQueue<>(queueSize);
        this.callback = new DecodeCallback(this);
        this.decodeThread = new HandlerThread("uvccameradecode");
        this.decodeThread.start();
        // getLooper blocks until the started thread has its looper, so start must come first.
        this.decodeHandler = new Handler(this.decodeThread.getLooper(), this.callback);
    }
}
