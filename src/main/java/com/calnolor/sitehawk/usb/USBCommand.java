/*
 * Holds one 12-byte command header of three ints (command, data, count) and writes them at offsets
 * 0, 4 and 8 through MainActivity.IntToBytes.
 */
package com.calnolor.sitehawk.usb;

import com.calnolor.sitehawk.MainActivity;

public class USBCommand {

	int u32_Command;
	int u32_Data;
	int u32_Count;
	public int len = 4 * 3;

	public USBCommand(int cmd, int data, int count) {
		u32_Command = cmd;
		u32_Data = data;
		u32_Count = count;
	}

	public int ToBytes(byte[] b) {
		MainActivity.IntToBytes(u32_Command, b, 0);
		MainActivity.IntToBytes(u32_Data, b, 4);
		MainActivity.IntToBytes(u32_Count, b, 8);
		return len;
	}
}
