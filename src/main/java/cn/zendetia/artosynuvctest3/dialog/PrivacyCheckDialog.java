/*
 * Shows the privacy text in a WebView, choosing the page from the stored language, with confirm
 * and cancel buttons below it. Each button first dismisses the dialog and then calls its listener
 * if one was set. The listeners are package fields that PrivacyCheckDialogBuilder fills in before
 * the dialog is shown. The dialog is made not cancelable, so the buttons are how the user leaves
 * it.
 */
package cn.zendetia.artosynuvctest3.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.util.language.LanguageStore;

public class PrivacyCheckDialog extends DialogFragment {
    private Button confirmButton;
    private Button cancelButton;
    PrivacyConfirmListener confirmListener;
    PrivacyCancelListener cancelListener;
    private WebView webView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.MyDialogFragment);
        // Back presses and touches outside the dialog do not close it.
        setCancelable(false);

    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout parameters from a container are applied to the
        // root view.
        View view=inflater.inflate(R.layout.dialog_privacy_confirm,null);
        webView = view.findViewById(R.id.webView);
        // The language "zh_CN" loads the Chinese page. Every other language loads the English one.
        if(TextUtils.equals(LanguageStore.getLanguage(getContext()),"zh_CN")) {
            webView.loadUrl("file:////android_asset/privacy_cn.html");

        }
        else{
            webView.loadUrl("file:////android_asset/privacy_en.html");

        }

        confirmButton = view.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
        cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener((v) ->onCancelClick(v));
        return view;
    }
    private void onConfirmClick(View view) {
        // Dismisses before calling the listener. A null listener simply closes the dialog.
        dismiss();
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }
    private void onCancelClick(View view) {
        // Same order as confirm: close first, then call the cancel listener if present.
        dismiss();
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }
    @Override
    public void dismiss() {
        // Every dismiss tolerates state loss, so closing after the host has saved its state does
        // not throw.
        dismissAllowingStateLoss();
    }

    public final void showDialog(FragmentManager fragmentManager) {
        // A fixed tag lets the fragment manager find this dialog by that name.
        super.show(fragmentManager, "PrivacyCheckDialog");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
