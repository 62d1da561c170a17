/*
 * Reads a little-endian binary format from a wrapped stream. When compressed is set, it first
 * inflates raw deflate data taken through SubStreamReader. The bulk read keeps reading until the
 * requested length is filled, and every typed reader goes through it by way of readBytes. Strings
 * are a LEB128 byte count followed by bytes, the layout BinaryWriter produces.
 */
package com.solroren.swe.swegamification.gametransportmodule.data;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class BinaryReader extends InputStream {
	private InputStream is;
	private Inflater inflater;

	/**
	 * Copies count bytes in chunks of at most 8192, never asking for more than remains, and
	 * returns the number copied. A source that ends early raises EOFException. A read returning 0
	 * ends the loop with a smaller total.
	 */
	public static long copyStream(InputStream ins, OutputStream outs, long count) throws IOException {
		byte[] buffer = new byte[8192];
		long totalBytesRead = 0;
		int bytesRead = 1;

		while (totalBytesRead < count && bytesRead > 0) {
			int byteToRead = (int) Math.min(count - totalBytesRead, buffer.length);
			bytesRead = ins.read(buffer,0,byteToRead);
			if (bytesRead < 0)
				throw new EOFException("End of stream");
			outs.write(buffer,0,bytesRead);
			totalBytesRead += bytesRead;
		}
		return totalBytesRead;
	}

	public BinaryReader(InputStream is) {
		this(is, false);
	}

	public BinaryReader(InputStream is, boolean compressed) {
		if( compressed ) {
			// The true flag means raw deflate with no zlib header or checksum, the form
			// BinaryWriter emits with nowrap.
			this.inflater = new Inflater(true);
			this.is = new InflaterInputStream( new SubStreamReader(is), this.inflater, 8*1024);
		} else {
			this.is = is;
		}
	}

	@Override
	public int available() throws IOException {
		return this.is.available();
	}

	@Override
	public void close() throws IOException {
		this.is.close();
		// InflaterInputStream does not end an inflater it was handed, so its native memory is
		// released here.
		if (this.inflater != null)
			this.inflater.end();
	}

	@Override
	public void mark(int readlimit) {
		this.is.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		return this.is.markSupported();
	}

	@Override
	public int read() throws IOException {
		return this.is.read();
	}

	@Override
	public int read(byte[] arg0) throws IOException {
		return this.read(arg0, 0, arg0.length);
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int count;
		int total = 0;
		boolean doAgain = true;
		int retry = 2;
		int end = offset + length;
		// A -1 result uses up one retry, and any successful read resets the count. The loop stops
		// only when the range is full or after three -1 results in a row. For example, 4 bytes
		// arriving as 3 and then 1 come back as one result of 4.
		do {
			count = this.is.read(buffer, offset, end - offset);
			if (count < 0) {
				doAgain = (retry > 0);
				--retry;
				try {
					Thread.sleep(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				offset += count;
				total += count;
				retry = 2;
			}
		} while (doAgain && offset < end);
		// When nothing was read the result is -1, so a zero-length request also returns -1.
		return (total == 0) ? -1 : total;
	}

	@Override
	public synchronized void reset() throws IOException {
		this.is.reset();
	}

	@Override
	public long skip(long byteCount) throws IOException {
		return this.is.skip(byteCount);
	}

	/**
	 * The array always has length size and the read's return value is dropped, so any bytes the
	 * stream did not deliver stay zero.
	 */
	public byte[] readBytes(int size) throws IOException {
		byte[] array = new byte[size];
		this.read(array);
		return array;
	}

	static public int BOOLEAN_SIZE = 1;
	static public int BYTE_SIZE = 1;
	static public int WORD_SIZE = 2;
	static public int DWORD_SIZE = 4;
	static public int QWORD_SIZE = 8;
	static public int DOUBLE_SIZE = 8;

	public long readUInt() throws IOException {
		// Masks off the sign extension, so FF FF FF FF gives 4294967295 rather than -1.
		return (this.readInt() & 0xffffffffl);
	}

	public int readInt() throws IOException {
		// Least significant byte first, so 01 00 00 00 decodes to 1.
		byte[] bytes = this.readBytes(DWORD_SIZE);
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		return buffer.getInt();
	}

	public long readLong() throws IOException {
		byte[] bytes = this.readBytes(QWORD_SIZE);
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		return buffer.getLong();
	}

	public double readDouble() throws IOException {
		byte[] bytes = this.readBytes(DOUBLE_SIZE);
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		return buffer.getDouble();
	}

	public short readShort() throws IOException {
		byte[] bytes = this.readBytes(WORD_SIZE);
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		return buffer.getShort();
	}

	public String readString() throws IOException {
		int len = this.readLebUInt();
		// The length counts bytes, not chars. The bytes are decoded with the platform default
		// charset.
		return new String(this.readBytes(len));
		}

	public UUID readGuid() throws IOException {
		byte[] array = this.readBytes(TypeConvector.GUID_SIZE);
		return TypeConvector.windowsGuidByteArrayToUUID(array);
	}

	private int readByteOrThrow() throws IOException {
		int b = this.read();
		if (b < 0) throw new IOException("End of stream");
		return b;
	}

	/**
	 * Decodes unsigned LEB128: seven payload bits per byte, low group first, with the high bit set
	 * while more bytes follow, up to five bytes. For example, 96 01 gives 0x16 | (1 << 7) = 150. A
	 * fifth byte with its high bit still set raises IOException.
	 */
	private int readLebUInt() throws IOException {
		int value = readByteOrThrow();
		int offs = 0;

		int result = ((value & 0x7F) << offs);

		if ((value & 0x80) != 0) {
			offs += 7;
			value = readByteOrThrow();
			result |= ((value & 0x7F) << offs);

			if ((value & 0x80) != 0) {
				offs += 7;
				value = readByteOrThrow();
				result |= ((value & 0x7F) << offs);

				if ((value & 0x80) != 0) {
					offs += 7;
					value = readByteOrThrow();
					result |= ((value & 0x7F) << offs);

					if ((value & 0x80) != 0) {
						offs += 7;
						value = readByteOrThrow();
						result |= ((value & 0x7F) << offs);

						if ((value & 0x80) != 0) {
							throw new IOException("String is too long");
						}
					}
				}
			}
		}

		return result;
		}

}
