/*
 * Finishes an interactive face registration when the name dialog is confirmed. It stores the typed
 * name, inserts the face and its feature into the face store, saves the captured bitmap as
 * <id>.jpg in the picture directory, and adds the face to the shared cache. An empty name or an
 * insert id of -1 stops with a toast and saves nothing. The bitmap is recycled only on success.
 */
package cn.zendetia.artosynuvctest3.register;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.Toast;

import cn.zendetia.aruvclib.ARUtil;
import cn.zendetia.aruvclib.model.ARFaceResult;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.facecache.FaceDataUtil;

import java.io.File;

final class NameConfirmListener implements DialogInterface.OnClickListener {
    // 外部类
    final RegisterHelper helper;
    final ARFaceResult faceResult;
    final EditText nameInput;
    final Context context;
    final Bitmap bitmap;

    NameConfirmListener(RegisterHelper helper, ARFaceResult faceResult, EditText nameInput, Context context, Bitmap bitmap) {
        this.helper = helper;
        this.faceResult = faceResult;
        this.nameInput = nameInput;
        this.context = context;
        this.bitmap = bitmap;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The name is written into the face before the empty check, so an empty name stays on the
        // face even when it is rejected.
        faceResult.userFace.name = this.nameInput.getText().toString();
        if (faceResult.userFace.name.isEmpty()) {
            Toast.makeText(context, "姓名为空", Toast.LENGTH_SHORT).show();
            return;
        } else {
            faceResult.userFace.bUpdate = true;
            long id = FaceDataUtil.getInstance().insertFace(faceResult.userFace, faceResult.feature);
            if (id == -1) {
                Toast.makeText(context, "人脸注册失败:数据库错误", Toast.LENGTH_SHORT).show();
                return;
            } else {
                faceResult.userFace.id = id;
                File pic = new File(AppConfig.getPicDir() + id + ".jpg");
                ARUtil.SaveBitmap(this.bitmap, pic);
                Toast.makeText(context, String.format("人脸注册成功:%s", faceResult.userFace.name), Toast.LENGTH_SHORT).show();
                // Locks on the cache list itself, as the direct registration path does when it
                // adds a face.
                synchronized (FaceDataUtil.cachedFaces) {
                    FaceDataUtil.cachedFaces.add(faceResult.userFace);
                }
                bitmap.recycle();
            }
        }
    }
}
