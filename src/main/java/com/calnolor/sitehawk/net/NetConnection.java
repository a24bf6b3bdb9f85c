/*
 * Wraps one TCP socket in Java data streams. sendMessage writes strings, and a separate thread
 * reads strings in a loop and posts each one to a Handler as a REMOTE message with the string in
 * obj. An instance is built either from an address, which opens the socket at once, or from a
 * socket that is already accepted. connect starts the read thread. disconnect clears the loop flag
 * and closes both streams.
 */
package com.calnolor.sitehawk.net;

import android.os.Handler;
import android.os.Message;

import com.calnolor.sitehawk.enumeration.HandlerCmd;
import com.calnolor.sitehawk.tool.LogUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

public class NetConnection  extends Thread{

	private static final String Tag = "WifiRemote";
	private Socket mSocket = null;
	public DataOutputStream mWriter = null;
	public DataInputStream mReader = null;
	public int mPort = 8090;
	private Handler mHandler = null;
	private boolean mConnectFlag = true;
	public String mIp;
	public NetConnection(String ip, int port, Handler handler){
		mHandler = handler;
		mIp = ip;
		mPort = port;
		// If the connection fails, the exception is only printed and mSocket stays null, so
		// connect tries to open the socket again.
		init(ip, port);
	}
	
	public NetConnection(Socket socket, Handler handler){
		try {
			mHandler = handler;
			mSocket = socket;
			mWriter = new DataOutputStream(mSocket.getOutputStream());
			mReader = new DataInputStream(mSocket.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void init(String ip, int port) {
		try {
			mSocket = new Socket(ip, port);
			mWriter = new DataOutputStream(mSocket.getOutputStream());
			mReader = new DataInputStream(mSocket.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void connect(){
		if(null == mSocket){
			init(mIp, mPort);
		}
		mConnectFlag = true;
		// A Thread can be started only once, so calling connect a second time on the same object
		// throws IllegalThreadStateException.
		this.start();
	}
	
	public void disconnect(){
		try {
			mConnectFlag = false;
			mWriter.close();
			mReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendMessage(String xml) throws IOException{
		// writeUTF prefixes the string with a two-byte length in modified UTF-8, which matches
		// readUTF on the peer. A string that encodes to more than 65535 bytes throws
		// UTFDataFormatException.
		mWriter.writeUTF(xml);
	}
	
	@Override
	public void run() {
		super.run();
		while(mConnectFlag) {
			try {
				LogUtil.d(Tag, "read thread");
				// Blocks until a whole length-prefixed string has arrived.
				String xml = mReader.readUTF();
				System.out.println(xml);
				Message msg = Message.obtain();
				msg.what = HandlerCmd.REMOTE;
				msg.obj = xml;
				mHandler.sendMessage(msg);
			} catch (EOFException e) {
				e.printStackTrace();
				System.out.println("=-=EOFException---");
				// Any read failure, including the peer closing the stream, ends the loop because
				// disconnect clears mConnectFlag.
				disconnect();
			} catch (Exception e){
				e.printStackTrace();
				disconnect();
			}
		}
	} 
}
