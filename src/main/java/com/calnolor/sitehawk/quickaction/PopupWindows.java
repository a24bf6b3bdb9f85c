/*
 * Holds one Dialog per popup, plus the system WindowManager for subclasses. The constructor sets
 * the dialog up with no title and to close on an outside touch. preShow, run before each show,
 * gives the window a transparent background sized to its content.
 */
package com.calnolor.sitehawk.quickaction;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the popups: a Dialog with no title and a transparent background that closes on a
 * touch outside it. The subclass places its window itself.
 */
public class PopupWindows {
	protected Dialog mWindow;
	protected WindowManager mWindowManager;

	public PopupWindows(Context context) {
		mWindow = new Dialog(context);
		mWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWindow.setCanceledOnTouchOutside(true);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Called before each show.
	 */
	protected void preShow() {
		Window win = mWindow.getWindow();
		win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		win.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setContentView(View root) {
		mWindow.setContentView(root);
	}

	/**
	 * Returns the Dialog itself, not its android.view.Window.
	 */
	public Dialog getWindow() {
		return mWindow;
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
