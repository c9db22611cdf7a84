/*
 * Negative-button listener for the name dialog built by RegisterHandler. Pressing it only shows a
 * toast saying registration was cancelled, so no face is stored.
 */
package cn.zendetia.artosynuvctest3.register;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

final class RegisterCancelListener implements DialogInterface.OnClickListener {

    final RegisterHandler parent;
    final Context context;

    RegisterCancelListener(RegisterHandler handler, Context context) {
        parent = handler;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Toast.makeText(context, "取消注册", Toast.LENGTH_SHORT).show();
    }
}
