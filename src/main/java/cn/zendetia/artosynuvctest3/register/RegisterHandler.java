/*
 * Runs on the given Looper and switches on message.what. A value of 0 shows obj as toast text, and
 * 1 carries a RegisterPayload to register. For a payload, findSimilarFace is checked first: a
 * match only reports the existing user and the similarity. Otherwise the face region is cropped
 * and shown beside a name field in a modal dialog, and RegisterConfirmListener or
 * RegisterCancelListener takes over. Every view and toast is built from the helper's weak context
 * reference.
 */
package cn.zendetia.artosynuvctest3.register;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.zendetia.aruvclib.ARUtil;
import cn.zendetia.aruvclib.model.ARUserFace;

final class RegisterHandler extends Handler {

    final RegisterHelper manager;

    RegisterHandler(RegisterHelper manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message message) {
        // With no context reference nothing can be shown, so the message is dropped.
        if(manager.contextRef == null)
            return;
        switch(message.what) {
            case 0:
                Toast.makeText(manager.contextRef.get(), (String)message.obj, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                RegisterPayload request = (RegisterPayload)message.obj;
                // A non-null result means the feature already matches a registered face, so
                // registration is refused.
                ARUserFace face = RegisterHelper.findSimilarFace(request.feature);
                if(face != null) {
                    Toast.makeText(manager.contextRef.get(), "该用户(" + face.name + " " + face.id + ")已注册,相似度为" + face.iSimilarity + "%", Toast.LENGTH_SHORT).show();
                }else {
                    // Crops the face rectangle out of the frame. The rect must lie inside the
                    // bitmap, so right and bottom are clamped to its size as in mode 2.
                    request.rect.right = Math.min(request.rect.right, request.bitmap.getWidth());
                    request.rect.bottom = Math.min(request.rect.bottom, request.bitmap.getHeight());
                    // On a 640x480 frame with rect (40,30)-(700,230), right clamps to 640, so a
                    // 600x200 region starting at (40,30) is cut out.
                    Bitmap userBitmap = Bitmap.createBitmap(request.bitmap, request.rect.left, request.rect.top, request.rect.width(), request.rect.height(), null, false);
                    LinearLayout linearLayout = new LinearLayout(manager.contextRef.get());
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    final EditText input = new EditText(manager.contextRef.get());
                    ImageView imageView = new ImageView(manager.contextRef.get());
                    // Fixed 180x180 pixel preview with zero weight, so it does not stretch within
                    // the horizontal row.
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(180, 180);
                    imageParams.weight = 0;
                    imageParams.gravity = Gravity.CENTER_VERTICAL;
                    imageParams.setMargins(10, 10, 10, 0);
                    imageView.setImageBitmap(userBitmap);
                    LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    editParams.gravity = Gravity.CENTER_VERTICAL;
                    linearLayout.addView(imageView, imageParams);
                    linearLayout.addView(input, editParams);
                    // The same context goes to both listeners for their toasts.
                    final Context context = manager.contextRef.get();
                    // setCancelable(false) stops back presses and outside taps from dismissing the
                    // dialog, so it ends through one of its two buttons.
                    new AlertDialog.Builder(manager.contextRef.get()).setTitle("输入姓名:").setIcon(android.R.drawable.ic_dialog_info).setView(linearLayout)
                            .setPositiveButton("OK", new RegisterConfirmListener(this, request, input, context, userBitmap))
                            .setNegativeButton("Cancle", new RegisterCancelListener(this, context))
                            .setCancelable(false).show();
                    // The source frame is released after cropping, while the crop stays with the
                    // dialog and the confirm listener.
                    ARUtil.safeReleaseBitmap(request.bitmap);
                }
            default:
                break;
        }
    }
}
