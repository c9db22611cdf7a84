/*
 * Draws face overlays, meaning temperature labels and box outlines, onto a view canvas or a
 * captured bitmap. Both entry points walk the detected boxes and compute a target rectangle in the
 * surface's pixels. Each rectangle goes to drawBox, which looks up the face's thermal reading to
 * pick the label and outline colours. Every method shares one static Paint, so each step sets the
 * stroke, colour and style it needs just before drawing. scaleRect and clipRect map rectangles
 * between frame sizes.
 */
package cn.zendetia.artosynuvctest3.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.Log;

import cn.zendetia.artosynuvctest3.activity.base.ExApplication;
import cn.zendetia.artosynuvctest3.camerainfo.CameraDataManager;
import cn.zendetia.artosynuvctest3.camerainfo.TempRegion;
import cn.zendetia.artosynuvctest3.camerainfo.ThermalData;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.aruvclib.ARCommon;

import com.test.log.FileLogger;

public class OverlayDrawer {
    private static final String TAG = "OverlayDrawer";
    private static Paint paint;
    private static TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    /**
     * 28 is the label text size. strokeWidth / 4 is integer division and yields 1, which is used
     * for outlines.
     */
    private static int textSize = 7 * 4;
    private static int strokeWidth = 4;

    public static void drawTempPoint(ARCommon.CustomPointData  pointData,Canvas canvas){
        FileLogger.logDebug(TAG,"drawTempWithPoint: -------->");
        if (pointData == null) {
            return;
        }
        try {
            if (paint == null) {
                paint = new Paint();
            }
            paint.setAntiAlias(true);
            paint.setColor(Color.BLUE);
            paint.setStyle(Paint.Style.FILL);
            // A fixed 56 by 22 label is anchored with its top-left corner at the point.
            RectF rectF = new RectF(pointData.point.x,pointData.point.y, pointData.point.x + 56, pointData.point.y + 22);
            canvas.drawRoundRect(rectF,5,5,paint);
            paint.setStrokeWidth(strokeWidth / 4);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            // The text size is not set here, so it is whatever the shared Paint last held.
            canvas.drawText(pointData.temperature,rectF.left+6,rectF.top+14,paint);
        }catch (Exception e) {
            e.printStackTrace();
            FileLogger.logErrorIfNotEmpty("OverlayDraw","draw custom data exception\n" + e.getMessage());
        }
    }

    public static void drawCustomOnCanvas( ARCommon.CustomData data,Canvas canvas) {
        if (data ==  null || data.boxFeatureDataList.isEmpty()) {
            return;
        }
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        try {
            if (paint == null) {
                paint = new Paint();
                //抗锯齿
                paint.setAntiAlias(true);
            }
            for (ARCommon.BoxFeatureData box : data.boxFeatureDataList) {
                if (box ==null) {
                    continue;
                }
                // reset clears settings left by earlier draws, including drawTempPoint, before the
                // text size is set again.
                paint.reset();
                paint.setTextSize(textSize);
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                float fontHeight = fontMetrics.bottom - fontMetrics.top;
                //红外区域坐标基于 256X192
                int srcWidth = 256;
                int srcHeight = 192;
                ThermalData thermalData = CameraDataManager.getInstance()
                        .getTemperature(box.face_id);

                // Faces with no thermal reading or no region are skipped, so they get no outline
                // on this path.
                if (thermalData ==null || thermalData.getInfraredRegion() == null) {
                    FileLogger.logErrorIfNotEmpty(TAG,"--------drawCustomData------------ir----is null");
                    continue;
                }

                TempRegion region = thermalData.getInfraredRegion();
                Rect irRect;
                // The drawn rectangle is the face's infrared region; boxRect is only logged.
                // Region coordinates are in a 256 by 192 frame, so on a 1024 by 768 canvas x0 = 64
                // maps to 64*1024/256 = 256. Multiplying before dividing keeps integer precision.
                if (srcWidth == canvasWidth && srcHeight == canvasHeight){
                    irRect = new Rect(region.getX0(), region.getY0(), region.getX1(), region.getY1());
                }else {
                    irRect = new Rect();
                    irRect.left = region.getX0() * canvasWidth / srcWidth;
                    irRect.right = region.getX1() * canvasWidth / srcWidth;
                    irRect.top = region.getY0() * canvasHeight / srcHeight;
                    irRect.bottom = region.getY1() * canvasHeight / srcHeight;
                }
                FileLogger.logDebug("drawOverlay---->2",box.boxRect.left + " t:" + box.boxRect.top +
                        " r:" + box.boxRect.right + " b:" + box.boxRect.bottom +
                        " w:" + data.width + " h:" + data.height + " vw:" + canvasWidth + " vh" + canvasHeight);
                drawBox(canvas,irRect,box);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.logErrorIfNotEmpty("OverlayDraw","draw custom data exception\n" + e.getMessage());
        }
    }

    public static void drawCustomOnBitmap( ARCommon.CustomData data,Bitmap bitmap) {
        if (data ==  null || data.boxFeatureDataList.isEmpty()) {
            return;
        }
        // Drawing writes into the bitmap's pixels, so the bitmap must be mutable. This line sits
        // outside the try, so its exception reaches the caller.
        Canvas canvas = new Canvas(bitmap);
        int canvasWidth = bitmap.getWidth();
        int canvasHeight = bitmap.getHeight();
        try {
            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
            }
            for (ARCommon.BoxFeatureData box : data.boxFeatureDataList) {
                if (box ==null) {
                    continue;
                }
                paint.reset();
                paint.setTextSize(textSize);
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                float fontHeight = fontMetrics.bottom - fontMetrics.top;
                // Here the box rectangle itself is used, scaled from the frame size in data.width
                // and data.height to the bitmap size.
                Rect rect = scaleRect(box.boxRect,
                        data.width, data.height, canvasWidth, canvasHeight);

                System.out.println("--------drawCustomData------------l:" + box.boxRect.left +
                        " t:" + box.boxRect.top + " r:" + box.boxRect.right +
                        " b:" + box.boxRect.bottom + " w:" + data.width +
                        " h:" + data.height + " vw:" + canvasWidth + " vh" + canvasHeight);

                Log.d(TAG,"------CustomDraw-----onDraw--3--");
                drawBox(canvas,rect,box);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.logErrorIfNotEmpty("OverlayDraw","draw custom data exception\n" + e.getMessage());
        }
    }

    private static void drawBox(Canvas canvas,Rect rect,ARCommon.BoxFeatureData boxFeatureData){
        paint.setStrokeWidth(strokeWidth);
        // boxColor holds the default box colour. It changes only when a reading is shown with
        // flag 1.
        int boxColor =Color.GREEN;
        int faceId = boxFeatureData.face_id;
        FileLogger.logDebug("drawRectWithTempuature", "drawRectWithTempuature: ----->" + faceId +
                "---faceInfo.mask->"+boxFeatureData.mask);
        ThermalData thermalData = CameraDataManager.getInstance().getTemperature(faceId);
        // A label is drawn only for a reading above 1.0 °C; otherwise only the outline appears.
        if(thermalData != null && thermalData.getMaxTempSnapshotCelsius() > 1.0){
            // Flag 1 makes both the label and the outline red. Any other flag gives a blue label
            // and a green outline.
            int drawColor = (thermalData.getFlagsSnapshot() == 1) ? Color.RED : Color.BLUE;
            double results = thermalData.getMaxTempSnapshotCelsius();
            // Formatting uses the default locale, so the decimal separator can be a comma. The
            // mask note is appended without a space, e.g. 36.5No Mask.
            String text = String.format("%.1f", results);
            if (ExApplication.isArMaskAeEnabled() && boxFeatureData.mask >=0 && boxFeatureData.mask != 1){
                text += "No Mask";
            }
            // The width is measured with paint and the text is drawn with textPaint. Both use size
            // 28, so the label fits the text.
            float rectWidth = paint.measureText(text);
            float posX = rect.left;
            // The label sits above the box. With text size 28 and rect.top 100, y1 is 72, the
            // label spans y 62 to 96, and the text baseline is at 88.
            float y1 = rect.top -paint.getTextSize();
            float posY = y1 - 10;
            RectF rectF = new RectF(posX, posY, posX + rectWidth + 10, rect.top - 4);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(drawColor);
            canvas.drawRoundRect(rectF, 6, 6, paint);

            textPaint.setStrokeWidth(2);
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextSize(textSize);
            canvas.drawText(text, posX + 4, y1 + 16, textPaint);
            if (thermalData.getFlagsSnapshot() == 1) {
                boxColor = Color.RED;
            }
        }
        int rectX = rect.left;
        int rectY = rect.top;
        int rectWidth = rect.width();
        int rectHeight = rect.height();
        paint.setStrokeWidth(strokeWidth/4);
        paint.setColor(boxColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(new RectF(rectX, rectY, rectX + rectWidth, rectY + rectHeight),paint);
        if (!AppConfig.getInstance().showFaceInfo){
            return;
        }
    }


    /**
     * Returns the same instance when the sizes match, so a caller that changes the result also
     * changes the input. Otherwise each edge is scaled; for example, 640 by 480 to 1280 by 960
     * turns left 100 into 200.
     */
    private static Rect scaleRect (Rect rect, int srcWidth, int srcHeight, int w, int h) {
        if (srcWidth == w && srcHeight == h){
            return rect;
        }
        Rect rectDest = new Rect();
        rectDest.left = rect.left * w / srcWidth;
        rectDest.right = rect.right * w / srcWidth;
        rectDest.top = rect.top * h / srcHeight;
        rectDest.bottom = rect.bottom * h / srcHeight;
        return rectDest;
    }

    /**
     * Returns null unless the scaled rectangle lies wholly inside display. Only display.left is
     * subtracted, so top and bottom keep their scaled values; with display.left 160, a scaled left
     * of 300 becomes 140. The int cast truncates the float values.
     */
    public static Rect clipRect(Rect rect, int srcWidth, int srcHeight, int w, int h, RectF display){
        Rect scaledRect = scaleRect(rect, srcWidth, srcHeight, w, h);
        RectF rectF = new RectF(scaledRect);
        if (display.contains(rectF)){
            RectF rectDest = new RectF(rectF);
            rectDest.left = rectF.left - display.left;
            rectDest.right = rectF.right - display.left;
            Rect rectRet = new Rect();
            rectRet.left   = (int)rectDest.left;
            rectRet.right  = (int)rectDest.right;
            rectRet.top    = (int)rectDest.top;
            rectRet.bottom = (int)rectDest.bottom;
            return rectRet;
        }
        return null;
    }
}
