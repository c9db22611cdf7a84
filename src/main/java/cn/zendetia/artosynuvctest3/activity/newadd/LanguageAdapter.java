/*
 * List adapter for the language chooser. Each row shows the name from the languages array at its
 * position, with a checkbox ticked only on the row equal to ChangeLanguageActivity's
 * languageIndex.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.zendetia.artosynuvctest3.R;

final class LanguageAdapter extends ArrayAdapter<String> {
    final ChangeLanguageActivity activity;
    final String[] languages;

    LanguageAdapter(ChangeLanguageActivity activity, Context context, String[] items, String[] languages) {
        // The items array given to the superclass sets the row count, so languages must hold at
        // least as many entries as items.
        super(context, R.layout.adapter_language_select, items);
        this.activity = activity;
        this.languages = languages;
    }

    @NonNull
    @Override
    public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as is. Its text and checkbox are both set again below, so
        // nothing left from an earlier row shows.
        if (view == null) {
            view = View.inflate(this.activity, R.layout.adapter_language_select, null);
        }
        TextView textView = view.findViewById(R.id.tv_language_title_info);
        textView.setText(languages[position]);
        CheckBox cb = view.findViewById(R.id.cb_language);
        cb.setChecked(this.activity.languageIndex == position);
        return view;
    }
}
