/*
 * Shows the faces held in the static RecFaceCache.userFaces list as square tiles, followed by one
 * button tile that opens the camera history screen. The item count and the bound face are read
 * from that shared list at call time, so whoever changes it must notify this adapter before the
 * next layout. onBindViewHolder fills each face tile from a cached bitmap or from imageUrl through
 * Glide. It then looks up the face's temperature in CameraDataManager to color the text and to
 * decide whether the tile is shown or collapsed to zero size.
 */
package cn.zendetia.artosynuvctest3.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.camerainfo.CameraDataManager;
import cn.zendetia.artosynuvctest3.camerainfo.ThermalData;
import cn.zendetia.artosynuvctest3.facecache.RecFaceCache;
import cn.zendetia.artosynuvctest3.util.DisplayUtil;
import cn.zendetia.aruvclib.model.ARUserFace;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.lang.ref.WeakReference;

public final class FaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_FOOTER = 2;

    private final LayoutInflater inflater;
    /**
     * Glide is given the weakly held context. The strong context field is cast to Activity to read
     * the screen width, and HistoryClickListener uses it to start the history activity.
     */
    private WeakReference<Context> contextRef;

    Context context;
    private int selectedPosition = -1;
    /**
     * With these values (no header, one footer) the list is all faces followed by one button.
     */
    private int headerCount = 0;
    private int footerCount = 1;
    public FaceAdapter(Context context){
        this.contextRef = new WeakReference<>(context);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(this, inflater.inflate(R.layout.wall_item, parent, false));
        }else if(viewType == TYPE_FOOTER){ //看底部
            return new ButtonViewHolder(this, inflater.inflate(R.layout.button_item, parent, false));
        }
        return new FaceViewHolder(this,inflater.inflate(R.layout.wall_item, parent, false));
    }
    @Override
    public int getItemViewType(int position) {
        // Example: 3 faces, no header and one footer give positions 0 to 2 as TYPE_NORMAL and
        // position 3 as TYPE_FOOTER, matching a getItemCount of 4.
        int size = countFaces();
        if(headerCount == 0) {
            if(footerCount == 0) {
                return TYPE_NORMAL;
            }else{
                if (position >= (headerCount+size)) return  TYPE_FOOTER;
                else return TYPE_NORMAL;
            }
        }
        if (position < headerCount) return TYPE_HEADER;
        else if((footerCount == 0)||(position < (headerCount+size)))return TYPE_NORMAL;
        else if(position >= (headerCount+size)) return TYPE_FOOTER;
        else return TYPE_FOOTER;

    }

    private static int countFaces() {
        return RecFaceCache.userFaces.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof HeaderViewHolder){

        }else if(holder instanceof FaceViewHolder){
            int size = countFaces();

            // The position indexes userFaces directly, which lines up while headerCount is 0. The
            // guard returns if the list has shrunk below this position since the count was taken.
            if(position >=size){
                return;
            }
            FaceViewHolder faceHolder = (FaceViewHolder) holder;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(faceHolder.faceImage.getLayoutParams());
            // Thirteen tiles share the screen width after an 81dp margin and a width*8/480 gap.
            // Example: a 480px screen where dp2px gives 81 yields (480-81-8)/13 = 30px, and the
            // height copies it to make a square.
            layoutParams.width=(DisplayUtil.getScreenWidth((Activity)context)-DisplayUtil.dp2px(context,81)-(DisplayUtil.getScreenWidth((Activity)context)*8/480))/13;
            layoutParams.height=layoutParams.width;
            faceHolder.faceImage.setLayoutParams(layoutParams);
            ARUserFace face = RecFaceCache.userFaces.get(position);
            // In cloud mode the image always comes from imageUrl. Otherwise a cached bitmap is
            // used first and the URL only as a fallback; with neither, the view is cleared.
            if(AppConfig.getInstance().cloudMode){
                if(!face.imageUrl.isEmpty()){
                    Glide.with(contextRef.get())
                            .load(face.imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(false)
                            .into(faceHolder.faceImage);
                }else{
                    Glide.clear(faceHolder.faceImage);
                }
            }else{
                final Bitmap bmp = RecFaceCache.getUserFaceBitmap(face);
                if(bmp != null){
                    faceHolder.faceImage.setImageBitmap(bmp);

                }else{
                    if(!face.imageUrl.isEmpty()){
                        Glide.with(contextRef.get())
                                .load(face.imageUrl)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(false)
                                .into(faceHolder.faceImage);
                    }else{
                        Glide.clear(faceHolder.faceImage);
                        faceHolder.faceImage.setImageDrawable(null);
                    }
                }
            }
            faceHolder.nameText.setText(face.name);
            // The id is narrowed to int for the lookup. Flag 1 colors the text red and any other
            // value green, and the text is replaced only when the new string is non-empty.
            ThermalData temp = CameraDataManager.getInstance().getTemperature((int) face.id);
            if(temp != null) {
                String tempString = temp.getMaxTempText();
                if(temp.getFlags() == 1){
                    faceHolder.scoreText.setTextColor(Color.RED);
                }else{
                    faceHolder.scoreText.setTextColor(Color.parseColor("#219A3A"));
                }
                if (!TextUtils.isEmpty(tempString)) {
                    faceHolder.scoreText.setText(tempString);
                }
            }
            faceHolder.faceId = face.id;
            // A tile stays visible only for a reading above 35.0. With no reading or a lower one
            // the tile is collapsed, yet it still counts in getItemCount.
            if(temp!=null&&temp.getMaxTempCelsius()>35.0) {
                faceHolder.setItemVisible(true);
            }else{
                faceHolder.setItemVisible(false);
            }
        }else if(holder instanceof ButtonViewHolder){
            ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonViewHolder.button.getLayoutParams());

            // The button gets the same square size as the face tiles so the row stays even.
            layoutParams.width=(DisplayUtil.getScreenWidth((Activity)context)-DisplayUtil.dp2px(context,81)-(DisplayUtil.getScreenWidth((Activity)context)*8/480))/13;
            layoutParams.height=(DisplayUtil.getScreenWidth((Activity)context)-DisplayUtil.dp2px(context,81)-(DisplayUtil.getScreenWidth((Activity)context)*8/480))/13;

            buttonViewHolder.button.setLayoutParams(layoutParams);
            // A new listener is attached on each bind; it starts the history screen from this
            // adapter's context.
            buttonViewHolder.button.setOnClickListener(new HistoryClickListener(this));
        }

    }

    @Override
    public int getItemCount() {
        return this.headerCount + RecFaceCache.userFaces.size()+footerCount;
    }
}
