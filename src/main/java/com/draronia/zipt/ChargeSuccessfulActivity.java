/*
 * Confirmation screen shown after a charge. It builds a promotional sentence from four string
 * resources: two plain pieces alternate with two pieces coloured in the app colour and made bold.
 * It also shows the balance passed in the "balance" extra with a dollar sign in front. Back
 * finishes without setting a result, while both the "activate now" and "not now" choices return
 * RESULT_OK.
 */
package com.draronia.zipt;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.utils.Tools;

public class ChargeSuccessfulActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout llTitle;
    RelativeLayout rlActivateNow, rlNotNow;
    TextView tvFreeCredits, tvBalance;
    ImageButton btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_successful);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        llTitle = (LinearLayout) findViewById(R.id.ll_title);
        tvFreeCredits = (TextView) findViewById(R.id.tv_free_credits);
        rlActivateNow = (RelativeLayout) findViewById(R.id.rl_activate_now);
        rlNotNow = (RelativeLayout) findViewById(R.id.rl_not_now);
        tvBalance = (TextView) findViewById(R.id.tv_balance);

        Tools.setStatusBarPadding(llTitle, this);

        btnBack.setOnClickListener(this);
        rlActivateNow.setOnClickListener(this);
        rlNotNow.setOnClickListener(this);

        // The sentence is appended in a fixed order: plain text, highlighted text, plain text,
        // highlighted text.
        SpannableStringBuilder strInfo = new SpannableStringBuilder();
        String noSpan = getResources().getString(R.string.you_want_free_credits);
        Spannable freeCredits10 = new SpannableString(getResources().getString(R.string.you_want_free_10));
        String notSpan = getResources().getString(R.string.you_want_more);
        Spannable freeCreditFor = new SpannableString(getResources().getString(R.string.you_want_for_free));

        strInfo.append(noSpan);
        // Each highlighted piece gets a colour span and a bold span over its whole length.
        // Exclusive bounds keep text later inserted at either edge unstyled, and the builder
        // carries the spans over when the piece is appended.
        freeCredits10.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.zipt)), 0, freeCredits10.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        freeCredits10.setSpan(new StyleSpan(Typeface.BOLD), 0, freeCredits10.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        strInfo.append(freeCredits10);
        strInfo.append(notSpan);
        freeCreditFor.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.zipt)), 0, freeCreditFor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        freeCreditFor.setSpan(new StyleSpan(Typeface.BOLD), 0, freeCreditFor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        strInfo.append(freeCreditFor);

        // SPANNABLE buffer type keeps the spans so the two highlighted pieces render styled.
        tvFreeCredits.setText(strInfo, TextView.BufferType.SPANNABLE);

        // Any extras at all trigger the format. For example, a balance of "12.50" shows as
        // "$12.50"; if there is no "balance" key, String.format prints "$null".
        if(getIntent().getExtras() != null){
            tvBalance.setText(String.format("$%s", getIntent().getStringExtra("balance")));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // No setResult here, so the caller receives the default RESULT_CANCELED.
            case R.id.btn_back:
                finish();
                break;
            // Both this choice and "not now" return RESULT_OK, so the caller cannot tell them
            // apart by result code.
            case R.id.rl_activate_now:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.rl_not_now:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
