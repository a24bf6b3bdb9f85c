/*
 * Asks for a site name before a screenshot is saved. The field starts with the chart's current
 * site name, and tapping it opens MainActivity's text input with code 25. OK copies the text into
 * the chart, and Cancel leaves the chart's name unchanged. Both then send a SCREEN_SHOTS message
 * carrying the given type and file name to the handler, and close the dialog.
 */
package com.calnolor.sitehawk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calnolor.sitehawk.base.InputObject;
import com.calnolor.sitehawk.enumeration.HandlerCmd;
import com.calnolor.sitehawk.tool.LogUtil;

public class EditSiteNameDialog extends Dialog implements View.OnClickListener {
    private Context m_context;
    public static final String TAG = "sitehawk";

    private Button btnOK, btnCancel;

    private TextView tvSiteName;
    private Handler mHandler;
    private String mSiteName;
    private String mFileName;
    private int mType;

    /**
     * Sets the handler that receives the result message.
     *
     * @param handler
     */
    public void setHandler(Handler handler) {
        // The handler must be set before OK or Cancel is pressed, because both send to it without
        // a null check.
        this.mHandler = handler;
    }

    public String getSiteName() {
        return mSiteName;
    }

    public void setSiteName(String siteName) {
        this.mSiteName = siteName;
    }
    public EditSiteNameDialog(Context context,String filename,int type) {
        super(context, R.style.SWRDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sitename_dialog);
        m_context = context;
        mFileName = filename;
        mType = type;
        initCtr();
        initEvent();

    }

    public void initCtr() {
        tvSiteName = (TextView) this.findViewById(R.id.sitename);
        // The field is prefilled from the chart, so pressing OK unedited stores the same name
        // again.
        tvSiteName.setText(MainActivity.chart.getSiteName());
        btnOK = (Button) this.findViewById(R.id.btnappok);
        btnCancel = (Button) this.findViewById(R.id.btnappcancel);
    }

    private void initEvent() {
        tvSiteName.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnappok:
                LogUtil.d(TAG, "Cableok");
                // Stores the text locally and then in the chart before the screenshot message is
                // sent, so the capture sees the new name.
                setSiteName(tvSiteName.getText().toString());
                MainActivity.chart.setSiteName(mSiteName);
                // The message carries the type in arg1 and the file name under the key "filename"
                // in its data bundle.
                Message msg = Message.obtain();
                msg.what = HandlerCmd.SCREEN_SHOTS;
                msg.arg1 = mType;
                Bundle bundle = new Bundle();
                bundle.putCharSequence("filename", mFileName);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                dismiss();
                break;
            case R.id.btnappcancel:
                LogUtil.d(TAG, "CableCancel");
                // Cancel sends the same message as OK, so the screenshot is still taken, but the
                // chart keeps its old site name.
                msg = Message.obtain();
                msg.what = HandlerCmd.SCREEN_SHOTS;
                msg.arg1 = mType;
                bundle = new Bundle();
                bundle.putCharSequence("filename", mFileName);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                dismiss();
                break;
            case R.id.sitename:
                MainActivity.inputTitle = m_context.getString(R.string.Site_title);
                // The input object wraps the site name view itself, with code 25, so the entered
                // text can land in the field that OK reads.
                InputObject io = new InputObject(m_context, tvSiteName, 25);
                v.setTag(io);
                ((MainActivity) m_context).ShowInputDialog(v, 1);
            default:
                break;
        }
    }
}
