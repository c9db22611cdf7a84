/*
 * Caches the image, temperature, name and background views of one record_item row, so
 * TemperatureAdapter can fill them on bind without searching the view tree again. The background
 * layout is the part that is recolored by the abnormal flag.
 */
package cn.zendetia.artosynuvctest3.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendetia.artosynuvctest3.R;

final class TemperatureViewHolder extends RecyclerView.ViewHolder {

    final  TemperatureAdapter   adapter;

    long itemId = -1;
    ImageView image ;
    TextView temperatureText;
    TextView nameText;
    LinearLayout background;

    TemperatureViewHolder(TemperatureAdapter adapter,View view) {
        super(view);
        this.adapter=adapter;
        image = view.findViewById(R.id.record_item_image);
        temperatureText  = view.findViewById(R.id.record_item_temperature);
        nameText = view.findViewById(R.id.record_item_name);
        background = view.findViewById(R.id.record_item_background);
    }
}
