package cn.zendetia.artosynuvctest3.activity;

import android.view.View;

import cn.zendetia.artosynuvctest3.register.RegisterHelper;

final class FaceDeleteClickListener implements View.OnClickListener {
        final FaceViewHolder holder;
        final FaceListAdapter adapter;

        FaceDeleteClickListener(FaceViewHolder faceViewHolder, FaceListAdapter faceListAdapter) {
            this.holder = faceViewHolder;
            this.adapter = faceListAdapter;
        }

        @Override
        public final void onClick(View view) {
            // An enabled delete-all button is taken to mean no update is running. While it is disabled,
            // deletes are refused with a toast.
            if (holder.adapter.activity.deleteAllButton.isEnabled()) {
                // Deletes by the holder's current face id. clearImageCache runs only on success, but
                // the list is refreshed on success and on failure.
                if (RegisterHelper.delete(holder.faceId)) {
                    holder.adapter.activity.showToast("删除成功");
                    holder.adapter.activity.clearImageCache();
                } else {
                    holder.adapter.activity.showToast("删除失败");
                }
                holder.adapter.activity.adapter.notifyDataSetChanged();
                return;
            }
            holder.adapter.activity.showToast("更新中无法删除");
        }
    }
