/*
 * Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer), which no Maven registry
 * serves and which renders through the native pdfium library. Only the members the app calls are
 * here. This stand-in reads the PDF asset itself: it walks the page tree from the trailer's /Root,
 * keeps each page's /MediaBox and the text that its uncompressed content stream shows (operators
 * BT Tf TL Td TD Tm T* Tj TJ '), and draws the current page's text lines scaled to fit the view.
 * Compressed (/Filter) content streams are not decoded: such a page is counted and drawn blank.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final String TAG = "PDFView";
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R\\b");
    private static final Pattern ROOT = Pattern.compile("/Root\\s+(\\d+)\\s+\\d+\\s+R\\b");
    private static final Pattern PAGES = Pattern.compile("/Pages\\s+(\\d+)\\s+\\d+\\s+R\\b");
    private static final Pattern KIDS = Pattern.compile("/Kids\\s*\\[(.*?)\\]", Pattern.DOTALL);
    private static final Pattern CONTENTS = Pattern.compile("/Contents\\s*(\\[.*?\\]|\\d+\\s+\\d+\\s+R)", Pattern.DOTALL);
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");
    private static final Pattern STREAM = Pattern.compile("stream\\r?\\n(.*?)endstream", Pattern.DOTALL);

    /** One piece of text shown on a page, at its position in page units (origin bottom left). */
    private static final class TextRun {
        final String text;
        final float x;
        final float y;
        final float size;

        TextRun(String text, float x, float y, float size) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.size = size;
        }
    }

    /** One page: its media box and the text runs of its content streams. */
    private static final class Page {
        final float[] box;
        final List<TextRun> runs = new ArrayList<>();

        Page(float[] box) {
            this.box = box;
        }
    }

    private final List<Page> pages = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentPage = 0;
    private com.github.barteksc.pdfviewer.e.a_2 pageListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts configuring the document read from the named asset.
     */
    public Configurator a(String assetName) {
        return new Configurator(assetName);
    }

    /**
     * The number of pages of the loaded document (0 before loading or when it could not be read).
     */
    public int b() {
        return pages.size();
    }

    /**
     * Shows the given page (0-based); a page outside the document is ignored.
     */
    public void a(int page) {
        if (page < 0 || page >= pages.size()) {
            return;
        }
        currentPage = page;
        invalidate();
        if (pageListener != null) {
            pageListener.a(page, pages.size());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (pages.isEmpty()) {
            return;
        }
        Page page = pages.get(currentPage);
        float pageWidth = page.box[2] - page.box[0];
        float pageHeight = page.box[3] - page.box[1];
        // The page is fitted in both directions and centred, as the fit policy the app sets asks.
        float scale = Math.min(getWidth() / pageWidth, getHeight() / pageHeight);
        float left = (getWidth() - pageWidth * scale) / 2;
        float top = (getHeight() - pageHeight * scale) / 2;
        paint.setColor(Color.BLACK);
        for (TextRun run : page.runs) {
            paint.setTextSize(run.size * scale);
            canvas.drawText(run.text, left + (run.x - page.box[0]) * scale,
                    top + (page.box[3] - run.y) * scale, paint);
        }
    }

    private void load(String assetName) {
        pages.clear();
        currentPage = 0;
        try (InputStream in = getContext().getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            parseDocument(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + assetName, e);
        }
        invalidate();
        if (pageListener != null && !pages.isEmpty()) {
            pageListener.a(currentPage, pages.size());
        }
    }

    private void parseDocument(String text) {
        Map<Integer, String> objects = new HashMap<>();
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            // A later definition of the same object (an incremental update) replaces the earlier.
            objects.put(Integer.parseInt(object.group(1)), object.group(2));
        }
        Matcher root = ROOT.matcher(text);
        int rootNumber = -1;
        while (root.find()) {
            rootNumber = Integer.parseInt(root.group(1));
        }
        String catalog = objects.get(rootNumber);
        Matcher pagesRef = catalog == null ? null : PAGES.matcher(catalog);
        if (pagesRef == null || !pagesRef.find()) {
            Log.e(TAG, "no page tree");
            return;
        }
        collectPages(objects, Integer.parseInt(pagesRef.group(1)), new float[]{0, 0, 612, 792}, 0);
    }

    private void collectPages(Map<Integer, String> objects, int number, float[] inheritedBox, int depth) {
        String node = objects.get(number);
        if (node == null || depth > 32) {
            return;
        }
        float[] box = inheritedBox;
        Matcher mediaBox = MEDIA_BOX.matcher(node);
        if (mediaBox.find()) {
            box = new float[]{Float.parseFloat(mediaBox.group(1)), Float.parseFloat(mediaBox.group(2)),
                    Float.parseFloat(mediaBox.group(3)), Float.parseFloat(mediaBox.group(4))};
        }
        if (node.matches("(?s).*/Type\\s*/Pages\\b.*")) {
            Matcher kids = KIDS.matcher(node);
            if (kids.find()) {
                Matcher kid = REF.matcher(kids.group(1));
                while (kid.find()) {
                    collectPages(objects, Integer.parseInt(kid.group(1)), box, depth + 1);
                }
            }
        } else if (node.matches("(?s).*/Type\\s*/Page\\b.*")) {
            Page page = new Page(box);
            Matcher contents = CONTENTS.matcher(node);
            if (contents.find()) {
                Matcher ref = REF.matcher(contents.group(1));
                while (ref.find()) {
                    readContent(objects.get(Integer.parseInt(ref.group(1))), page);
                }
            }
            pages.add(page);
        }
    }

    private void readContent(String streamObject, Page page) {
        if (streamObject == null) {
            return;
        }
        Matcher stream = STREAM.matcher(streamObject);
        if (!stream.find()) {
            return;
        }
        if (streamObject.substring(0, stream.start()).contains("/Filter")) {
            Log.w(TAG, "compressed content stream is not decoded");
            return;
        }
        String content = stream.group(1);
        List<Object> operands = new ArrayList<>();
        float size = 12;
        float leading = 0;
        float lineX = 0;
        float lineY = 0;
        int i = 0;
        while (i < content.length()) {
            char c = content.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '%') {
                while (i < content.length() && content.charAt(i) != '\n' && content.charAt(i) != '\r') {
                    i++;
                }
            } else if (c == '(') {
                StringBuilder literal = new StringBuilder();
                i = readLiteral(content, i, literal);
                operands.add(literal.toString());
            } else if (c == '[' || c == ']' || c == '/' || c == '<' || c == '>') {
                // Array brackets, names and hex strings carry no text this viewer draws; the
                // strings of a TJ array are collected as plain operands.
                i++;
                while (c == '/' && i < content.length() && !Character.isWhitespace(content.charAt(i))
                        && "/[]()<>".indexOf(content.charAt(i)) < 0) {
                    i++;
                }
            } else if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
                int start = i++;
                while (i < content.length() && (Character.isDigit(content.charAt(i)) || content.charAt(i) == '.')) {
                    i++;
                }
                try {
                    operands.add(Float.parseFloat(content.substring(start, i)));
                } catch (NumberFormatException e) {
                    operands.add(0f);
                }
            } else {
                int start = i++;
                while (i < content.length() && (Character.isLetter(content.charAt(i)) || content.charAt(i) == '*')) {
                    i++;
                }
                String operator = content.substring(start, i);
                List<Float> numbers = new ArrayList<>();
                StringBuilder shown = new StringBuilder();
                for (Object operand : operands) {
                    if (operand instanceof Float) {
                        numbers.add((Float) operand);
                    } else {
                        shown.append(operand);
                    }
                }
                switch (operator) {
                    case "BT":
                        lineX = 0;
                        lineY = 0;
                        break;
                    case "Tf":
                        if (!numbers.isEmpty()) {
                            size = numbers.get(numbers.size() - 1);
                        }
                        break;
                    case "TL":
                        if (!numbers.isEmpty()) {
                            leading = numbers.get(0);
                        }
                        break;
                    case "TD":
                    case "Td":
                        if (numbers.size() >= 2) {
                            lineX += numbers.get(0);
                            lineY += numbers.get(1);
                            if ("TD".equals(operator)) {
                                leading = -numbers.get(1);
                            }
                        }
                        break;
                    case "Tm":
                        if (numbers.size() >= 6) {
                            lineX = numbers.get(4);
                            lineY = numbers.get(5);
                        }
                        break;
                    case "T*":
                        lineY -= leading;
                        break;
                    case "'":
                        lineY -= leading;
                        page.runs.add(new TextRun(shown.toString(), lineX, lineY, size));
                        break;
                    case "Tj":
                    case "TJ":
                        page.runs.add(new TextRun(shown.toString(), lineX, lineY, size));
                        break;
                    default:
                        break;
                }
                operands.clear();
            }
        }
    }

    /**
     * Reads the literal string that opens at content[start] into out (balanced parentheses and
     * backslash escapes) and returns the index after its closing parenthesis.
     */
    private static int readLiteral(String content, int start, StringBuilder out) {
        int depth = 0;
        int i = start;
        while (i < content.length()) {
            char c = content.charAt(i++);
            if (c == '\\' && i < content.length()) {
                char escaped = content.charAt(i++);
                switch (escaped) {
                    case 'n':
                        out.append('\n');
                        break;
                    case 't':
                        out.append('\t');
                        break;
                    case 'r':
                    case '\n':
                        break;
                    default:
                        out.append(escaped);
                        break;
                }
            } else if (c == '(') {
                if (depth++ > 0) {
                    out.append(c);
                }
            } else if (c == ')') {
                if (--depth == 0) {
                    return i;
                }
                out.append(c);
            } else {
                out.append(c);
            }
        }
        return i;
    }

    /**
     * The settings of one document load. The app's option calls without arguments lost their
     * arguments to the obfuscator, so they have nothing to set here.
     */
    public final class Configurator {
        private final String assetName;

        Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator a() {
            return this;
        }

        public Configurator b() {
            return this;
        }

        public Configurator c() {
            return this;
        }

        public Configurator d() {
            return this;
        }

        public Configurator e() {
            return this;
        }

        public Configurator f() {
            return this;
        }

        public Configurator g() {
            return this;
        }

        /**
         * The listener told of each page shown.
         */
        public Configurator a(com.github.barteksc.pdfviewer.e.a_2 listener) {
            pageListener = listener;
            return this;
        }

        /**
         * The fit policy; the only one there is fits the page both ways, which onDraw does.
         */
        public Configurator a(com.github.barteksc.pdfviewer.g.e policy) {
            return this;
        }

        /**
         * Reads the document and shows its first page.
         */
        public void h() {
            load(assetName);
        }
    }
}
