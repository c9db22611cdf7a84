/*
 * Lets the user pick the app language from a list of two names and apply it with OK. OK saves the
 * code at languageIndex into LanguageStore, starts SplashActivity in a fresh task and then ends
 * the process, so the next BaseActivity.onCreate applies the stored locale anew.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.activity.base.BaseActivity;
import cn.zendetia.artosynuvctest3.util.language.LanguageStore;

public class ChangeLanguageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Order must match languageNames in onCreate and the index BaseActivity assigns: 0 is "zh_CN"
     * and 1 is "en".
     */
    private String[] languageCodes = {"zh_CN", "en"};
    ArrayAdapter<String> languageAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);
        String[] languageNames = new String[]{getString(R.string.language_china), getString(R.string.language_en)};
        TextView back = findViewById(R.id.back_textview);
        TextView ok = findViewById(R.id.ok_textview);
        back.setOnClickListener(this);
        ok.setOnClickListener(this);
        ListView listView = findViewById(R.id.listView);

         languageAdapter = new LanguageAdapter(this, this, languageNames,languageNames);

        listView.setAdapter(languageAdapter);
        listView.setOnItemClickListener(new LanguageItemClickListener(this));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_textview:
               onBackPressed();
                break;
            case R.id.ok_textview:
                // With no change, languageIndex still holds the value BaseActivity derived at
                // creation, so OK saves the current language again.
                LanguageStore.setLanguage(this, languageCodes[languageIndex]);
                Intent intent = new Intent(this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_stay, R.anim.activity_finish);

                finish();

                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                break;
            default:
                break;
        }
    }
}
