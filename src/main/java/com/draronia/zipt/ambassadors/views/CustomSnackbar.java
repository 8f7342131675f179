/*
 * Shows an indefinite snackbar whose built-in text is hidden and replaced by an inflated layout
 * with a title, a message and a close button over a rounded background. Tapping close or the body
 * dismisses it and stores false under the "NewambassadorShouldShow" preference; a body tap then
 * also forwards to the optional click listener.
 */
package com.draronia.zipt.ambassadors.views;

import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;

public class CustomSnackbar {
    public static void show(View view, String title, String msg, final View.OnClickListener clickListener) {
        // LENGTH_INDEFINITE keeps the snackbar up until one of the two handlers below dismisses
        // it; the text given here is hidden right after and never shown.
        final Snackbar snackbar = Snackbar.make(view, "Welcome to AndroidHive", Snackbar.LENGTH_INDEFINITE);

        // Get the Snackbar's layout view
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Hide the built-in text view
        layout.findViewById(android.support.design.R.id.snackbar_text).setVisibility(View.INVISIBLE);
        // Use the rounded background
        layout.setBackground(ContextCompat.getDrawable(layout.getContext(), R.drawable.rounded_snackbar_bg));

        // Inflate our custom view
        View snackView = LayoutInflater.from(view.getContext()).inflate(R.layout.layout_custom_snackbar, layout, false);
        // Configure the view
        TextView tvTitle = (TextView) snackView.findViewById(R.id.snack_title);
        TextView tvMessage = (TextView) snackView.findViewById(R.id.snack_message);

        tvTitle.setText(title);
        tvMessage.setText(msg);

        snackView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                // Both dismissal paths write false under this same key.
                ZiptApp.getSharedPreferences().setCustomBoolean("NewambassadorShouldShow", false);
            }
        });

        snackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                ZiptApp.getSharedPreferences().setCustomBoolean("NewambassadorShouldShow", false);
                // The listener is optional; with null the tap only dismisses and updates the
                // preference.
                if(clickListener!=null){
                    clickListener.onClick(v);
                }
            }
        });

        // Add the view to the Snackbar's layout
        layout.addView(snackView);
        // Show the Snackbar
        snackbar.show();
    }
}
