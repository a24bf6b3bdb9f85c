/*
 * Integer command codes that go into the first field of the USBCommand header sent to the device.
 * UsbHost and UsbDataCtr pass them to read_data and write_cmd.
 */
package com.calnolor.sitehawk.usb;

public class UsbCommandEnum {
	public final static int CUSTOM_COMMAND = 0;
	public final static int GET_FW_VERSION = 1;
	public final static int QUERY_SUPPORT = 2;
	public final static int QUERY_REPLY = 3;
	public final static int LOOPBACK = 4;
	public final static int MEMORY_READ = 5;
	public final static int MEMORY_WRITE = 6;

	// USBIO related commands
	public final static int USBIO_START = 7;
	public final static int USBIO_STOP = 8;
	public final static int USBIO_OPEN = 9;
	public final static int USBIO_CLOSE = 10;
	public final static int USBIO_READ = 11;
	public final static int USBIO_READ_REPLY = 12;
	public final static int USBIO_WRITE = 13;
	public final static int USBIO_WRITE_REPLY = 14;
	public final static int USBIO_SEEK_CUR = 15;
	public final static int USBIO_SEEK_END = 16;
	public final static int USBIO_SEEK_SET = 17;
	public final static int USBIO_SEEK_REPLY = 18;
	public final static int USBIO_FILEPTR = 19;

	/**
	 * Scan setup codes. UsbHost sends CHANGEFREQVALUE and CHANGESYSVALUE with its frequency and
	 * system blocks, and READ_DATA fetches the raw point records.
	 */
	public final static int MIXERREG_ADDR = 20;
	public final static int ENATTEN = 21;
	public final static int UNATTEN = 22;
	public final static int CHANGEFREQVALUE = 23;
	public final static int CHANGESYSVALUE = 24;
	public final static int READ_DATA = 25;

	public final static int FLASH_UPDATA = 26;
	public final static int FLAG_READ = 27;
	public final static int FILE_UPDATE = 28;
	public final static int FLASH_READDATA_TOPC = 29;

	/**
	 * CALI_DATA_ADDR returns the 4-byte flash address that ReadCaliData then reads with
	 * FLASH_READDATA_TOPC. getEsn uses CALI_FLAG, and CheckChargeStatus uses CHARGE_STATUS.
	 */
	public final static int CALI_DATA_ADDR = 30;
	public final static int CALI_FLAG = 31;
	public final static int CHIPID_CHANGE = 32;
	public final static int MIXER_REG = 33;
	public final static int CHECK_APPTYPE = 34;
	public final static int WRITE_ESN = 35;
	public final static int RESET_BOARD = 36;
	public final static int CALI_DATA_THREE = 37;
	public final static int START_WRITE_CALI_PARA = 38;
	public final static int CHARGE_STATUS = 39;
	/**
	 * Shares the value 0 with CUSTOM_COMMAND, so the two look the same once sent.
	 */
	public final static int NO_COMMAND = 0;
}
