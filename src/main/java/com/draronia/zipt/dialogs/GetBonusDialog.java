/*
 * Shows a bonus notice. The title depends on whether the bonus is completed, the body text depends
 * on the bonus type, and OK closes the dialog.
 */
package com.draronia.zipt.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.draronia.zipt.R;

/**
 * Bonus splash shown when a bonus push arrives while the app is in front. The bonus types are
 * those of PushHandle: 1 login loyalty, 2 first bundle, 3 custom register, 4-6 top up, 7 first
 * top-up. "completed" tells whether the bonus goal has been reached.
 */
public class GetBonusDialog extends DialogFragment {

    public static final String TAG = "GetBonusDialogTag";

    /**
     * Both fields are set only by getInstance and read when the view is built; a dialog made any
     * other way has type 0 and completed false.
     */
    private int bonusType;
    private boolean completed;

    public static GetBonusDialog getInstance(int bonusType, boolean completed) {
        GetBonusDialog dialog = new GetBonusDialog();
        dialog.bonusType = bonusType;
        dialog.completed = completed;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_get_bonus, container, false);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // completed picks bonus_push_text; otherwise bonus_in_progress is used.
        tvTitle.setText(completed ? R.string.bonus_push_text : R.string.bonus_in_progress);

        TextView tvBonus = (TextView) view.findViewById(R.id.tv_bonus);
        tvBonus.setText(getBonusText());

        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Returns a string resource id for setText. Types 4, 5 and 6 share one text, so type 5 shows
     * go_to_top_up. Any type outside 1 to 7, such as 0, falls back to bonus_push_text, the same
     * text a completed title uses.
     */
    private int getBonusText() {
        switch (bonusType) {
            case 1:
                return R.string.login_loyalty;
            case 2:
                return R.string.keyBuybundle;
            case 3:
                return R.string.invite_friends;
            case 4:
            case 5:
            case 6:
                return R.string.go_to_top_up;
            case 7:
                return R.string.first_topup;
            default:
                return R.string.bonus_push_text;
        }
    }
}
