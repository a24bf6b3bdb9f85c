/*
 * An intro entry screen that supplies no intro images and names MainActivity as the next screen.
 * The back key opens a confirmation dialog built from R.layout.popdialog instead of the default
 * back action.
 */
package com.calnolor.sitehawk;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class StartActivity extends IntroActivity {

    @Override
    protected void setIntroResources(List<IntroImgResource> introImgRess) {
    	
    }

    @Override
    protected Class<?> nextActivity() {
    	return MainActivity.class;
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		// Back is always consumed here; every other key goes to IntroActivity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			View view = LayoutInflater.from(this).inflate(R.layout.popdialog, null);
			final Dialog exitDialog = new Dialog(this, R.style.SWRDialog);
			exitDialog.setContentView(view);
            TextView vTitle = (TextView)view.findViewById(R.id.dlgtitle);
            vTitle.setText(R.string.Exit);
            TextView vContent = (TextView)view.findViewById(R.id.dlgContent);

			 String exit = getResources().getString(R.string.Exit);
			 exit += " ";
			 exit += getResources().getString(R.string.App);
			 vContent.setText(exit);
            Button btnExit = (Button) view.findViewById(R.id.btnappok);
            Button btnExitCancel = (Button) view.findViewById(R.id.btnappcancel);
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                	// finish followed by System.exit(0) ends the whole process, not only this
                	// screen.
                	finish();
                    System.exit(0);
                }
            });

            btnExitCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                	// Cancel only closes the dialog and leaves the activity running.
                	exitDialog.dismiss();
                }
            });
			exitDialog.show();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	
	
}
