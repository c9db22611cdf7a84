/*
 * Holds one face row's views and the id of the face the row currently shows. The adapter sets
 * faceId while binding and compares against it to skip reloading. The delete listener reads faceId
 * at click time, so a recycled holder deletes the face it shows now.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendetia.artosynuvctest3.R;

final class FaceViewHolder extends RecyclerView.ViewHolder {
        final FaceListAdapter adapter;
        /**
         * Starts at -1, so the first bind always loads the row unless a face's id is itself -1.
         */
        long faceId = -1;
        ImageButton deleteButton;
        TextView idText;
        TextView nameText;
        ImageView thumbnail;

        FaceViewHolder(FaceListAdapter faceListAdapter, View view) {
            super(view);
            adapter = faceListAdapter;
            thumbnail = view.findViewById(R.id.thumbnail);
            idText = view.findViewById(R.id.idText);
            nameText = view.findViewById(R.id.nameText);
            deleteButton = view.findViewById(R.id.deleteButton);
            deleteButton.setOnClickListener(new FaceDeleteClickListener(this, faceListAdapter));
        }
    }
