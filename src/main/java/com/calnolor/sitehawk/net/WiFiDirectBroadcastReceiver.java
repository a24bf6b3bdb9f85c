/*
 * Handles Wi-Fi Direct system broadcasts for the activity that registers this receiver. When the
 * peer list changes, it asks the manager for peers, which are delivered to the given
 * PeerListListener. When the group connection reports that it is connected, it asks for the
 * connection details, which go to the ConnectionInfoListener. The start and stop of discovery each
 * show a short toast. Each request is made with the stored channel.
 */
package com.calnolor.sitehawk.net;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.widget.Toast;

import com.calnolor.sitehawk.tool.LogUtil;

public class WiFiDirectBroadcastReceiver extends BroadcastReceiver {
	private WifiP2pManager mManager;
	private WifiP2pManager.Channel mChannel;
	private WifiP2pManager.PeerListListener mPeerListListener;
	private Activity mActivity;
	private WifiP2pManager.ConnectionInfoListener mInfoListener;
	
	/**
	 * The constructor only stores references. Nothing is requested until a broadcast arrives.
	 */
	public WiFiDirectBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel, Activity activity, 
			WifiP2pManager.PeerListListener peerListListener, WifiP2pManager.ConnectionInfoListener infoListener){
		super();
		mManager = manager;
		mChannel = channel;
		mPeerListListener = peerListListener;
		mActivity = activity;
		mInfoListener = infoListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each constant calls equals on the action, so a null action matches no branch instead of
		// throwing.
		String action = intent.getAction();
		if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
			intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
		} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
			// Call WifiP2pManager.requestPeers() to get a list of current peers
			mManager.requestPeers(mChannel, mPeerListListener);
		} else if (WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION.equals(action)) {
			// Respond to peer discovery starting or stopping
			int State = intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, -1);
			// The value -1 is used when the extra is missing. It matches neither constant, so no
			// toast is shown.
			if(State == WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED){
				Toast.makeText(mActivity, "", Toast.LENGTH_SHORT).show();
			}else if(State == WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED){
				Toast.makeText(mActivity, "", Toast.LENGTH_SHORT).show();
			}
		} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
			// Respond to new connection or disconnections
			if(mManager != null){
				// EXTRA_NETWORK_INFO carries the NetworkInfo of the group. isConnected decides
				// whether the connection details are requested.
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
				if(networkInfo.isConnected()){
					LogUtil.i("", "");
					// The details arrive later, in onConnectionInfoAvailable of mInfoListener.
					mManager.requestConnectionInfo(mChannel, mInfoListener);
				}else{
					LogUtil.i("", "");
				}
			}
		} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {

		}

	}

}
