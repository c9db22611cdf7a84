/*
 * Handles the OK button of the name dialog from RegisterHandler. It names the pending face, stores
 * it with its feature through FaceDataUtil, saves the cropped bitmap under the returned id, and
 * appends the face to the shared cache. An empty name or an insert result of -1 ends the flow with
 * a toast, before any file is written or any cache entry is added.
 */
package cn.zendetia.artosynuvctest3.register;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.Toast;

import cn.zendetia.aruvclib.ARUtil;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.facecache.FaceDataUtil;

import java.io.File;

final class RegisterConfirmListener implements DialogInterface.OnClickListener {

    final RegisterHandler parent;
    final RegisterPayload request;
    final EditText input;
    final Context context;
    final Bitmap bitmap;

    RegisterConfirmListener(RegisterHandler handler, RegisterPayload request, EditText input, Context context, Bitmap bitmap) {
        parent = handler;
        this.request = request;
        this.input = input;
        this.context = context;
        this.bitmap = bitmap;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        request.face.name = input.getText().toString();
        if(!request.face.name.isEmpty()) {
            request.face.bUpdate = true;
            // The returned id becomes both the face's id and the picture file name, and -1 is
            // treated as a database failure.
            long id = FaceDataUtil.getInstance().insertFace(request.face, request.feature);
            if(id == -1) {
                Toast.makeText(context, "人脸注册失败:数据库错误", Toast.LENGTH_SHORT).show();
                return;
            }
            request.face.id = id;
            // The id is appended straight onto getPicDir() with no separator added, so id 42
            // yields that directory string followed by "42.jpg".
            File file = new File(AppConfig.getPicDir()+id+".jpg");
            ARUtil.SaveBitmap(bitmap, file);

            Toast.makeText(context, String.format("人脸注册成功:%s", request.face.name), Toast.LENGTH_SHORT).show();
            // Appends under the list's own monitor, so code that also locks cachedFaces sees a
            // consistent list.
            synchronized(FaceDataUtil.cachedFaces) {
                FaceDataUtil.cachedFaces.add(request.face);
            }
            // The optional callback on the helper runs only after a successful insert, file save
            // and cache update.
            if (parent.manager.registeredListener != null) {
                parent.manager.registeredListener.run();
            }
               // Recycled last, once the picture file has been written from it.
               bitmap.recycle();
        } else {
            Toast.makeText(context, "姓名为空", Toast.LENGTH_SHORT).show();
        }
    }
}
