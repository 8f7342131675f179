/*
 * Shows one currency pack as a row with a two-tap purchase button: the first tap selects the row
 * and the second confirms it. The tappedOnce flag holds the selected state between taps. Rows are
 * inflated by newInstance, and onFinishInflate must cache the child views before load fills in
 * quantity and price. Selection, confirmation, and deselection by tapping the row body are all
 * reported to an optional listener.
 */
package com.lorlato.android.ui.candystore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlato.android.data.PCCurrency;
import com.lorlato.android.ui.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class PCBuyCurrencyDisplay extends LinearLayout
{
    PCCurrency currencyInfo;
    /**
     * True from the first button tap until the row is confirmed or cancelled.
     */
    boolean tappedOnce = false;

    private TextView currencyQtyView;

    private Button purchaseButton;
    private DecimalFormat priceFormatter;

    CurrencyDisplayListener listener;

    /**
     * Implemented by the screen that owns the rows, so it can keep a single selection across them
     * and start the purchase on confirmation.
     */
    public interface CurrencyDisplayListener
    {
        void onPurchaseSelected(PCBuyCurrencyDisplay view, PCCurrency currencyInfo);

        void onPurchaseDeselected(PCBuyCurrencyDisplay view, PCCurrency currencyInfo);

        void onPurchaseConfirmed(PCBuyCurrencyDisplay view, PCCurrency currencyInfo);
    }

    public PCBuyCurrencyDisplay(Context context)
    {
        this(context, null);
    }
    public PCBuyCurrencyDisplay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public void setListener(CurrencyDisplayListener listener)
    {
        this.listener = listener;
    }

    /**
     * Returns null when context or currency is null. The parent is passed only for layout params
     * (attachToRoot is false), so the caller must add the row itself.
     */
    public static PCBuyCurrencyDisplay newInstance(Context context, ViewGroup parent, PCCurrency currency, String strProductPrice)
    {
        PCBuyCurrencyDisplay retval = null;
        if (context != null && currency != null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            retval =  (PCBuyCurrencyDisplay)inflater.inflate(R.layout.layout_pc_currency_view, parent, false);
            retval.load(currency, strProductPrice);
        }

        return retval;
    }

    private void initialize(Context context)
    {
        // A tap on the row outside the button acts only while the row is selected. It cancels the
        // selection and reports a deselect.
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (tappedOnce) {
                    cancelSelection();
                    if (listener != null) {
                        listener.onPurchaseDeselected(PCBuyCurrencyDisplay.this, currencyInfo);
                    }
                }
            }
        });
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // These children exist only once inflation finishes, so load and cancelSelection rely on
        // this having run.
        currencyQtyView = (TextView)findViewById(R.id.textview_currency_qty);
        purchaseButton = (Button)findViewById(R.id.button_pc_purchase);
        purchaseButton.setOnClickListener(purchaseClickListener);
    }

    /**
     * Clears the texts, then sets the quantity and the button price. A non-null productPrice is
     * shown as given; otherwise getPrice() is formatted, so a price of 1234 shows as "$1,234.00".
     */
    public void load(PCCurrency currency, String productPrice)
    {
        if (currency != null) {
            // Reset states
            resetUI();

            currencyInfo = currency;

            if (currencyInfo != null) {
                currencyQtyView.setText(String.valueOf(currencyInfo.getQuantity()));
                // Built once per row and reused. Fixed separators keep the output the same in
                // every locale.
                if (priceFormatter == null)
                {
                    final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                    symbols.setGroupingSeparator(',');
                    symbols.setDecimalSeparator('.');
                    priceFormatter = new DecimalFormat("$#,##0.00",symbols);
                }

                if (productPrice != null) {
                    purchaseButton.setText(productPrice);
                } else {
                    purchaseButton.setText(priceFormatter.format(currencyInfo.getPrice()));
                }
            }
        }
    }

    /**
     * Does nothing unless the row is selected. The button text is restored from the formatter, and
     * priceFormatter is set because selection needs currencyInfo, which load assigns only after
     * building the formatter.
     */
    public void cancelSelection()
    {
        if (tappedOnce) {
            tappedOnce = false;
            purchaseButton.setText(priceFormatter.format(currencyInfo.getPrice()));
        }
    }

    private void resetUI()
    {
        currencyQtyView.setText("");
        purchaseButton.setText(R.string.pc_purchase);
    }

    View.OnClickListener purchaseClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The first tap selects the row and the second confirms the purchase.
            if (!tappedOnce) {
                dispatchPurchaseSelected();
            } else {
                dispatchPurchaseConfirmed();
            }
        }
    };

    final void dispatchPurchaseSelected()
    {
        if (currencyInfo != null)
        {
            tappedOnce = true;
            // The button switches to the purchase label to prompt the second tap.
            purchaseButton.setText(R.string.pc_purchase);

            if (listener != null) {
                listener.onPurchaseSelected(this,currencyInfo);
            }
        }
    }

    final void dispatchPurchaseConfirmed()
    {
        if (currencyInfo != null) {
            // The row is reset before the listener is notified, so it shows its price again
            // whatever the listener does.
            cancelSelection();
            if (listener != null) {
                listener.onPurchaseConfirmed(this,currencyInfo);
            }
        }
    }
}
