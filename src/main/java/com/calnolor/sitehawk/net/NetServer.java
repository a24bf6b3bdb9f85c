/*
 * Listens on TCP port 8090 and accepts clients one after another on a background thread. Each
 * client is wrapped in a NetConnection that sends incoming strings to the given Handler. Only the
 * newest connection is kept, so sendMessage writes to the client accepted last.
 */
package com.calnolor.sitehawk.net;

import android.os.Handler;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class NetServer {
	
	private static ServerSocket mServer = null;
	private ServerThread mThread = null;
	private NetConnection mConnect = null;
	private Handler mHandler = null;
	
	public NetServer(Handler handler){
		try {
			mHandler = handler;
			// If binding fails, the exception is only printed and no accept thread starts.
			mServer = new ServerSocket(8090);
			mThread = new ServerThread();
			mThread.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public void sendMessage(String xml) throws IOException{
		mConnect.sendMessage(xml);
	}
	
	class ServerThread extends Thread {
		@Override
		public void run() {
			while(true) {
				try {
					Socket client = mServer.accept();
					System.out.println(client);
					// Each accepted client replaces mConnect. The earlier connection is not closed
					// here, and its read thread keeps running.
					mConnect = new NetConnection(client, mHandler);
					mConnect.connect();
				} catch (IOException e) {
					e.printStackTrace();
					mConnect.disconnect();
				}
			}
		}
	}
}
