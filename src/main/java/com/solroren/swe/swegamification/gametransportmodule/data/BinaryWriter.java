/*
 * Writes the little-endian format that BinaryReader parses. When compressed is set, output goes
 * through raw deflate compression into SubStreamWriter. The typed writers turn each value into
 * bytes and send them through the same write path. Strings get a LEB128 byte-count prefix.
 */
package com.solroren.swe.swegamification.gametransportmodule.data;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class BinaryWriter extends OutputStream {
	private OutputStream out;
	private Deflater deflater;

	public BinaryWriter(OutputStream outStream) {
		this(outStream, false);
	}

	public BinaryWriter(OutputStream outStream, boolean compressed) {
		if( compressed ) {
			this.deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true );
			this.out = new DeflaterOutputStream( new SubStreamWriter(outStream), this.deflater);
		} else {
			this.out = outStream;
		}
	}

	@Override
	public void close() throws IOException {
		// Closing a DeflaterOutputStream first finishes the compressed data. The finally block
		// still ends the deflater if that close throws. When uncompressed, this closes the
		// caller's stream itself.
		try {
			this.out.close();
		} finally {
			if( this.deflater != null ) {
				this.deflater.end();
			}
		}
	}

	@Override
	public void flush() throws IOException {
		this.out.flush();
	}

	@Override
	public void write(int b) throws IOException {
		this.out.write(b);
	}

	@Override
	public void write(byte[] b) throws IOException {
		this.write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		this.out.write(b, off, len);
	}

	public void writeLong(long value) throws IOException {
		// Writes eight bytes, lowest first, so writeLong(1) emits 01 followed by seven 00 bytes.
		ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putLong(value);
		this.write(buffer.order(ByteOrder.LITTLE_ENDIAN).array());
	}

	public void writeInt(int value) throws IOException {
		byte[] bytes = new byte[Integer.SIZE/8];
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(value);
		this.write(bytes);
	}

	public void writeShort(short value) throws IOException {
		byte[] bytes = new byte[Short.SIZE/8];
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putShort(value);
		this.write(bytes);
	}

	public void writeDouble(double value) throws IOException {
		byte[] bytes = new byte[Double.SIZE/8];
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putDouble(value);
		this.write(bytes);
	}

	public void writeByte(byte value) throws IOException {
		// write(int) sends only the low eight bits, so the byte goes out unchanged.
		this.write(value);
	}

	public void writeString(String str) throws IOException {
		// Bytes use the platform default charset. A null or empty string becomes a single 0 byte,
		// which the reader decodes as length 0, giving an empty string.
		byte[] bytes = str == null? null : str.getBytes();
		int len = bytes == null? 0 : bytes.length;

		if( len > 0 ) {
			this.writeLebUInt(len);
			this.write(bytes);
		} else {
			this.write(0);
		}
	}

	public void writeGuid(UUID guid) throws IOException {
		byte[] array = TypeConvector.guidToWindowsByteArray( guid );
		this.write(array);
	}

	/**
	 * Each byte takes the low seven bits, with the high bit set while bits remain. Using >>> makes
	 * a negative value finish after five bytes. For example, 300 becomes AC 02.
	 */
	private void writeLebUInt(int dwNumber) throws IOException {
		byte b;

		do {
			b = (byte) (dwNumber & 0x7f);
			dwNumber >>>= 7;
			if (dwNumber != 0) b |= 0x80;
			this.write(b);
		} while (dwNumber != 0);
	}

}
