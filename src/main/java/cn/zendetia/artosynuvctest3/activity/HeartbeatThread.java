/*
 * Sends a message with what set to 1 to MainActivity.refreshHandler about once a second, with no
 * end. An interrupt during the sleep is printed and the loop continues, so interrupting does not
 * stop the thread.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.os.Message;

final class HeartbeatThread extends Thread {
    final MainActivity activity;

    HeartbeatThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        while (true) {
            try {
                Thread.sleep(1000);
                // A fresh Message is built on each pass because a Message that has been sent
                // cannot be sent again.
                Message message = new Message();
                message.what = 1;
                this.activity.refreshHandler.sendMessage(message);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
