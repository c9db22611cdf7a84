package cn.zendetia.artosynuvctest3.activity.newadd;

final class RestartRunnable implements Runnable {
    final SplashActivity activity;

    RestartRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only forwards to startNextActivity on the splash activity.
        this.activity.startNextActivity();
    }
}
