/*
 * Shows a dialog with no title bar, a text line and two buttons, whose text comes from the
 * resource ids passed in; each button closes the dialog and then runs the listener the caller
 * supplied.
 */
package com.jalsario.fishes.application.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jalsario.fishes.pro.wallpaper.R;

public class RateDialog extends Dialog {
    @InjectView(R.id.dialog_text)
    TextView title;

    @InjectView(R.id.dialog_button_no)
    Button buttonNo;

    @InjectView(R.id.dialog_button_yes)
    Button buttonYes;

    public RateDialog(Context context, int titleId, int yesId, int noId, final View.OnClickListener yesClickListener, final View.OnClickListener noClickListener) {
        super(context);
        // Window features must be requested before content is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_feedback);
        getWindow().setBackgroundDrawableResource(R.drawable.card_v3);

        // Injection runs after setContentView because the views it looks up come from that layout.
        ButterKnife.inject(this);

        title.setText(titleId);
        buttonNo.setText(noId);
        buttonYes.setText(yesId);

        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first lets the listener open another dialog without this one staying
                // on screen; a null listener throws here on click.
                dismiss();
                noClickListener.onClick(v);
            }
        });

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                yesClickListener.onClick(v);
            }
        });
    }
}
