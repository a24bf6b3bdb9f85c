package com.calnolor.sitehawk.archive;

/**
 * Universal Interface to the underlying disk file.
 */
public interface NFile {
	/**
	 * Relative to beginning of file.
	 */
	public static final int SEEK_SET = 0;
	/**
	 * Relative to current position. 
	 */
	public static final int SEEK_CUR = 1;
	/**
	 * Relative to the very end of file.
	 */
	public static final int SEEK_END = 2;


	/**
	 * Open a file for binary read.
	 * 
	 * @return true on success
	 */
	public abstract boolean open();

	/**
	 * Open a file for binary update.
	 * 
	 * @return true on success
	 */
	public abstract boolean openPlus();

	/**
	 * Close a file.
	 */
	public abstract void close();

	/**
	 * Unlink a file. Its handle shall be closed beforehand.
	 */
	public abstract void clear();

	/**
	 * Read sequentially from a binary file.
	 * 
	 * @param dest, the destination byte array
	 * @param size, the byte size to read
	 * @return the number of bytes read
	 */
	public abstract int read(byte[] dest, int size);

	/**
	 * Write sequentially to a binary file.
	 * 
	 * @param src, the source byte array
	 * @param size, the byte size to write
	 * @return the number of bytes written
	 */
	public abstract int write(byte[] src, int size);

	/**
	 * Flush the file writes.
	 */
	public abstract void flush();

	/**
	 * Seek to a position in the file.
	 * 
	 * @param offset of whence, as possibly be negative
	 * @param whence  SEEK_SET SEEK_CUR SEEK_END
	 */
	public abstract void seek(int offset, int whence);

	/**
	 * Tell current position of the file.
	 * @return the number corresponding to current offset of the file
	 */
	public abstract int tell();

	/**
	 * Check for EOF
	 */
	public abstract boolean isEof();

	/**
	 * Dump a file to a buffer (byte array)
	 *
	 * @return the bytes coming from the file
	 */
	public abstract byte[] toBytes();
}
