/*
 * Round-trips one value of each supported type through a DataHolder's writeData and readData, once
 * plain and once compressed. The values are read into a second holder with its own content folder.
 * The read holder must give the same count and, in the same order, the same types, field names and
 * values.
 */
package com.solroren.swe.swegamification.gametransportmodule.data;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Iterator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the library alone, without the app
public class DataHolderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void everyTypeRoundTripsPlainAndCompressed() throws Exception {
        // Each pass uses new folders, so files left by the plain pass cannot satisfy the
        // compressed one.
        for (boolean compress : new boolean[]{false, true}) {
            File sent = tmp.newFolder();
            File db = new File(sent, "data.db");
            Files.write(db.toPath(), new byte[]{9, 8, 7, 0, 6});
            Calendar date = Calendar.getInstance();
            // The milliseconds part, 123, has to survive the round trip.
            date.setTimeInMillis(1546300800123L);
            DataHolder holder = new DataHolder(sent);
            holder.addData((byte) -5, "byte");
            holder.addData(-123456, "rowsAffected");
            holder.addData(1L << 40, "long");
            holder.addData(2.5, "double");
            holder.addData(true, "bool");
            // The non-ASCII text tests the string encoding.
            holder.addData("отчёт 1", "reportId");
            holder.addData(new byte[]{1, 2, 3}, "HASH_SQLite");
            // A File entry carries the file's bytes; the reader writes them into its own content
            // folder.
            holder.addData(db, "SQLite");
            holder.addData(date, "date");

            ByteArrayOutputStream wire = new ByteArrayOutputStream();
            holder.writeData(wire, compress);
            DataHolder read = new DataHolder(tmp.newFolder());
            read.readData(new ByteArrayInputStream(wire.toByteArray()), compress);

            assertEquals(holder.size(), read.size());
            Iterator<TransferData> expected = holder.iterator();
            for (TransferData actual : read) {
                TransferData want = expected.next();
                assertEquals(want.getType(), actual.getType());
                assertEquals(want.getFieldName(), actual.getFieldName());
                // Arrays are compared by content, files by their new folder and bytes, and dates
                // by instant. The rest use equals, which for boxed numbers also needs the same
                // type, so -123456 must come back as Integer and 1L << 40 as Long.
                if (want.getType() == SupportedType.ByteArray) {
                    assertArrayEquals((byte[]) want.getValue(), (byte[]) actual.getValue());
                } else if (want.getType() == SupportedType.File) {
                    File file = (File) actual.getValue();
                    assertEquals(read.getContentDir(), file.getParentFile());
                    assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(file.toPath()));
                } else if (want.getType() == SupportedType.DateTime) {
                    assertEquals(date.getTimeInMillis(), ((Calendar) actual.getValue()).getTimeInMillis());
                } else {
                    assertEquals(want.getValue(), actual.getValue());
                }
            }
        }
    }
}
