/*
 * Stand-in for the AR camera's HID channel (USB device VID 0x1D6B / PID 0x0102), which cannot be
 * had in a test: a UsbDevice with one HID interface (class 3, one IN and one OUT endpoint),
 * registered with Robolectric's UsbManager with permission, and the device's side of the protocol
 * that cn.zendetia.artranslib speaks. ShadowHidConnection routes the bulk transfers of an opened
 * UsbDeviceConnection here.
 *
 * Host -> device: packets of [magic 8][36][total][chunk length][chunk count][chunk index][1][3]
 * [signed byte sum][chunk], all little-endian; the magic is the one FileSender's header holds. A
 * packet with another magic or a wrong sum is ignored. Chunks make up messages [cmd short][12]
 * [payload length][4][payload]; the FileSender frames of an upload are taken apart into the file.
 * Device -> host: the same layout in IN-sized packets, chunk stride IN - 36, unsigned byte sum.
 *
 * What the device does with each command:
 *  0 empty: OTA prepare, answers cmd 0 "prepare:0"; 0 "upgd" / 1 "file": a firmware / file upload
 *    follows, kept in firmware / files (by name);
 *  3: runs each CRLF-separated line: "test_cam_src [--name N] --enable_flip|--enable_mirror V" is
 *    kept in camSrc ("N:enable_flip" -> V), "reboot" counts in reboots; answers with the output;
 *  7: [0,3] answers [0,3]"rotation=R"; [1,3,R] stores R and answers [1,3]"rotation=R";
 *  8: answers the ';'-separated device info (info, with hidVer);
 *  9: int 1 starts the heartbeat (answered by a beat, int 2), int 0 stops it;
 *  10: config get (length 0) answers {"type":0,"value":{key:setting}} for 101 serviceSelect,
 *    113 interestRegion0, 117 captureFilter, 142 commonSettings (else "config error-1"); a set
 *    (100 serviceSelect, 118 captureFilter, 143 commonSettings) stores the JSON it was sent under
 *    that key and answers "config ok" (prefix + ret 0); 144 (face detect) with a JPEG answers
 *    "config ok" and then the detection JSON made from that JPEG (see detect).
 */
package cn.zendetia.ardevice;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class FakeArDevice {
    public static final int VENDOR_ID = 0x1D6B;
    public static final int PRODUCT_ID = 0x0102;
    public static final int IN_PACKET_SIZE = 512;
    public static final int OUT_PACKET_SIZE = 1024;
    static final int HEADER_SIZE = 36;
    static final String DEVICE_NAME = "/dev/bus/usb/001/002";

    private static final Map<String, FakeArDevice> DEVICES = new HashMap<>();

    /** Config get id -> the setting it answers; config set id -> the setting it stores. */
    private static final Map<Integer, String> GET_KEYS = new HashMap<>();
    private static final Map<Integer, String> SET_KEYS = new HashMap<>();
    static final int FACE_DETECT = 144;

    static {
        GET_KEYS.put(101, "serviceSelect");
        GET_KEYS.put(113, "interestRegion0");
        GET_KEYS.put(117, "captureFilter");
        GET_KEYS.put(142, "commonSettings");
        SET_KEYS.put(100, "serviceSelect");
        SET_KEYS.put(118, "captureFilter");
        SET_KEYS.put(143, "commonSettings");
    }

    public final UsbDevice usbDevice;
    final UsbInterface hidInterface;
    private final byte[] magic;

    /** What the device holds and was sent. */
    public final JSONObject settings = new JSONObject();
    public volatile int rotation = 0;
    public volatile boolean heartbeat = false;
    public volatile int reboots = 0;
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    public final Map<String, String> camSrc = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    public volatile byte[] firmware;
    public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    public volatile String info = "model:AR-UVC;sn:AR0001;fwVer:2.1.0;hidVer:1.3";
    /** Length of the feature vector of a detection (512 for face algorithm 0). */
    public volatile int featureSize = 512;
    /** OUT packets the device still takes before it stops taking any (as if it hung); -1: no end. */
    public volatile int outPacketsLeft = -1;

    private final BlockingQueue<byte[]> toHost = new LinkedBlockingQueue<>();
    private byte[] message;
    private int configId = -1;
    private int uploadMode = -1;
    private String uploadName;
    private int uploadLength;
    private int uploadFrames;
    private ByteArrayOutputStream upload;

    private FakeArDevice() {
        try {
            Field template = Class.forName("cn.zendetia.artranslib.FileSender").getDeclaredField("headerTemplate");
            template.setAccessible(true);
            magic = Arrays.copyOf((byte[]) template.get(null), 8);
            settings.put("serviceSelect", "capture");
            settings.put("captureFilter", new JSONObject("{blurThreshold:30,frontThreshold:50,scoreThreshold:60,"
                    + "heightMaxValue:400,heightMinValue:80,widthMaxValue:400,widthMinValue:80,pitchMaxValue:30,"
                    + "pitchMinValue:-30,rollMaxValue:30,rollMinValue:-30,yawMaxValue:30,yawMinValue:-30}"));
            settings.put("commonSettings", new JSONObject("{faceAEEnabled:true,attributeRecog:false,"
                    + "attributeTrack:false,countAlgorithm:false,scoringInterval:3,normalLiveness:true,"
                    + "recogRespirator:false}"));
            settings.put("interestRegion0", new JSONObject("{enabled:false,regionList:[]}"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        hidInterface = new UsbInterface(0, 0, "HID", UsbConstants.USB_CLASS_HID, 0, 0);
        hidInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, IN_PACKET_SIZE, 1),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, OUT_PACKET_SIZE, 1)});
        UsbConfiguration configuration = new UsbConfiguration(1, "AR", 0x80, 250);
        configuration.setInterfaces(new Parcelable[]{hidInterface});
        usbDevice = new UsbDevice.Builder(DEVICE_NAME, VENDOR_ID, PRODUCT_ID, 0xEF, 2, 1, "Zendetia",
                "AR UVC Camera", "1.0", new UsbConfiguration[]{configuration}, "AR0001",
                false, false, false, false, true).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "AR0001";
                    }
                });
    }

    /**
     * Plugs a new device in: registered with the UsbManager, permission granted.
     */
    public static UsbDevice attach(Context context) {
        FakeArDevice device = new FakeArDevice();
        synchronized (DEVICES) {
            DEVICES.put(DEVICE_NAME, device);
        }
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Shadows.shadowOf(manager).addOrUpdateUsbDevice(device.usbDevice, true);
        return device.usbDevice;
    }

    /** Unplugs the device: gone from the UsbManager, its open connections fail. */
    public static void detach(Context context) {
        FakeArDevice device = current();
        reset();
        if (device != null) {
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            Shadows.shadowOf(manager).removeUsbDevice(device.usbDevice);
        }
    }

    /** The attached device, or null. */
    public static FakeArDevice current() {
        synchronized (DEVICES) {
            return DEVICES.get(DEVICE_NAME);
        }
    }

    static FakeArDevice of(UsbDevice usbDevice) {
        synchronized (DEVICES) {
            return usbDevice == null ? null : DEVICES.get(usbDevice.getDeviceName());
        }
    }

    static void reset() {
        synchronized (DEVICES) {
            DEVICES.clear();
        }
    }

    /**
     * The packets that carry one message of the device to the host.
     */
    public List<byte[]> replyPackets(int cmd, byte[] payload) {
        byte[] msg = new byte[12 + payload.length];
        putShort(msg, 0, cmd);
        putShort(msg, 2, 12);
        putInt(msg, 4, payload.length);
        System.arraycopy(payload, 0, msg, 12, payload.length);
        int stride = IN_PACKET_SIZE - HEADER_SIZE;
        int count = (msg.length + stride - 1) / stride;
        List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int chunk = Math.min(stride, msg.length - i * stride);
            byte[] packet = new byte[IN_PACKET_SIZE];
            System.arraycopy(magic, 0, packet, 0, 8);
            putInt(packet, 8, HEADER_SIZE);
            putInt(packet, 12, msg.length);
            putInt(packet, 16, chunk);
            putInt(packet, 20, count);
            putInt(packet, 24, i);
            packet[28] = 1;
            System.arraycopy(msg, i * stride, packet, HEADER_SIZE, chunk);
            long sum = 0;
            for (int k = 0; k < chunk; k++) {
                sum += packet[HEADER_SIZE + k] & 0xFF;
            }
            putInt(packet, 32, (int) sum);
            packets.add(packet);
        }
        return packets;
    }

    /** Puts a raw packet in the IN pipe. */
    public void sendRaw(byte[] packet) {
        toHost.add(packet);
    }

    private void reply(int cmd, byte[] payload) {
        toHost.addAll(replyPackets(cmd, payload));
    }

    private void reply(int cmd, String text) {
        reply(cmd, text.getBytes(StandardCharsets.UTF_8));
    }

    private void configAck(int ret) {
        byte[] payload = new byte[12];
        putInt(payload, 4, ret);
        reply(10, payload);
    }

    /** IN transfer: the next packet for the host, -1 when none comes within the timeout. */
    int read(byte[] buffer, int offset, int length, int timeoutMs) {
        try {
            byte[] packet = toHost.poll(Math.max(timeoutMs, 1), TimeUnit.MILLISECONDS);
            if (packet == null) {
                return -1;
            }
            int n = Math.min(length, packet.length);
            System.arraycopy(packet, 0, buffer, offset, n);
            return n;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    /** OUT transfer: one packet of the host. */
    synchronized int write(byte[] buffer, int offset, int length) {
        if (outPacketsLeft == 0) {
            return -1;
        }
        if (outPacketsLeft > 0) {
            outPacketsLeft--;
        }
        byte[] packet = Arrays.copyOfRange(buffer, offset, offset + length);
        if (length < HEADER_SIZE || !Arrays.equals(Arrays.copyOf(packet, 8), magic) || packet[28] != 1) {
            return length;
        }
        int chunk = length - HEADER_SIZE;
        long sum = 0;
        for (int k = 0; k < chunk; k++) {
            sum += packet[HEADER_SIZE + k];
        }
        if ((int) sum != getInt(packet, 32)) {
            return length;
        }
        int total = getInt(packet, 12);
        int count = getInt(packet, 20);
        int index = getInt(packet, 24);
        if (upload != null && total == uploadLength && count == uploadFrames) {
            // frame 0 starts with the 12-byte command header of the upload
            int skip = index == 0 ? 12 : 0;
            upload.write(packet, HEADER_SIZE + skip, chunk - skip);
            if (index + 1 == count) {
                finishUpload();
            }
            return length;
        }
        if (index == 0) {
            message = new byte[total];
        }
        int at = index * (OUT_PACKET_SIZE - HEADER_SIZE);
        if (message == null || at + chunk > message.length) {
            return length;
        }
        System.arraycopy(packet, HEADER_SIZE, message, at, chunk);
        if (index + 1 == count) {
            byte[] done = message;
            message = null;
            handle(getShort(done, 0), Arrays.copyOfRange(done, 12, 12 + getInt(done, 4)));
        }
        return length;
    }

    private void finishUpload() {
        byte[] data = upload.toByteArray();
        upload = null;
        if (data.length != uploadLength) {
            return;
        }
        if (uploadMode == 0) {
            firmware = data;
        } else {
            files.put(uploadName, data);
        }
    }

    private void startUpload(int mode, byte[] payload) {
        uploadMode = mode;
        uploadLength = getInt(payload, 4);
        uploadName = mode == 1 ? cString(payload, 8) : null;
        int frameLength = OUT_PACKET_SIZE - HEADER_SIZE;
        uploadFrames = (uploadLength + 12 + frameLength - 1) / frameLength;
        upload = new ByteArrayOutputStream();
    }

    private void handle(int cmd, byte[] payload) {
        if (configId >= 0 && cmd == 10) {
            int id = configId;
            configId = -1;
            setConfig(id, payload);
            return;
        }
        switch (cmd) {
            case 0:
                if (payload.length >= 8 && "upgd".equals(new String(payload, 0, 4, StandardCharsets.US_ASCII))) {
                    startUpload(0, payload);
                } else if (payload.length == 0) {
                    reply(0, "prepare:0");
                }
                break;
            case 1:
                if (payload.length >= 8 && "file".equals(new String(payload, 0, 4, StandardCharsets.US_ASCII))) {
                    startUpload(1, payload);
                }
                break;
            case 3:
                String text = cString(payload, 4);
                commands.add(text);
                StringBuilder output = new StringBuilder();
                for (String line : text.split("\r\n")) {
                    output.append(run(line.trim())).append('\n');
                }
                reply(3, output.toString());
                break;
            case 7:
                if (payload.length >= 2 && payload[1] == 3) {
                    if (payload[0] != 0 && payload.length >= 3) {
                        rotation = payload[2];
                    }
                    byte[] rotationText = ("rotation=" + rotation).getBytes(StandardCharsets.US_ASCII);
                    byte[] answer = new byte[2 + rotationText.length];
                    answer[0] = payload[0];
                    answer[1] = 3;
                    System.arraycopy(rotationText, 0, answer, 2, rotationText.length);
                    reply(7, answer);
                }
                break;
            case 8:
                reply(8, info);
                break;
            case 9:
                heartbeat = getInt(payload, 4) != 0;
                if (heartbeat) {
                    byte[] beat = new byte[4];
                    putInt(beat, 0, 2);
                    reply(9, beat);
                }
                break;
            case 10:
                if (payload.length >= 12) {
                    if (getInt(payload, 8) > 0) {
                        configId = getInt(payload, 4);
                    } else {
                        getConfig(getInt(payload, 4));
                    }
                }
                break;
            default:
                break;
        }
    }

    /** One command line; returns its output. */
    private String run(String line) {
        String[] words = line.split("\\s+");
        if (words[0].equals("reboot")) {
            reboots++;
            return "rebooting";
        }
        if (!words[0].equals("test_cam_src")) {
            return "sh: " + words[0] + ": not found";
        }
        String name = "0";
        StringBuilder output = new StringBuilder("test_cam_src:");
        for (int i = 1; i + 1 < words.length; i += 2) {
            String option = words[i].replaceFirst("^--", "");
            if (option.equals("name")) {
                name = words[i + 1];
            } else {
                camSrc.put(name + ":" + option, words[i + 1]);
                output.append(" src ").append(name).append(' ').append(option).append('=').append(words[i + 1]);
            }
        }
        return output.toString();
    }

    private void getConfig(int id) {
        String key = GET_KEYS.get(id);
        if (key == null) {
            configAck(1);
            return;
        }
        try {
            JSONObject value = new JSONObject().put(key, settings.get(key));
            reply(10, new JSONObject().put("type", 0).put("value", value).toString());
        } catch (JSONException e) {
            configAck(2);
        }
    }

    private void setConfig(int id, byte[] content) {
        if (id == FACE_DETECT) {
            configAck(0);
            reply(10, detect(content));
            return;
        }
        String key = SET_KEYS.get(id);
        try {
            JSONObject sent = new JSONObject(new String(content, StandardCharsets.UTF_8));
            if (key == null || !sent.has(key)) {
                configAck(1);
                return;
            }
            Object value = sent.get(key);
            if (value instanceof JSONObject) {
                // booleans come as "true"/"false" strings; the device keeps them as booleans
                JSONObject object = (JSONObject) value;
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String name = keys.next();
                    Object item = object.get(name);
                    if ("true".equals(item) || "false".equals(item)) {
                        object.put(name, Boolean.parseBoolean((String) item));
                    }
                }
            }
            settings.put(key, value);
            configAck(0);
        } catch (JSONException e) {
            configAck(2);
        }
    }

    /**
     * Face detection on a JPEG: the box is the centred square of 0.6 x the shorter side of the
     * image (its size read from the JPEG's frame header); feature, confidence, gender and age come
     * from the SHA-256 of the image bytes, so the same image gives the same answer. No frame header
     * (not a JPEG): no detections.
     */
    String detect(byte[] jpeg) {
        try {
            JSONArray detections = new JSONArray();
            int[] size = jpegSize(jpeg);
            if (size != null) {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(jpeg);
                long seed = 0;
                for (int i = 0; i < 8; i++) {
                    seed = (seed << 8) | (digest[i] & 0xFF);
                }
                Random random = new Random(seed);
                double[] feature = new double[featureSize];
                double norm = 0;
                for (int i = 0; i < featureSize; i++) {
                    feature[i] = random.nextGaussian();
                    norm += feature[i] * feature[i];
                }
                JSONArray values = new JSONArray();
                for (int i = 0; i < featureSize; i++) {
                    values.put(Math.round(feature[i] / Math.sqrt(norm) * 1e6) / 1e6);
                }
                int side = Math.min(size[0], size[1]) * 6 / 10;
                int left = (size[0] - side) / 2;
                int top = (size[1] - side) / 2;
                JSONObject face = new JSONObject();
                face.put("values", values);
                face.put("confidence", 0.8 + (digest[8] & 0xFF) / 1280.0);
                face.put("x", digest[9] & 1);
                face.put("y", left);
                face.put("height", top);
                face.put("width", left + side);
                face.put("count", top + side);
                face.put("index", 18 + (digest[10] & 0xFF) % 50);
                detections.put(face);
            }
            JSONObject value = new JSONObject().put("detections", detections);
            return new JSONObject().put("type", 0).put("value", value).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** {width, height} from the JPEG's SOFn segment, or null. */
    static int[] jpegSize(byte[] jpeg) {
        if (jpeg == null || jpeg.length < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) {
            return null;
        }
        int i = 2;
        while (i + 9 < jpeg.length) {
            if ((jpeg[i] & 0xFF) != 0xFF) {
                return null;
            }
            int marker = jpeg[i + 1] & 0xFF;
            int length = ((jpeg[i + 2] & 0xFF) << 8) | (jpeg[i + 3] & 0xFF);
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                int height = ((jpeg[i + 5] & 0xFF) << 8) | (jpeg[i + 6] & 0xFF);
                int width = ((jpeg[i + 7] & 0xFF) << 8) | (jpeg[i + 8] & 0xFF);
                return new int[]{width, height};
            }
            i += 2 + length;
        }
        return null;
    }

    private static String cString(byte[] data, int from) {
        int end = from;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, from, Math.max(0, end - from), StandardCharsets.UTF_8);
    }

    static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    static int getInt(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    static int getShort(byte[] b, int at) {
        return (short) ((b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8);
    }
}
