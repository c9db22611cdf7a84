package cn.zendetia.artosynuvctest3.activity.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import cn.zendetia.artosynuvctest3.R;

/**
 * Footer holder. The button_item view must be an ImageButton, or assigning it to the button field
 * in the constructor fails.
 */
final class ButtonViewHolder extends RecyclerView.ViewHolder {
    final  FaceAdapter   adapter;

    ImageButton button;
    public ButtonViewHolder(FaceAdapter adapter, @NonNull View itemView) {
        super(itemView);
        this.adapter=adapter;
        button = itemView.findViewById(R.id.button_item);
    }
}
