/*
 * Holds an ordered list of typed, named TransferData items and converts that list to and from a
 * byte stream. The Collection methods forward to the ArrayList. The addData overloads pair each
 * value with its matching SupportedType, using the field name noName when none is given. Per item,
 * writeData emits the type id as a little-endian int, the field name string and a type-specific
 * payload, then an End id at the close. readData parses that same layout and appends each field to
 * the list. File fields carry raw content, which readData stores under the content directory given
 * at construction.
 */
package com.solroren.swe.swegamification.gametransportmodule.data;

import android.support.annotation.NonNull;

import com.solroren.swe.swegamification.logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

public class DataHolder implements Collection<TransferData> {
    private static final String TAG = "DataHolder";

    private ArrayList<TransferData> mData;
    private File mContentDir;

    /**
     * Files received by readData are written into this directory, which is created here when
     * absent.
     */
    public DataHolder(File contentDir) {
        mData = new ArrayList<>();
        mContentDir = contentDir;
        if (!mContentDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            mContentDir.mkdirs();
        }
    }

    @Override
    public Iterator<TransferData> iterator() {
        return mData.iterator();
    }

    @Override
    public boolean remove(Object o) {
        return mData.remove(o);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        return mData.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return mData.retainAll(collection);
    }

    @Override
    public int size() {
        return mData.size();
    }

    @NonNull
    @Override
    public Object[] toArray() {
        return mData.toArray();
    }

    @NonNull
    @Override
    public <T> T[] toArray(T[] array) {
        return mData.toArray(array);
    }

    @Override
    public boolean add(TransferData transferData) {
        return mData.add(transferData);
    }

    @Override
    public boolean addAll(Collection<? extends TransferData> collection) {
        return mData.addAll(collection);
    }

    @Override
    public void clear() {
        mData.clear();
    }

    @Override
    public boolean contains(Object o) {
        return mData.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return mData.containsAll(collection);
    }

    @Override
    public boolean isEmpty() {
        return mData.isEmpty();
    }

    public void addData(byte value) {
        // Every unnamed overload stores its field under noName, so several unnamed fields share
        // one name.
        addData(value, "noName");
    }

    public void addData(byte value, String fieldname) {
        mData.add(new TransferData(SupportedType.Byte, value, fieldname));
    }

    public void addData(int value) {
        addData(value, "noName");
    }

    public void addData(int value, String fieldname) {
        mData.add(new TransferData(SupportedType.Int, value, fieldname));
    }

    public void addData(long value) {
        addData(value, "noName");
    }

    public void addData(long value, String fieldname) {
        mData.add(new TransferData(SupportedType.Long, value, fieldname));
    }

    public void addData(double value) {
        addData(value, "noName");
    }

    public void addData(double value, String fieldname) {
        mData.add(new TransferData(SupportedType.Double, value, fieldname));
    }

    public void addData(boolean value) {
        addData(value, "noName");
    }

    public void addData(boolean value, String fieldname) {
        mData.add(new TransferData(SupportedType.Boolean, value, fieldname));
    }

    public void addData(byte[] value) {
        addData(value, "noName");
    }

    public void addData(byte[] value, String fieldname) {
        mData.add(new TransferData(SupportedType.ByteArray, value, fieldname));
    }

    public void addData(String value) {
        addData(value, "noName");
    }

    public void addData(String value, String fieldname) {
        mData.add(new TransferData(SupportedType.String, value, fieldname));
    }

    public void addData(File value) {
        addData(value, "noName");
    }

    public void addData(File value, String fieldname) {
        mData.add(new TransferData(SupportedType.File, value, fieldname));
    }

    public void addData(Calendar value) {
        addData(value, "noName");
    }

    public void addData(Calendar value, String fieldname) {
        mData.add(new TransferData(SupportedType.DateTime, value, fieldname));
    }

    /**
     * Appends to any items already held rather than replacing them. needUnpack must match the
     * needPack used when writing, since it decides whether to inflate. The reader is closed at the
     * end, which in the uncompressed case also closes the caller's stream.
     */
    public void readData(InputStream stream, boolean needUnpack) throws IOException {
        File file;
        BinaryReader reader = new BinaryReader(stream, needUnpack);
        try {
            while (true) { // Cycle for all fields
                SupportedType fieldType = SupportedType.fromId(reader.readInt());
                // An End id is the only normal way out of this loop. Every other exit is an
                // exception.
                if (fieldType == SupportedType.End) {    // End of data
                    return;
                }
                Log.d(TAG, "Type: " + fieldType.toString());

                String fieldname = reader.readString();
                Log.d(TAG, "Field: " + fieldname);

                switch (fieldType) {
                    case String:
                        addData(reader.readString(), fieldname);
                        break;
                    case Long:
                        addData(reader.readLong(), fieldname);
                        break;
                    case DateTime:
                        // A date is stored as milliseconds since the epoch and rebuilt as a
                        // Calendar in the default time zone.
                        long lDate = reader.readLong();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(lDate);
                        addData(calendar, fieldname);
                        break;
                    case Double:
                        addData(reader.readDouble(), fieldname);
                        break;
                    case Byte:
                        addData((byte) reader.read(), fieldname);
                        break;
                    case Boolean:
                        // Reads one raw byte, and any nonzero value counts as true.
                        addData(reader.read() != 0, fieldname);
                        break;
                    case Int:
                        addData(reader.readInt(), fieldname);
                        break;
                    case ByteArray:
                        // Byte arrays carry a fixed four-byte length, unlike the LEB128 prefix on
                        // strings.
                        int dataSize = reader.readInt();
                        addData(reader.readBytes(dataSize), fieldname);
                        break;
                    case File:
                        // A file is sent as its name, a 64-bit length and then that many bytes.
                        // For a length of 0 or less, readFile returns null and reads nothing, so
                        // no field is added.
                        String filename = reader.readString();
                        long size = reader.readLong();
                        file = readFile(reader, filename, size);
                        if (file != null) addData(file, fieldname);
                        break;
                    default:
                        // Any type id not handled above aborts the whole read.
                        throw new IOException("Unsupported data type, code: " + fieldType.toString());

                }

            }
        } finally {
            reader.close();
        }
    }

    /**
     * Writes items in list order, then the End id, then flushes and closes the writer. When
     * uncompressed, that close also closes the given stream. Each value is cast to the Java type
     * its tag implies, so a mismatched item throws ClassCastException.
     */
    public void writeData(OutputStream stream, boolean needPack) throws IOException {
        BinaryWriter writer = new BinaryWriter(stream, needPack);

        try {
            for (TransferData mDatum : mData) {
                writer.writeInt(mDatum.getType().getId());
                writer.writeString(mDatum.getFieldName());

                switch (mDatum.getType()) {
                    case String:
                        writer.writeString((String) mDatum.getValue());
                        break;
                    case Long:
                        writer.writeLong((long) mDatum.getValue());
                        break;
                    case Double:
                        writer.writeDouble((double) mDatum.getValue());
                        break;
                    case Byte:
                        writer.writeByte((byte) mDatum.getValue());
                        break;
                    case Boolean:
                        writer.writeByte((byte) ((boolean) mDatum.getValue() ? 1 : 0));
                        break;
                    case Int:
                        writer.writeInt((int) mDatum.getValue());
                        break;
                    case ByteArray:
                        byte[] arr = (byte[]) mDatum.getValue();
                        writer.writeInt(arr.length);
                        writer.write(arr);
                        break;
                    case File:
                        File file = (File) mDatum.getValue();
                        // Only the file's name is sent, not its path. copyStream throws
                        // EOFException if the file yields fewer bytes than the length already
                        // written.
                        writer.writeString(file.getName());
                        writer.writeLong(file.length());

                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(file);
                            // The writer is the target, so the file bytes pass through compression
                            // like every other field.
                            BinaryReader.copyStream(fis, writer, file.length());
                        } finally {
                            if (fis != null) fis.close();
                        }

                        break;
                    case DateTime:
                        Calendar calendar = (Calendar) mDatum.getValue();
                        writer.writeLong(calendar.getTimeInMillis());
                        break;
                }
            }
            // This is the terminator readData stops at.
            writer.writeInt(SupportedType.End.getId()); // write end of data
            writer.flush();
        } finally {
            writer.close();
        }
    }

    public File getContentDir() {
        return mContentDir;
    }

    public void removeItem(int i) {
        // Removes by position through ArrayList.remove(int), unlike remove(Object). An index out
        // of range throws IndexOutOfBoundsException.
        mData.remove(i);
    }

    /**
     * Copies size bytes from the stream into fileName under the content directory, replacing any
     * existing file, and returns the file. For size 0 or less it returns null and touches neither
     * the stream nor the disk. The canonical check rejects names that resolve outside the
     * directory: with base /c, the name ../x resolves to /x, which lacks the /c/ prefix. Appending
     * the separator stops a sibling such as /cx from passing.
     */
    private File readFile(InputStream stream, String fileName, long size) throws IOException {
        File file = null;
        if (size > 0) {
            file = new File(mContentDir, fileName);
            String basePath = mContentDir.getCanonicalPath();
            String targetPath = file.getCanonicalPath();
            if (!targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            FileOutputStream fops = null;
            try {
                fops = new FileOutputStream(file);
                BinaryReader.copyStream(stream, fops, size);
            } finally {
                if (fops != null) fops.close();
            }
        }

        return file;
    }


}
