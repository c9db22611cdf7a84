/*
 * Turns the shared face list into rows of R.layout.item_face, each held by a FaceViewHolder.
 * onCreateViewHolder inflates a row and passes this adapter to the holder, whose delete button
 * reaches the activity through it. onBindViewHolder fills in the thumbnail, the id and the name
 * text. In cloud mode the thumbnail comes from the face's imageUrl; otherwise it comes from a JPEG
 * in the picture directory named by the face id.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.facecache.FaceDataUtil;
import cn.zendetia.aruvclib.model.ARUserFace;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.Locale;

/**
 * Reads FaceDataUtil.cachedFaces directly, so count and items follow that list. Any change to it
 * needs a notifyDataSetChanged.
 */
public final class FaceListAdapter extends RecyclerView.Adapter {
        final FaceRegisterActivity activity;
        private final Context context;
        private final LayoutInflater inflater;

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            FaceViewHolder holder = (FaceViewHolder) viewHolder;
            ARUserFace face = FaceDataUtil.cachedFaces.get(position);
            // Rebinding is skipped when the holder already shows this face id. For example, a
            // holder showing id 5 that is bound again at a position holding id 5 keeps its image
            // and text, so a plain notifyDataSetChanged does not reload that thumbnail.
            if (holder.faceId != face.id) {
                holder.faceId = face.id;
                if (AppConfig.getInstance().cloudMode) {
                    // In cloud mode, an empty image URL clears the thumbnail the holder had.
                    if (!face.imageUrl.isEmpty()) {
                        Glide.with(activity).load(face.imageUrl).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.thumbnail);
                    } else {
                        Glide.clear(holder.thumbnail);
                    }
                } else {
                    // The local path is the picture directory plus the id plus .jpg, so id 42
                    // gives picDir followed by 42.jpg. Both Glide caches are bypassed, so a file
                    // rewritten at that path is read again instead of being served from cache.
                    Glide.with(activity).load(new File(AppConfig.getPicDir() + face.id + ".jpg")).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.thumbnail);
                }
                holder.idText.setText(String.format(Locale.getDefault(), "%d", face.id));
                // The row reads as name followed by gender and age in parentheses. The age and the
                // id above are formatted with the default locale.
                holder.nameText.setText(String.format(Locale.getDefault(), "%s (%s %d)", face.name, face.gender, face.age));
            }
        }

        public FaceListAdapter(FaceRegisterActivity faceRegisterActivity, Context context) {
            this.activity = faceRegisterActivity;
            this.context = context;
            // The inflater is built from the passed context. The activity is kept separately for
            // Glide requests and for the delete button's callbacks.
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getItemCount() {
            return FaceDataUtil.cachedFaces.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new FaceViewHolder(this, inflater.inflate(R.layout.item_face, viewGroup, false));
        }
    }
