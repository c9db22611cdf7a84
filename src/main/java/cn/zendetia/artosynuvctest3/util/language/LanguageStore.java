/*
 * Stores and reads the UI language code under the key language in the default shared preferences,
 * returning en when nothing has been stored.
 */
package cn.zendetia.artosynuvctest3.util.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class LanguageStore {
    public static void setLanguage(Context context, String language)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("language", language);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public static String getLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("language", "en");
    }
}
