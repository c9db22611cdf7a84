/*
 * Each time the field's text changes, afterTextChanged saves the text as an integer under
 * "key_sjjg". The other two callbacks do nothing.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import cn.zendetia.artosynuvctest3.util.SharedPrefs;

final class SjjgTextWatcher implements TextWatcher {
    final SettingActivity activity;

    SjjgTextWatcher(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        try {
            // "5" stores 5 and "-2" stores -2. Text that is not an int, such as "x" or
            // "9999999999", throws NumberFormatException, which is caught, so the saved value
            // stays as it was.
            if (s != null && !TextUtils.isEmpty(s.toString())) {
                SharedPrefs.getInstance(this.activity).putInt("key_sjjg", Integer.parseInt(s.toString()));
            } else {
                // empty input falls back to 1
                SharedPrefs.getInstance(this.activity).putInt("key_sjjg", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
