package cn.zendetia.artosynuvctest3.activity;

import android.view.KeyEvent;
import android.widget.TextView;

final class CmdEditorActionListener implements TextView.OnEditorActionListener {
    final CameraConfigActivity activity;

    CmdEditorActionListener(CameraConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Action IDs 3 and 6 are IME_ACTION_SEARCH and IME_ACTION_DONE. Key code 66 with action 0
        // is an Enter key-down. Shift+Enter is excluded.
        if ((actionId == 3 || actionId == 6 || (keyEvent != null && keyEvent.getAction() == 0 && keyEvent.getKeyCode() == 66)) && (keyEvent == null || !keyEvent.isShiftPressed())) {
            String command = activity.commandInput.getText().toString();
            // Empty input is ignored. Every path returns false, so the event is never consumed.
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
