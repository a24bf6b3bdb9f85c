/*
 * Wraps one file opened either for reading or for writing. createFile only records the path and
 * direction, open creates the stream, and close releases it. Values must be read back in the same
 * order and types they were written. Every read and write catches its own exceptions, so errors,
 * end of file and calls on a closed archive give default values or are silently dropped rather
 * than thrown.
 */
package com.calnolor.sitehawk.archive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Binary archive file read or written in sequence: big-endian int and double, one-byte boolean,
 * length-prefixed strings (DataInputStream/DataOutputStream). writeStringD writes plain UTF-8
 * text. Past the end of the file, or when not open, reads give 0, false or "".
 */
public class NArchive {
	private String path;
	private boolean forRead;
	private DataInputStream in;
	private DataOutputStream out;

	private NArchive(String path, boolean forRead) {
		this.path = path;
		this.forRead = forRead;
	}

	/**
	 * No file is touched until open().
	 * 
	 * @param forRead true to read, false to write
	 */
	public static NArchive createFile(String path, boolean forRead) {
		return new NArchive(path, forRead);
	}

	/**
	 * Opens the file for reading, or creates or truncates it for writing.
	 * 
	 * @return false when the file cannot be opened
	 */
	public boolean open() {
		// Any stream from an earlier open is closed first, so open can be called again to start
		// over. On failure both streams stay null, so later reads return defaults and writes do
		// nothing.
		close();
		try {
			if (forRead) {
				in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
			} else {
				// Output is buffered, so written values reach the file only when the buffer fills
				// or close is called.
				out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void close() {
		try {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
		}
		in = null;
		// Both fields are cleared even if closing threw, so a second close does nothing.
		out = null;
	}

	public int readInt() {
		try {
			return in.readInt();
		} catch (Exception e) {
			return 0;
		}
	}

	public double readDouble() {
		try {
			return in.readDouble();
		} catch (Exception e) {
			return 0;
		}
	}

	public boolean readBoolean() {
		try {
			return in.readBoolean();
		} catch (Exception e) {
			return false;
		}
	}

	public String readString() {
		try {
			// Reads a two-byte length and then the modified UTF-8 bytes that writeString wrote.
			// Text written by writeStringD cannot be read back here.
			return in.readUTF();
		} catch (Exception e) {
			return "";
		}
	}

	public void writeInt(int v) {
		try {
			out.writeInt(v);
		} catch (Exception e) {
		}
	}

	public void writeDouble(double v) {
		try {
			out.writeDouble(v);
		} catch (Exception e) {
		}
	}

	public void writeBoolean(boolean v) {
		try {
			out.writeBoolean(v);
		} catch (Exception e) {
		}
	}

	public void writeString(String s) {
		try {
			// writeUTF throws for text longer than 65535 encoded bytes, and that error is
			// swallowed here.
			out.writeUTF(s);
		} catch (Exception e) {
		}
	}

	/**
	 * Writes the text as UTF-8 bytes, with no length or terminator.
	 */
	public void writeStringD(String s) {
		try {
			out.write(s.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
		}
	}
}
