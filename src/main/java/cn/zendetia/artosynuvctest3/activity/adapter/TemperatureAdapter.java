/*
 * Lists temperature records as rows showing a face image, the temperature and the creation time,
 * each on a red or green background set by its abnormal flag. setItems replaces the whole list and
 * redraws every row. Images load through Glide with no disk or memory caching, so each bind
 * fetches the image again.
 */
package cn.zendetia.artosynuvctest3.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.camerainfo.FaceInfo;
import cn.zendetia.artosynuvctest3.util.DisplayUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class TemperatureAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private WeakReference<Context> contextRef;
    private int lastIndex = -1;
    private Context context;
    /**
     * Starts empty, so getItemCount is 0 before setItems. setItems stores the given list itself,
     * so later changes to it show up once the adapter is notified.
     */
    private List<FaceInfo> items = new ArrayList<>();

    public void setItems(List<FaceInfo> data) {
        items = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TemperatureViewHolder(this,inflater.inflate(R.layout.record_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TemperatureViewHolder temperatureViewHolder = (TemperatureViewHolder) holder;
        FaceInfo faceInfo = items.get(position);
        String imagePath = faceInfo.getImagePathFace();
        String isAbnormal = faceInfo.getAbnormal();
        String temperature = "";
        if(faceInfo.getTemperature() != null ){
            // A value that already carries ℃ or ℉ is kept as it is, and a bare number gets ℃
            // added: "36.5" becomes "36.5℃". A null temperature leaves the text empty.
            boolean hasUnit = faceInfo.getTemperature().contains("℃")||faceInfo.getTemperature().contains("℉");
            if(!hasUnit){
                temperature = String.format("%s℃",faceInfo.getTemperature());
            }else{
                temperature = faceInfo.getTemperature();
            }
                
        }
        Glide.with(contextRef.get())
                .load(imagePath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(temperatureViewHolder.image);
        temperatureViewHolder.temperatureText.setText(temperature);
        temperatureViewHolder.nameText.setText(faceInfo.getCreateTime());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(temperatureViewHolder.image.getLayoutParams());
        // Seven images fit across the width after 190dp. Example: 1280px where dp2px gives 190
        // yields (1280-190)/7 = 155px of height, and the width is kept from the existing params.
        layoutParams.height = (DisplayUtil.getScreenWidth((Activity) context) - (DisplayUtil.dp2px(context, 190))) / 7;
        temperatureViewHolder.image.setLayoutParams(layoutParams);

        // Only the string "1" marks a record abnormal; null or any other value gets the green
        // background.
        if("1".equals(isAbnormal)){
            temperatureViewHolder.background.setBackgroundColor(Color.parseColor("#FF4444"));
        }else{
            temperatureViewHolder.background.setBackgroundColor(Color.parseColor("#44dd55"));
        }
    }


    public TemperatureAdapter(Context context){
        this.contextRef = new WeakReference<>(context);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }
}
