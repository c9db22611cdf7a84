/*
 * Handles the footer button's click by starting CameraHistoryActivity from the adapter's context,
 * so that context must be able to start an activity, such as the hosting Activity.
 */
package cn.zendetia.artosynuvctest3.activity.adapter;

import android.content.Intent;
import android.view.View;

import cn.zendetia.artosynuvctest3.activity.newadd.CameraHistoryActivity;

final class HistoryClickListener implements View.OnClickListener {
    final  FaceAdapter   adapter;
    HistoryClickListener(FaceAdapter adapter) {
        this.adapter=adapter;
    }
    @Override
    public void onClick(View view) {
        Intent intent=new Intent(adapter.context, CameraHistoryActivity.class);
        adapter.context.startActivity(intent);
    }
}
