package com.solroren.swe.swegamification.gametransportmodule.data;

import java.io.IOException;
import java.io.OutputStream;

  /**
   * Writes every write as one chunk with a varint length prefix, so the reader can tell where the
   * sub stream ends.
   */
  public class SubStreamWriter extends OutputStream  {

    private OutputStream mOutputStream;
    private boolean mOwnBaseStream;

    /**
     * writeUIntNV
     * @param inputInt input value
     * @param outputStream outputStream
     * @return number of bytes written
     * @throws IOException when the stream fails
     */
    public static int writeUIntNV(int inputInt, OutputStream outputStream) throws IOException {
        //no need to write 0, for us it's the end of substream
        int i = 0;
        // Negative counts would write only one byte; callers pass only positive sizes.
        while (inputInt >= 128) {
            outputStream.write((byte)(inputInt | 128));
            inputInt >>= 7;
            ++i;
        }
        outputStream.write((byte)inputInt);
        // Returns the bytes written, e.g. 300 writes 0xAC 0x02 and returns 2.
        return ++i;
    }

    /**
     * Sub stream wrapper
     * @param outputStream outputStream
     */
    public SubStreamWriter(OutputStream outputStream) {
        this(outputStream, false);
    }

    /**
     * Create a new sub stream of this stream
     * @param outputStream outputStream
     * @param ownBaseStream ownStream
     */
    public SubStreamWriter(OutputStream outputStream, boolean ownBaseStream) {
        mOutputStream = outputStream;
        mOwnBaseStream = ownBaseStream;
    }

    @Override
    public void close() throws IOException {
        // The zero end marker is written only when this writer owns the base stream; otherwise the
        // caller must write it.
        super.close();
        if (mOwnBaseStream && mOutputStream != null) {
            mOutputStream.write(0);
            mOutputStream.close();
        }
    }

    @Override
    public void flush() throws IOException {
        mOutputStream.flush();
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        if (count > 0) {
            writeUIntNV(count, mOutputStream);
            mOutputStream.write(buffer, offset, count);
        }
    }

    @Override
    public void write(int i) throws IOException {
        // Each single byte costs two bytes on the wire: length 1, then the value.
        writeUIntNV(1, mOutputStream);
        mOutputStream.write((byte)i);
    }

}
