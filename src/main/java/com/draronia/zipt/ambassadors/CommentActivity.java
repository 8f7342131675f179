/*
 * Shows the comments on one news item and lets the user post a new one, reloading the list after
 * each successful post. The item comes through the static newsDataItem, which StartActivity sets
 * and onCreate refreshes from the NewsData extra. Its id drives both the comment request and the
 * post request. The keyboard opens shortly after the screen starts, and it is hidden when a touch
 * lands outside the comment field or a post succeeds. finish always reports RESULT_OK to the
 * caller.
 */
package com.draronia.zipt.ambassadors;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.draronia.zipt.R;
import com.draronia.zipt.adapters.CommentsAdapter;
import com.draronia.zipt.ambassadors.api.AmbassadorApi;
import com.draronia.zipt.ambassadors.models.News;
import com.draronia.zipt.ambassadors.models.data.CommentData;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.extendables.BaseModelResponse;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.utils.Tools;

public class CommentActivity extends BaseActivity {
    /**
     * This field is static so StartActivity can hand the item over. onCreate sets it from the
     * "NewsData" extra when present, so it holds the item this screen was opened with.
     */
    static News newsDataItem;
    private Activity act;
    private CommentsAdapter commentsAdapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView rvMainList;

    private LinearLayout newsFeed;
    private SwitchCompat settingsSwitch;

    private MoPubRecyclerAdapter myMoPubAdapter;


    EditText commentText;
    GestureDetector gestureDetector;

    /**
     * Sets the static field and the extra together, so onCreate sees the same item either way.
     */
    public static void StartActivity(News newsData, BaseActivity activity) {

        Intent intent = new Intent(activity, CommentActivity.class);
        newsDataItem = newsData;
        intent.putExtra("NewsData", newsData);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("NewsData")) {
            newsDataItem = (News) getIntent().getExtras().get("NewsData");
        }
        act = this;
        setContentView(R.layout.activity_comment_ambassadors);
        Tools.sendLocalyticsScreen("Zipt Ambassadors - Settings");
        Tools.setStatusBarPadding(findViewById(R.id.ll_title), this);

        //Backbutton
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Sends the field text under the current item's id; only a response with success set
        // reloads the list, clears the field, restores the hint and hides the keyboard.
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String comment = commentText.getText().toString();
                AmbassadorApi.PostComment postComment = new AmbassadorApi.PostComment(newsDataItem.id, comment);
                getActivity().getSpiceManager().execute(postComment, new CustomSpiceListener<BaseModelResponse>(getActivity()) {
                    @Override
                    public void onRequestSuccess(BaseModelResponse response) {
                        super.onRequestSuccess(response);
                        if (response.success) {
                            loadComments();
                            commentText.setText("");
                            commentText.setHint(R.string.comment);
                            View view = getActivity().getCurrentFocus();
                            if (view != null) {
                                hideKeys(view);
                            }
                        }
                    }
                });
            }
        });

        //Open keyboard
        Handler handler = new Handler();
        // Delayed by 500 ms, and since the runnable only runs after onCreate returns, commentText
        // has been assigned by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                commentText.setEnabled(true);
                commentText.requestFocus();
                InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(INPUT_METHOD_SERVICE);
                mgr.showSoftInput(commentText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);

        // Pan mode shifts the window to keep the focused field above the keyboard instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        commentText = ((EditText) findViewById(R.id.et_message_text));
        // Clears the hint while the field has focus, and restores it on losing focus only when the
        // text is blank after trimming.
        commentText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    commentText.setHint("");
                } else {
                    if (commentText.getText().toString().trim().length() == 0) {
                        commentText.setHint(R.string.comment);
                    }
                }

            }
        });




        commentsAdapter = new CommentsAdapter(this);
        rvMainList = (RecyclerView) findViewById(R.id.recyclerView);
        rvMainList.setLayoutManager(new LinearLayoutManager(this));

        // The adapter gets the item before loadComments, whose callback fills the adapter
        // asynchronously after setAdapter has run.
        commentsAdapter.setNewsDataItem(newsDataItem);
        loadComments();
        rvMainList.setAdapter(commentsAdapter);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Checks each touch-down before child views see it; if the comment field has focus and the
     * touch falls outside its on-screen rectangle, focus is cleared and the keyboard hidden. The
     * event is passed on in every case.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view == commentText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    // Hide Keyboard
                    hideKeys(view);
                }
            }
        }

        return super.dispatchTouchEvent(event);

    }

    private void hideKeys(View view) {
        // Clearing focus also fires the focus listener, which puts the hint back when the text is
        // blank.
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /**
     * Replaces the adapter data only for a non-empty list, so an empty or null response leaves the
     * earlier comments in place. It then scrolls to the last comment, for example to position 9 of
     * 10.
     */
    public void loadComments() {

        AmbassadorApi.GetNewsComments getNewsFeed = new AmbassadorApi.GetNewsComments(newsDataItem.id);
        getSpiceManager().execute(getNewsFeed, new CustomSpiceListener<CommentData>(this) {
            @Override
            public void onRequestSuccess(CommentData discoverData) {
                if (discoverData != null && discoverData.data != null && !discoverData.data.isEmpty()) {
                    commentsAdapter.setData(discoverData.data);
                }
                rvMainList.scrollToPosition(commentsAdapter.getItemCount()-1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Moves focus back to the comment field each time the screen resumes.
        commentText.requestFocus();
    }

    @Override
    public void finish() {
        // Reports RESULT_OK on every exit, the back button included, so a caller that started this
        // screen for a result always sees success.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

}
