/*
 * Dialog button listener that only shows a short toast saying registration was cancelled. Its
 * onClick reads just the context, and the stored helper is kept but not used there.
 */
package cn.zendetia.artosynuvctest3.register;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

final class FaceCancelListener implements DialogInterface.OnClickListener {
    final RegisterHelper manager;
    final Context context;

    FaceCancelListener(RegisterHelper manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Toast.makeText(context, "取消注册", Toast.LENGTH_SHORT).show();
    }
}
