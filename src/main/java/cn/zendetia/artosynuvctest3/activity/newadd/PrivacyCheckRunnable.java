/*
 * Deferred step of the splash screen: when run, it calls the static privacy check with the splash
 * activity it was built for.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

final class PrivacyCheckRunnable implements Runnable {
    final SplashActivity activity;

    PrivacyCheckRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only forwards to the privacy check of the splash activity.
        SplashActivity.checkPrivacy(this.activity);
    }
}
