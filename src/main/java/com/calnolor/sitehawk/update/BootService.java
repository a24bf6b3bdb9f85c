/*
 * Relaunches the app after it is replaced by an update. onCreate registers a receiver for the
 * package-replaced broadcast. When that broadcast arrives, the receiver starts the package's MAIN
 * activity in a new task.
 */
package com.calnolor.sitehawk.update;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.calnolor.sitehawk.tool.LogUtil;

public class BootService extends Service {
	private InstallFinishReceiver recv;
	public static final String strACT = Intent.ACTION_MY_PACKAGE_REPLACED;
	@Override
	public IBinder onBind(Intent arg0) {
		LogUtil.d("sitehawk","service onBind");
		return null;
	}
	
	@Override
	public void onCreate() {
		LogUtil.d("sitehawk","service onCreate");
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MY_PACKAGE_REPLACED);
		recv = new InstallFinishReceiver();
		registerReceiver(recv, filter);
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	public class InstallFinishReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("sitehawk","InstallFinishReceiver");
			// strACT is the same action the filter registers, so this check only screens out
			// anything else that reaches the receiver.
			if(intent.getAction().equals(strACT)){
				Intent startIntent = new Intent();
		        startIntent.setPackage("com.calnolor.sitehawk");//这里的package就是你试图启动的apk的包名
		        startIntent.setAction(Intent.ACTION_MAIN);//“android.intent.action.MAIN”
		        // The receiver's context is not an activity, so NEW_TASK is required.
		        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        context.startActivity(startIntent);
			}
		}
		
	}
}
