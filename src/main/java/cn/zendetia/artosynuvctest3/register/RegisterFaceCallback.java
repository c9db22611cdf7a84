/*
 * Turns a face detection JSON reply from the HID device into a face registration. The reply passes
 * through a chain of checks, and any failure reports a message and returns. The checks are: config
 * replies, call type, at least one detection, largest face, minimum size, confidence for algorithm
 * version 1, and feature length. Modes 0 and 1 send failures to helper.handler as message 0 and,
 * on success, send a RegisterPayload as message 1. Mode 2 registers directly, sets
 * helper.resultMessage and then notifies helper.lock to wake the waiting thread.
 */
package cn.zendetia.artosynuvctest3.register;

import android.graphics.Bitmap;
import android.graphics.Rect;

import cn.zendetia.aruvclib.ARHidTransfer;
import cn.zendetia.aruvclib.ARUtil;
import cn.zendetia.aruvclib.model.ARUserFace;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.facecache.FaceDataUtil;
import cn.zendetia.artosynuvctest3.model.Attribute;
import cn.zendetia.artosynuvctest3.model.Detection;
import cn.zendetia.artosynuvctest3.model.DetectionResult;
import com.test.log.FileLogger;

import java.io.File;

final class RegisterFaceCallback implements ARHidTransfer.FaceDetectCallback {
    // 外部类
    final RegisterHelper helper;

    RegisterFaceCallback(RegisterHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onDetectFace(String faceDetectJson) {
        // The reply must be at least six characters long, since substring(0, 6) throws otherwise.
        String prefix = faceDetectJson.substring(0, 6);
        if (prefix.contains("config")) {
            // A config reply without "error" returns silently, so it does not wake a mode 2
            // waiter.
            if (faceDetectJson.contains("error")) {
                // Any mode other than 0, 1 or 2 reports nothing on failure.
                if (helper.mode == 0 || helper.mode == 1) {
                    helper.handler.obtainMessage(0, "人脸检测命令执行失败").sendToTarget();
                } else if (helper.mode == 2) {
                    helper.resultMessage = "人脸检测命令执行失败";
                    synchronized (helper.lock) {
                        helper.lock.notify();
                    }
                }
            }
            return;
        }
        Attribute attribute = helper.parser.fromJson(faceDetectJson, Attribute.class);
        // Type 0 is the only accepted reply type. Its value is turned back into a string with
        // toString and parsed a second time as a DetectionResult.
        if (attribute.type != 0) {
            if (helper.mode == 0 || helper.mode == 1) {
                helper.handler.obtainMessage(0, "人脸检测调用失败").sendToTarget();
            } else if (helper.mode == 2) {
                helper.resultMessage = "人脸检测调用失败";
                synchronized (helper.lock) {
                    helper.lock.notify();
                }
            }
            return;
        }
        DetectionResult detectionResult = helper.parser.fromJson(attribute.value.toString(), DetectionResult.class);
        if (detectionResult.detections == null || detectionResult.detections.size() == 0) {
            if (helper.mode == 0 || helper.mode == 1) {
                helper.handler.obtainMessage(0, "未检测到人脸").sendToTarget();
            } else if (helper.mode == 2) {
                helper.resultMessage = "未检测到人脸";
                synchronized (helper.lock) {
                    helper.lock.notify();
                }
            }
            return;
        }
        FileLogger.logDebug("RegisterHelper", "onDetectFace: face count=" + detectionResult.detections.size());
        // Keeps the detection with the largest width minus y, where y is the left edge and width
        // the right edge, as the Rect below shows. Ties keep the earlier entry. For example, spans
        // 10..210 (200) and 0..150 (150) keep the first.
        Detection detection = detectionResult.detections.get(0);
        for (Detection d : detectionResult.detections) {
            if (d.width - d.y > detection.width - detection.y) {
                detection = d;
            }
        }
        // 人脸尺寸检查
        int width = detection.width - detection.y;
        // Height is count (bottom) minus height (top). For example, y=50, width=180, height=40,
        // count=160 gives 130x120, which passes, while a side of 90 fails.
        int height = detection.count - detection.height;
        if (width < 100 || height < 100) {
            String size = width + "x" + height;
            if (helper.mode == 0 || helper.mode == 1) {
                helper.handler.obtainMessage(0, "人脸尺寸太小 " + size).sendToTarget();
            } else if (helper.mode == 2) {
                helper.resultMessage = "人脸尺寸太小 " + size;
                synchronized (helper.lock) {
                    helper.lock.notify();
                }
            }
            return;
        }

        // 人脸质量check
        if (AppConfig.getInstance().faceAlgVersion == 1
                && detection.confidence < 0.8) {
            if (helper.mode == 0 || helper.mode == 1) {
                helper.handler.obtainMessage(0, "人脸质量太差 " + detection.confidence).sendToTarget();
            } else if (helper.mode == 2) {
                helper.resultMessage = "人脸质量太差 " + detection.confidence;
                synchronized (helper.lock) {
                    helper.lock.notify();
                }
            }
            return;
        }
        // 特征长度check
        if (detection.values.size() != AppConfig.getInstance().getFeatureSize()) {
            if (helper.mode == 0 || helper.mode == 1) {
                helper.handler.obtainMessage(0, "特征长度错误").sendToTarget();
            } else if (helper.mode == 2) {
                helper.resultMessage = "特征长度错误";
                synchronized (helper.lock) {
                    helper.lock.notify();
                }
            }
            return;
        }
        // 待注册人脸
        ARUserFace face = new ARUserFace();
        float[] feature = new float[AppConfig.getInstance().getFeatureSize()];
        for (int i = 0; i < AppConfig.getInstance().getFeatureSize(); i++) {
            feature[i] = detection.values.get(i).floatValue();
        }
        // An x of 0 maps to "F" and any other value to "M". The index field is stored as the age.
        face.gender = detection.x == 0 ? "F" : "M";
        face.age = detection.index;
        Rect faceRect=new Rect(detection.y, detection.height, detection.width, detection.count);
        // Modes 0 and 1 need the captured source bitmap and a pending face id. If either is null,
        // the reply is dropped without any message.
        if (helper.mode == 0 || helper.mode == 1) {
            // 弹窗对话输入姓名，可取消保存
            if (helper.sourceBitmap == null || helper.pendingFaceId == null) {
                return;
            }

            RegisterPayload payload = new RegisterPayload(helper);
            payload.face = face;
            payload.bitmap = helper.sourceBitmap;
            payload.rect = faceRect;
            payload.feature = feature;
            // Message 1 carries the payload to the handler, which handles the rest of the
            // interactive registration.
            helper.handler.obtainMessage(1, payload).sendToTarget();
        } else if (helper.mode == 2) {
            // 直接注册
            ARUserFace existed = RegisterHelper.findSimilarFace(feature);
            if (existed != null) {
                helper.resultMessage = "该用户(" + existed.name + " " + existed.id + ")已注册,相似度为" + existed.iSimilarity + "%";
                synchronized (helper.lock) {
                    helper.lock.notify();
                }
                return;
            }
            Bitmap faceBitmap = null;
            FileLogger.logDebug("RegisterHelper", "onDetectFace: " + helper.sourceBitmap.getWidth() + " " + helper.sourceBitmap.getHeight() + " " + faceRect.toString());
            // Right and bottom are clamped to the bitmap size, for example a right edge of 700 on
            // a 640-wide bitmap becomes 640. Left and top are not clamped, so a bad origin throws
            // in createBitmap and ends in the catch.
            faceRect.right = faceRect.right > helper.sourceBitmap.getWidth() ? helper.sourceBitmap.getWidth() : faceRect.right;
            faceRect.bottom = faceRect.bottom > helper.sourceBitmap.getHeight() ? helper.sourceBitmap.getHeight() : faceRect.bottom;
            try {

                faceBitmap = Bitmap.createBitmap(helper.sourceBitmap, faceRect.left, faceRect.top, faceRect.width(), faceRect.height(), null, false);
            } catch (Exception e) {
                helper.resultMessage = "人脸异常 image:" + helper.sourceBitmap.getWidth() + "x" + helper.sourceBitmap.getHeight() + " face:" + faceRect.toString();
                synchronized (helper.lock) {
                    helper.lock.notify();
                }
                return;
            }
            // The name is checked only after the crop, so an empty name still costs a crop but
            // saves nothing.
            face.name = helper.faceName;
            if (face.name.isEmpty()) {
                helper.resultMessage = "没有姓名";
                synchronized (helper.lock) {
                    helper.lock.notify();
                }
                return;
            } else {
                face.bUpdate = true;
                // An id of -1 means the insert failed. Any other id names the saved crop file
                // <id>.jpg.
                long id = FaceDataUtil.getInstance().insertFace(face, feature);
                if (id == -1) {
                    helper.resultMessage = "数据库操作失败";
                    synchronized (helper.lock) {
                        helper.lock.notify();
                    }
                } else {
                    face.id = id;
                    // save face image
                    File pic = new File(AppConfig.getPicDir() + id + ".jpg");
                    ARUtil.SaveBitmap(faceBitmap, pic);
                    synchronized (FaceDataUtil.cachedFaces) {
                        FaceDataUtil.cachedFaces.add(face);
                    }
                    // "ok" is the success value the woken thread reads from resultMessage.
                    helper.resultMessage = "ok";
                    synchronized (helper.lock) {
                        helper.lock.notify();
                    }
                }

            }

        }
    }
}
