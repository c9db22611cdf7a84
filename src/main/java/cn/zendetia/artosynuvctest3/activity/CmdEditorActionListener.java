/*
 * Sends a typed command to the device when the command field in CameraConfigActivity gets a Search
 * or Done action or an Enter key-down. It reads the field's text and passes it to the activity's
 * hidTransfer through SendUCmd. It then appends "cmd:" or "cmd failed:" plus the text to the
 * activity log.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class CmdEditorActionListener implements TextView.OnEditorActionListener {
    final CameraConfigActivity activity;

    CmdEditorActionListener(CameraConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Shift+Enter is excluded.
        if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && (keyEvent == null || !keyEvent.isShiftPressed())) {
            String command = activity.commandInput.getText().toString();
            // Empty text sends nothing. Like every other path here it returns false, so the action
            // is left unconsumed and the editor's default handling still runs.
            if (command.isEmpty()) {
                return false;
            }
            if (activity.hidTransfer.SendUCmd(command)) {
                activity.appendLog("cmd:".concat(String.valueOf(command)));
                return false;
            }
            activity.appendLog("cmd failed:".concat(String.valueOf(command)));
            return false;
        }
        return false;
    }
}
