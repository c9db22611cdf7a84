package cn.zendetia.artosynuvctest3.activity;

import com.test.log.FileLogger;

final class StartPreviewTask implements Runnable {
    final MainActivity activity;

    StartPreviewTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        FileLogger.logErrorIfNotEmpty(MainActivity.TAG, "----->开始预览 " + (!this.activity.cameraStarted));
        FileLogger.logErrorIfNotEmpty(MainActivity.TAG, "----->开始预览 " + this.activity.cameraManager.isCameraOpened());
        // Both checks are needed: cameraStarted stops a second start, and isCameraOpened() must be true first.
        // Otherwise the task does nothing.
        if (!this.activity.cameraStarted && this.activity.cameraManager.isCameraOpened()) {
            FileLogger.logErrorIfNotEmpty(MainActivity.TAG, "----->开始预览");
            this.activity.cameraManager.startPreview(this.activity.cameraView);
            this.activity.markCameraStarted();
        }
    }
}
