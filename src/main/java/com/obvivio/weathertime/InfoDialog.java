/*
 * Shows a simple dialog with its own layout, a given title and message, and a single OK button
 * that closes it. The title and message are kept from the constructor and set on their text views
 * in onCreate.
 */
package com.obvivio.weathertime;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class InfoDialog extends Dialog implements
        View.OnClickListener {

    public Activity c;
    public Dialog d;
    public Button mBtnOk;
    public TextView mTvTitle;
    public TextView mTvMessage;
    public String mMessage;
    public String mTitle;

    public InfoDialog(Activity a, String title, String msg) {
        super(a);
        this.c = a;
        this.mMessage = msg;
        this.mTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window rejects feature requests once content
        // is set; it hides the standard title, so only the layout's own title view shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.info_dialog);
        mBtnOk = (Button) findViewById(R.id.info_dialog_ok);
        mTvTitle = (TextView)findViewById(R.id.info_dialog_title);
        mTvTitle.setText(mTitle);
        mTvMessage = (TextView)findViewById(R.id.info_dialog_message);
        mTvMessage.setText(mMessage);
        mBtnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
            // OK is the only view given this listener, so any call here closes the dialog.
            dismiss();
    }
}
