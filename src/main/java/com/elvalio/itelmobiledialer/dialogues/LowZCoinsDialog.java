/*
 * Hosts a single alert that offers to buy coins or to cancel, and finishes itself after any
 * outcome. Choosing to buy opens the coin purchase screen first; cancel and back only finish the
 * activity.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.elvalio.itelmobiledialer.ims.stickers.StoreCurrencyPurchaseActivity;
import com.draronia.zipt.R;

/**
 * Not enough Z-coins for a sticker pack: offers to buy coins.
 */
public class LowZCoinsDialog extends Activity {
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity shows nothing but this dialog, so every choice and the cancel listener end
		// in finish, which leaves no empty activity on screen.
		dialog = new AlertDialog.Builder(this).setIcon(R.drawable.ic_zipt_coin_small).setMessage(R.string.low_zcoins)
				.setPositiveButton(R.string.buy_zcoins, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(LowZCoinsDialog.this, StoreCurrencyPurchaseActivity.class));
						finish();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog here so that it is not left attached to a destroyed window.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
