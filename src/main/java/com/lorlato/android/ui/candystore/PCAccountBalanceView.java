/*
 * Shows the current user's wallet balance as a tappable badge. The static factories inflate it
 * from layout_pc_account_balance, either on its own or swapped into another view's slot.
 * onFinishInflate binds the container, label and plus icon. reload reads the balance and
 * setBalance writes it with comma grouping. Touches bounce the container, and a release reports a
 * tap to the listener while tap events are enabled.
 */
package com.lorlato.android.ui.candystore;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlato.android.ui.R;
import com.lorlato.android.user.PicoUser;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class PCAccountBalanceView extends LinearLayout {

    /*
     * Private
     */
    private static DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols();
    /**
     * Shared by every instance and built lazily on the first setBalance call, together with the
     * static decimalSymbols.
     */
    private static DecimalFormat decimalFormat = null;
    private TextView balanceLabel;
    private ImageView plusIcon;
    private LinearLayout container;
    private Animation bounceOnAnim;
    private Animation bounceOffAnim;
    private BalanceViewListener listener;
    /**
     * Gates both the bounce animations and the listener in onTouchEvent; when false, onTouchEvent
     * still returns true without calling super.
     */
    private boolean enableTapEvents = true;

    /*
     * Getters/Setters
     */
    public boolean isEnableTapEvents() {
        return enableTapEvents;
    }

    public void setEnableTapEvents(boolean enableTapEvents) {
        this.enableTapEvents = enableTapEvents;
    }

    /*
     * Setter to assign a listener to this view.
     */
    public void setListener(BalanceViewListener listener) {
        this.listener = listener;
    }

    /*
     * Interfaces
     */
    public interface BalanceViewListener {
        void onTapped(PCAccountBalanceView view);
    }

    /*
     * Used to get a new instance of this view ready to be added to some view container.
     */
    public static PCAccountBalanceView newInstance(Context context, ViewGroup root) {

        PCAccountBalanceView view = null;

        if (context != null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout's root element must be a PCAccountBalanceView or this cast throws.
            // Passing false means root only supplies layout params and nothing is attached. A null
            // context yields null.
            view = (PCAccountBalanceView) li.inflate(R.layout.layout_pc_account_balance, root, false);
        }

        return view;
    }

    /*
     * Replaces a view with a newly inflated instance of PCAccountBalanceView in the view tree
     * of the passed in view parent view hierarchy.
     */
    public static PCAccountBalanceView replaceWithInstance(Context context, View replaceView, ViewGroup root) {

        PCAccountBalanceView replacementView = newInstance(context, root);

        if (replacementView != null) {
            try {
                // If replaceView has no parent, getParent returns null and the caught
                // NullPointerException makes the method return null, discarding the inflated view.
                ViewGroup containerView = (ViewGroup)replaceView.getParent();
                // Reusing the old child's index keeps the replacement in the same position among
                // its siblings.
                int index = containerView.indexOfChild(replaceView);
                containerView.removeViewAt(index);
                containerView.addView(replacementView, index);
            } catch (NullPointerException exp){
                exp.printStackTrace();

                replacementView = null;
            }
        }

        return replacementView;
    }

    /*
     * Constructor
     */
    public PCAccountBalanceView(Context context) {
        this(context, null);
    }

    public PCAccountBalanceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    /*
     * Private
     */
    private void initialize(Context context) {

        bounceOnAnim = AnimationUtils.loadAnimation(context, R.anim.pc_view_bounce_on);
        bounceOffAnim = AnimationUtils.loadAnimation(context, R.anim.pc_view_bounce_off);
    }

    /*
     * Overriden View class methods
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are bound only when the inflated layout contains the container; otherwise
        // container, balanceLabel and plusIcon stay null.
        if (findViewById(R.id.account_balance_container) != null) {
            container = (LinearLayout) findViewById(R.id.account_balance_container);
            balanceLabel = (TextView) container.findViewById(R.id.account_balance_label);
            plusIcon = (ImageView) container.findViewById(R.id.icon_plus);

            // default behavior
            showPlusIcon(true);
        }
    }
	
    /*
     * Public
     */
	public void reload() {

		int balance = 0;

		PicoUser currentUser = PicoUser.currentUser();

        if (currentUser != null) {
            // make sure the current user actually has a valid store profile for requesting a balance
            if (currentUser.getStoreUser() != null) {
                // intValue drops any fractional part of the wallet balance before display. Without
                // a store profile the balance stays 0.
                balance = currentUser.getStoreUser().getWallet().getBalance().intValue();
            }
        }

		setBalance(balance);
	}

	public void setBalance(int balance) {
		
		// The first call sets ',' as the grouping separator. Pattern "#,###,###" groups by threes,
		// so 1234567 becomes "1,234,567" and -1500 becomes "-1,500".
		if (decimalFormat == null) {
			decimalSymbols.setGroupingSeparator(',');
			decimalFormat = new DecimalFormat("#,###,###",
					decimalSymbols);
		}

        // Before onFinishInflate binds the label, the formatted text is simply not shown.
        if (balanceLabel != null) {
            balanceLabel.setText(decimalFormat.format(balance));
        }
	}

    /*
     * Public methods
     */
    /*
     * Causes the plus icon to get shown or hidden. The default behavior is to show the plus icon.
     */
    public void showPlusIcon(boolean showIcon) {

        if (showIcon) {
            plusIcon.setVisibility(VISIBLE);
        } else {
            // INVISIBLE hides the icon but keeps its space, so the label does not shift when the
            // icon toggles.
            plusIcon.setVisibility(INVISIBLE);
        }
    }

    /*
     * Private
     */
    /*
     * Dispatches the tapped event to a registered listener.
     */
    private void dispatchTapped() {
        if (listener != null) {
            if (enableTapEvents) {
                listener.onTapped(this);
            }
        }
    }

    /*
     * Private
     */
    private void animateBounce(boolean on) {

        if (container != null) {

            if (on) {
                if (bounceOnAnim != null) {
                    container.startAnimation(bounceOnAnim);
                }
            } else {
                if (bounceOffAnim != null) {
                    container.startAnimation(bounceOffAnim);
                }
            }
        }
    }
	
    /*
     * Override
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Starting at true consumes down, up and cancel events, so this view keeps receiving the
        // rest of the gesture.
        boolean retVal = true;

        if (enableTapEvents) {
            switch (MotionEventCompat.getActionMasked(event)) {

                case MotionEvent.ACTION_DOWN: {
                    animateBounce(true);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    animateBounce(false);

                    // The tap fires on release, right after the bounce-off animation starts, and
                    // only reaches the listener if enableTapEvents is still true.
                    dispatchTapped();
                    break;
                }

                // cancel
                case MotionEvent.ACTION_CANCEL:
                // A touch outside is handled like a cancel: the container bounces back and no tap
                // is dispatched.
                case MotionEvent.ACTION_OUTSIDE: {
                    animateBounce(false);
                    break;
                }

                default:
                    // Other actions, such as moves, get the default LinearLayout handling and its
                    // return value.
                    retVal = super.onTouchEvent(event);
                    break;
            }
        }

        return retVal;
    }
}
