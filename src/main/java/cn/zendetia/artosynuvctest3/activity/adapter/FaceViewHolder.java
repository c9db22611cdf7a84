/*
 * Holds the image, name and temperature views of one face tile, and can hide the tile by shrinking
 * it to zero size without removing it from the adapter.
 */
package cn.zendetia.artosynuvctest3.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendetia.artosynuvctest3.R;

final class FaceViewHolder extends RecyclerView.ViewHolder {

    final  FaceAdapter   adapter;

    /**
     * Set to the bound face's id; it is -1 until the first bind.
     */
    long faceId = -1;

    ImageView faceImage;

    TextView nameText;

    TextView scoreText;

    FaceViewHolder(FaceAdapter adapter,View view) {
        super(view);
        this.adapter=adapter;
        faceImage = view.findViewById(R.id.wall_item_face);
        nameText  = view.findViewById(R.id.wall_item_name);
        scoreText = view.findViewById(R.id.wall_item_score);
    }


    /**
     * 显示和隐藏RecyclerView中的某个条目
     * @param visible 是否显示
     */
    public void setItemVisible(boolean visible) {
        // The cast expects the params RecyclerView gives an inflated item. Visible tiles wrap
        // their width and fill the row height.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (visible) {
            params.width = RecyclerView.LayoutParams.WRAP_CONTENT;
            params.height = RecyclerView.LayoutParams.MATCH_PARENT;
        } else {
            params.width = 0;
            params.height = 0;
        }
        itemView.setLayoutParams(params);

    }
}
