/*
 * Builds non-cancelable Material alert dialogs with the AlertDialogCustom style. Each shorter
 * message overload fills in one default and delegates down to the eight-argument version: a
 * resource id becomes a string, the title defaults to aviso, the positive label to ok, and there
 * is no negative button. Builders are returned unshown, so callers decide when to show them.
 */
package br.com.pelrenia.taxi.drivermachine.util;

import android.content.Context;
import android.content.DialogInterface;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class Dialog {
	
	public static MaterialAlertDialogBuilder message(Context context, int resid) {
		return message(context, resid, null);
	}

	public static MaterialAlertDialogBuilder message(Context context, String mensagem) {
		return message(context, mensagem, null);
	}
	
	public static MaterialAlertDialogBuilder message(Context context, int resid, ICallback callback) {
		return message(context, context.getResources().getString(resid), callback);
	}

	public static MaterialAlertDialogBuilder message(Context context, String mensagem, ICallback callback) {
		return message(context, context.getResources().getString(R.string.aviso), mensagem, false, callback);
	}
	
	public static MaterialAlertDialogBuilder message(Context context,
			String titulo, String mensagem, boolean finalizar,
			ICallback callback) {
		return message(context, titulo, mensagem, finalizar, context.getString(R.string.ok),
				callback, null, null);
	}

	public static MaterialAlertDialogBuilder message(Context context,
			String titulo, String mensagem, boolean finalizar, String textoPositivo,
			ICallback callback, String textoNegativo, ICallback callbackNegativo) {
		MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogCustom);
		dialog.setTitle(titulo);
		dialog.setMessage(mensagem);
		// Because the dialog is not cancelable, the user can leave it only through a button.
		dialog.setCancelable(false);
		dialog.setPositiveButton(textoPositivo, (dialogInterface, i) -> {
			// When finalizar is true, the process ends with System.exit(0) and the callback is
			// never called.
			if(finalizar)
				System.exit(0);
			else
				if(callback != null)
					callback.callback(null, null);
		});
		// The negative button is added only when its label is not empty, so a null or empty
		// textoNegativo leaves the dialog with a single button.
		if(!Util.ehVazio(textoNegativo))
			dialog.setNegativeButton(textoNegativo, (dialogInterface, i) -> {
				if(callbackNegativo != null)
					callbackNegativo.callback(null, null);
			});
		return dialog;
	}

	public static MaterialAlertDialogBuilder singleChoice(Context context,
			final String titulo, String[] itens, int itemSelecionado,
			DialogInterface.OnClickListener clickListener) {
		// The item listener is null, so only clickListener on OK reacts. Its which argument is the
		// positive-button constant, not the index of the chosen item.
		return new MaterialAlertDialogBuilder(context, R.style.AlertDialogCustom).setTitle(titulo)
				.setSingleChoiceItems(itens, itemSelecionado, null).setPositiveButton(R.string.ok, clickListener)
				.setNegativeButton(R.string.cancelar, (dialogInterface, i) -> dialogInterface.dismiss());
	}
}
