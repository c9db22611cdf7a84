package cn.zendetia.artosynuvctest3.activity.newadd;

final class RestartRunnable implements Runnable {
    final SplashActivity activity;

    RestartRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only forwards to the privacy check of the splash activity.
        SplashActivity.checkPrivacy(this.activity);
    }
}
