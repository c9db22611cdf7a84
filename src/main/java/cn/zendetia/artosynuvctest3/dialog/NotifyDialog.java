/*
 * Dialog fragment that shows the notify layout and adds no behaviour of its own.
 */
package cn.zendetia.artosynuvctest3.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zendetia.artosynuvctest3.R;

public class NotifyDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because container is passed as the root, a non-null container gets the view attached and
        // is itself the returned view.
        return inflater.inflate(R.layout.dialog_notify,container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
