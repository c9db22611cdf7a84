/*
 * Starts the face HTTP service in-process and talks to it over the loopback address with
 * HttpURLConnection. The test plugs in FakeArDevice and opens the HID channel, points
 * BaseActivity.appContext at the application, creates the folders and empties the face store. It
 * then lists, registers through a multipart POST and deletes by id, checking the JSON answers, the
 * saved picture and the database rows. FaceServer.port is set to 0 before ServerLauncher is built,
 * and the bound port is read back from the server; the finally block stops the server, restores
 * the port and closes the channel.
 */
package cn.zendetia.artosynuvctest3.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.zendetia.ardevice.FakeArDevice;
import cn.zendetia.artosynuvctest3.activity.base.BaseActivity;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.facecache.FaceDataUtil;
import cn.zendetia.artosynuvctest3.facecache.FaceDbHelper;
import cn.zendetia.aruvclib.ARHidTransfer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import cn.zendetia.artosynuvctest3.activity.FaceRegisterActivityTest;

/**
 * The local face service over real HTTP on 127.0.0.1: list, register (the HID device detects the
 * face), delete.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceServerTest {

    /**
     * Static so that request can reach it; it is set from the running server.
     */
    static int port;

    static String request(String method, String path, String contentType, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        // getInputStream throws an IOException for an HTTP error status, so a failing request
        // fails the test instead of returning a body.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            return new String(answer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    static byte[] multipart(String boundary, String name, File image) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Two parts, the text field name and the file field image. Each part opens with --boundary
        // and CRLF line ends, and the body closes with --boundary--. The boundary must match the
        // one in the Content-Type header.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\n" + name + "\r\n--"
                + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"face.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(Files.readAllBytes(image.toPath()));
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return body.toByteArray();
    }

    @Test
    public void listsRegistersAndDeletesFacesOverHttp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeArDevice.attach(app);
        ARHidTransfer.instance().init(app);
        ARHidTransfer.instance().register();
        assertEquals(1, ARHidTransfer.instance().Open());
        BaseActivity.appContext = new WeakReference<>(app);
        AppConfig.ensureDirs();
        FaceDataUtil.getInstance().deleteAll();
        // any free port, so that no other server on this machine answers
        FaceServer.port = 0;
        ServerLauncher launcher = new ServerLauncher();
        // The launcher keeps the server in its field named server; reading it by reflection gives
        // the port the server actually bound.
        FaceServer server = ReflectionHelpers.getField(launcher, "server");
        port = server.getListeningPort();
        try {
            assertEquals("[]", request("GET", "/faces", null, null));

            String boundary = "facereg0boundary";
            // A 400 × 300 JPEG. FakeArDevice answers the detection with a centred square of 0.6 ×
            // 300 = 180 pixels.
            JSONObject item = new JSONObject(request("POST", "/faces/register", "multipart/form-data; boundary=" + boundary,
                    multipart(boundary, "Carol", FaceRegisterActivityTest.picture(400, 300, 5))));
            assertEquals("ok", item.getString("message"));
            assertEquals(0, item.getInt("code"));
            JSONArray faces = new JSONArray(request("GET", "/faces", null, null));
            assertEquals(1, faces.length());
            assertEquals("Carol", faces.getJSONObject(0).getString("name"));
            long id = faces.getJSONObject(0).getLong("id");
            // The picture is saved in the pictures folder under the new id.
            assertTrue(new File(AppConfig.getPicDir() + id + ".jpg").exists());
            assertEquals(1, new FaceDbHelper(app).queryAllFaces().size());

            // Delete takes a JSON array of ids.
            item = new JSONObject(request("POST", "/faces/delete", "application/json",
                    ("[" + id + "]").getBytes(StandardCharsets.UTF_8)));
            assertEquals(0, item.getInt("code"));
            assertEquals("[]", request("GET", "/faces", null, null));
            assertEquals(0, new FaceDbHelper(app).queryAllFaces().size());
        } finally {
            server.stop();
            // Puts the static port back to 8090, so later code in the same JVM does not inherit 0.
            FaceServer.port = 8090;
            ARHidTransfer.instance().Close();
        }
    }
}
