/*
 * serve parses a POST body first, then checks method and path in turn; anything unmatched gets 404
 * with the path as message. The list route copies FaceDataUtil.cachedFaces under its lock and
 * serialises the copy with the launcher's Gson. The register route decodes the uploaded picture
 * and passes it with the name to launcher.manager.registerWithName. The delete route calls
 * RegisterHelper.delete once per id and reports the ids that failed.
 */
package cn.zendetia.artosynuvctest3.register;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.zendetia.artosynuvctest3.facecache.FaceDataUtil;
import cn.zendetia.aruvclib.model.ARUserFace;
import com.test.log.FileLogger;

import fi.iki.elonen.NanoHTTPD;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The local face service, on 127.0.0.1:port, answering in JSON:
 * GET /faces lists the registered faces; POST /faces/register (multipart form: "name" and the
 * picture file "image") registers the face in the picture through RegisterHelper mode 2;
 * POST /faces/delete with a JSON array of face ids deletes those faces. Register and delete
 * answer with an Item: code 0 and "ok", or code 1 and the error text.
 */
final class FaceServer extends NanoHTTPD {

    private static final String TAG = "FaceServer";
    static final String HOST = "127.0.0.1";
    /**
     * The port the service listens on (0: any free port).
     */
    static int port = 8090;
    static final String MIME_JSON = "application/json";

    final ServerLauncher launcher;

    FaceServer(ServerLauncher launcher) {
        super(HOST, port);
        this.launcher = launcher;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        FileLogger.logInfo(TAG, "serve: " + session.getMethod() + " " + uri);
        // NanoHTTPD's parseBody fills this map: an uploaded file maps its form field to a
        // temporary file path, and a raw non-form body is stored under postData.
        Map<String, String> files = new HashMap<>();
        try {
            if (Method.POST.equals(session.getMethod())) {
                session.parseBody(files);
            }
        } catch (Exception e) {
            // Any parse failure answers 400 with code 1 and the exception text.
            return newItemResponse(Response.Status.BAD_REQUEST, 1, e.toString());
        }
        if (Method.GET.equals(session.getMethod()) && "/faces".equals(uri)) {
            ArrayList<ARUserFace> faces;
            // Copying under the list's lock lets the slower serialisation run without holding it.
            synchronized (FaceDataUtil.cachedFaces) {
                faces = new ArrayList<>(FaceDataUtil.cachedFaces);
            }
            return newFixedLengthResponse(Response.Status.OK, MIME_JSON,
                    launcher.gson.toJson(faces, new FaceListToken(this).getType()));
        }
        if (Method.POST.equals(session.getMethod()) && "/faces/register".equals(uri)) {
            // A missing name is passed on as an empty string.
            String name = session.getParms().get("name");
            String imagePath = files.get("image");
            Bitmap bitmap = null;
            // No image field, an unreadable file or undecodable data all leave bitmap null and
            // give a 400 answer.
            if (imagePath != null) {
                try (InputStream in = new FileInputStream(imagePath)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    FileLogger.logWarn(TAG, "serve: " + e);
                }
            }
            if (bitmap == null) {
                return newItemResponse(Response.Status.BAD_REQUEST, 1, "没有图片");
            }
            String result = launcher.manager.registerWithName(bitmap, name == null ? "" : name);
            // Only the exact text "ok" maps to code 0; any other text becomes the message with
            // code 1, still under status 200.
            return newItemResponse(Response.Status.OK, "ok".equals(result) ? 0 : 1, result);
        }
        if (Method.POST.equals(session.getMethod()) && "/faces/delete".equals(uri)) {
            // postData is the raw body, e.g. [3,5]; a missing body makes fromJson return null,
            // which deletes nothing and answers ok.
            ArrayList<Integer> ids = launcher.gson.fromJson(files.get("postData"), new IntListToken(this).getType());
            ArrayList<Integer> failed = new ArrayList<>();
            if (ids != null) {
                for (Integer id : ids) {
                    // Each id is deleted on its own; e.g. [3,5] where 5 fails answers code 1 with
                    // the failed list [5].
                    if (!RegisterHelper.delete(id)) {
                        failed.add(id);
                    }
                }
            }
            return newItemResponse(Response.Status.OK, failed.isEmpty() ? 0 : 1,
                    failed.isEmpty() ? "ok" : "删除失败:" + failed);
        }
        return newItemResponse(Response.Status.NOT_FOUND, 1, uri);
    }

    /**
     * Wraps code and message in an Item and serialises it with ItemToken's type.
     */
    private Response newItemResponse(Response.Status status, int code, String message) {
        Item item = new Item();
        item.code = code;
        item.message = message;
        return newFixedLengthResponse(status, MIME_JSON, launcher.gson.toJson(item, new ItemToken(this).getType()));
    }
}
