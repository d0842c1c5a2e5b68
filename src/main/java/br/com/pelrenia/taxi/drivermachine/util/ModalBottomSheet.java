/*
 * Builds and shows a bottom-sheet dialog with a title, an HTML message and up to two buttons, and
 * returns it so callers can dismiss it. The two short overloads fill in the arguments of the full
 * one.
 */
package br.com.pelrenia.taxi.drivermachine.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.servico.core.IBasicCallback;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ModalBottomSheet {

    /**
     * Message only: the positive button is hidden, and the negative button keeps its layout text
     * and only dismisses. The dialog is cancelable.
     */
    public static BottomSheetDialog show(Context context, String title, String message){
        return show(context, title, message, false, false, null, null, true, null,null, true, null);
    }

    /**
     * Shows both buttons; the negative button only dismisses.
     */
    public static BottomSheetDialog show(Context context, String title, String message, boolean destructive, String optButtonText, IBasicCallback optButtonCallback, String outButtonText){
        return show(context, title, message, true, destructive, optButtonText, optButtonCallback, true, outButtonText, null, true, null);
    }

    public static BottomSheetDialog show(Context context, String title, String message, boolean haveOptions, boolean destructive, String optButtonText, IBasicCallback optButtonCallback, boolean haveOutOption, String outButtonText, IBasicCallback outButtonCallback, boolean cancelable, DialogInterface.OnDismissListener onDismissListener){
        BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
        dialog.setContentView(R.layout.bottom_sheet_modal);

        TextView txtTitulo = dialog.findViewById(R.id.txtTitulo);
        TextView txtDescricao = dialog.findViewById(R.id.txtDescricao);
        Button btnPositivo = dialog.findViewById(R.id.btnPositivo);
        Button btnNegativo = dialog.findViewById(R.id.btnNegativo);

        // A null title keeps the layout's own text.
        if (title != null) {
            txtTitulo.setText(title);
        }

        // The message is rendered as legacy-mode HTML; an empty message hides the description
        // view.
        if (!Util.ehVazio(message)) {
            txtDescricao.setText(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            txtDescricao.setVisibility(View.GONE);
        }

        if (haveOptions) {
            if (destructive) {
                // The destructive tint applies only when the positive button is shown.
                btnPositivo.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.destructive5)));
            }
            if (!Util.ehVazio(optButtonText)) {
                btnPositivo.setText(optButtonText);
            }
            // The callback runs before dismiss, and the dialog is dismissed even when there is no
            // callback.
            btnPositivo.setOnClickListener(view -> {
                if (optButtonCallback != null) {
                    optButtonCallback.callback();
                }
                dialog.dismiss();
            });
        } else {
            btnPositivo.setVisibility(View.GONE);
        }

        if (haveOutOption) {
            if (!Util.ehVazio(outButtonText)) {
                btnNegativo.setText(outButtonText);
            }
            btnNegativo.setOnClickListener(view -> {
                if (outButtonCallback != null) {
                    outButtonCallback.callback();
                }
                dialog.dismiss();
            });
        } else {
            btnNegativo.setVisibility(View.GONE);
        }
        // One flag controls both back-press cancel and dismiss on outside touch.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        // The listener fires on every dismissal, including button clicks, because both buttons
        // call dismiss.
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }

        dialog.show();

        return dialog;
    }

}
