package com.solroren.swe.swegamification.gametransportmodule.data;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the chunked format of SubStreamWriter: each chunk is a varint length followed by that many
 * bytes, and a zero length marks the end.
 */
public class SubStreamReader extends InputStream {
    private InputStream mInputStream;
    private long mDataLength;

    /**
     * Read UInt Variant (7bit encoded)
     * @param inputStream input value
     * @param maxBytes max bytes for value up to 64 bit. Default should be 9 bytes.
     * @return out Value
     * @throws IOException when the variant overflows or the stream fails
     */
    private static long readUIntNV(InputStream inputStream, int maxBytes) throws IOException {
        // Little-endian base-128: every byte with the high bit set adds 7 low bits, e.g. 0xAC 0x02
        // gives 300.
        long res = 0;

        long i = 0;
        int j = 0, nextByte;
        while ((nextByte = inputStream.read()) >= 0) {
            if (nextByte < 128) { // LAST
                // Fails when the last byte would push the value past the allowed width; with 9
                // that is bytes beyond the 9th, or a 10th byte above 1.
                if ((j > maxBytes) || ((j == maxBytes) && (nextByte > 1)))
                    throw new IOException("readUIntNV: variant overflows a " + ((maxBytes - 1) * 8) + "-bit integer");
                res |= (long)nextByte << i;
                return res;
            }
            res |= (long)(nextByte & 127) << i;
            i += 7;
            ++j;
        }
        // End of stream in the middle of a varint returns the partial value.
        return res;
    }

    /**
     * Create sub stream reader from stream. If you trying read beyond the File stream it means no more variant or no more data is possible
     * Construct SubStreamReader from stream.
     * @param inputStream input stream
     */
    public SubStreamReader(InputStream inputStream) {
        mInputStream = inputStream;
        mDataLength = 0;
    }

    @Override
    public int read() throws IOException {
        // A single-byte read goes through the chunk framing.
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        return n > 0 ? (one[0] & 0xFF) : -1;
    }

    @Override
    public int read(byte[] bytes, int i, int i2) throws IOException {
        // After the end marker, calls return -1.
        if (mInputStream == null || i2 <= 0)
            return 0;
        if (mDataLength < 0)
            return -1;
        if (mDataLength == 0) {
            mDataLength = readUIntNV(mInputStream, 9);
            // A zero length is the end marker; -1 is kept so later reads stop.
            if (mDataLength == 0) {
                mDataLength = -1;
                return -1;
            }
        }
        int l;
        if (i2 > mDataLength )
            l = (int)mDataLength;
        else
            l = i2;
        int x = mInputStream.read(bytes, i, l);
        // A -1 from the raw stream would add to the remaining length.
        mDataLength -= x;
        return x;
    }

    @Override
    public void close() throws IOException {
    }
}
