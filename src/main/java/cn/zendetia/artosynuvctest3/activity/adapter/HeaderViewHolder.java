/*
 * Holds an inflated wall_item as the header row; it keeps only a reference to its adapter and
 * binds nothing.
 */
package cn.zendetia.artosynuvctest3.activity.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class HeaderViewHolder extends RecyclerView.ViewHolder {
    final  FaceAdapter   adapter;

    public HeaderViewHolder(FaceAdapter adapter, @NonNull View itemView) {
        super(itemView);
        this.adapter=adapter;
    }
}
