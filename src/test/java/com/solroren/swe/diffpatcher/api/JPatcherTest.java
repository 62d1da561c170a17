/*
 * Tests the patcher library on its own. The file patcher rebuilds a byte file from an origin, a
 * marker file and a values file. The archivable directory patcher does the same for a zipped
 * folder, using an external archiver to pack and unpack. Each test builds its inputs in a
 * temporary folder and compares the contents of the output.
 */
package com.solroren.swe.diffpatcher.api;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the library alone, without the app
public class JPatcherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void forFilesAppliesMarkersAndValues() throws Exception {
        File origin = tmp.newFile("origin.bin");
        Files.write(origin.toPath(), "hello brave new world".getBytes("UTF-8"));
        // .fdm: label byte + little-endian int64 count; .fdv: the bytes Replace and Add emit
        ByteBuffer markers = ByteBuffer.allocate(4 * 9).order(ByteOrder.LITTLE_ENDIAN);
        markers.put((byte) 0).putLong(6);   // Skip "hello "
        markers.put((byte) 3).putLong(5);   // Replace "brave" with "small"
        markers.put((byte) 2).putLong(4);   // Remove " new"
        markers.put((byte) 1).putLong(4);   // Add " big"; " world" is left and copied
        // The diff is given by its base path, and its two files carry the .fdm and .fdv endings.
        File diff = new File(tmp.getRoot(), "SQLite");
        Files.write(new File(diff.getPath() + ".fdm").toPath(), markers.array());
        Files.write(new File(diff.getPath() + ".fdv").toPath(), "small big".getBytes("UTF-8"));
        // The out folder does not exist yet, so patch has to create it for the read below to
        // succeed.
        File output = new File(tmp.getRoot(), "out/patched.bin");

        JPatcher.forFiles().setOrigin(origin.getPath()).setDiff(diff.getPath()).setOutput(output.getPath()).patch();

        assertEquals("hello small big world", new String(Files.readAllBytes(output.toPath()), "UTF-8"));
    }

    @Test
    public void archivableForDirectoriesPatchesAZipOfAFolderWithTheInstalledArchiver() throws Exception {
        // Python's zipfile: {a} the archive, {s} the folder packed or the folder unpacked into
        JPatcher.Archivable.installArchivator("python3", "-m|zipfile|-c|{a}|{s}", "-m|zipfile|-e|{a}|{s}");
        File origin = new File(tmp.getRoot(), "origin.zip");
        // Entries sit under a folder named after the archive, origin/, and the output's entries
        // are read under patched/, after the output's name.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(origin))) {
            zip.putNextEntry(new ZipEntry("origin/a.txt"));
            zip.write("old".getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("origin/b.txt"));
            zip.write("kept".getBytes("UTF-8"));
        }
        // .ddm: Replace a.txt with the one in the values folder (.ddv); b.txt is left and copied
        File diff = new File(tmp.getRoot(), "diff");
        // One Replace marker with count 1, so a.txt is taken from the .ddv folder.
        Files.write(new File(diff + ".ddm").toPath(), ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN).put((byte) 3).putLong(1).array());
        new File(diff + ".ddv").mkdir();
        Files.write(new File(diff + ".ddv/a.txt").toPath(), "new".getBytes("UTF-8"));
        File output = new File(tmp.getRoot(), "patched.zip");

        // AsArchive after setOrigin and after setOutput marks those two as zip files; the diff
        // stays a plain file and folder.
        JPatcher.Archivable.forDirectories().setOrigin(origin.getPath()).AsArchive()
                .setDiff(diff.getPath()).setOutput(output.getPath()).AsArchive().patch();

        try (FileSystem zip = FileSystems.newFileSystem(output.toPath(), (ClassLoader) null)) {
            assertEquals("new", new String(Files.readAllBytes(zip.getPath("patched/a.txt")), "UTF-8"));
            assertEquals("kept", new String(Files.readAllBytes(zip.getPath("patched/b.txt")), "UTF-8"));
        }
    }
}
