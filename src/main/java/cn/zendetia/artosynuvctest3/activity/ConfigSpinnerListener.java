package cn.zendetia.artosynuvctest3.activity;

import android.view.View;
import android.widget.AdapterView;

import cn.zendetia.artosynuvctest3.config.AppConfig;

final class ConfigSpinnerListener implements AdapterView.OnItemSelectedListener {
        final ConfigActivity activity;

        ConfigSpinnerListener(ConfigActivity configActivity) {
            this.activity = configActivity;
        }

        @Override
        public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Reselecting the current item does nothing. On a change, the position itself is
            // stored as faceAlgVersion, so spinner order must match the version numbers.
            // Restrictions and the default threshold are refreshed after storing.
            if (position != this.activity.selectedModeIndex) {
                this.activity.selectedModeIndex = position;
                AppConfig.getInstance().faceAlgVersion = position;
                this.activity.applyModeRestrictions();
                ConfigActivity.resetThresholdForMode(this.activity);
            }
        }

        @Override
        public final void onNothingSelected(AdapterView<?> adapterView) {}
    }
