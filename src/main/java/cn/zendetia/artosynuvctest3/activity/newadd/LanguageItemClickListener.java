/*
 * Records the clicked row as the chosen language and redraws the list, so only that row's checkbox
 * stays ticked.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import cn.zendetia.artosynuvctest3.R;

final class LanguageItemClickListener implements AdapterView.OnItemClickListener {
    final ChangeLanguageActivity activity;

    LanguageItemClickListener(ChangeLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox cb = view.findViewById(R.id.cb_language);
        // This direct toggle is overwritten by the redraw, where getView ticks exactly the row
        // equal to languageIndex.
        cb.setChecked(!cb.isChecked());
        this.activity.languageIndex = position;
        this.activity.languageAdapter.notifyDataSetChanged();
    }
}
