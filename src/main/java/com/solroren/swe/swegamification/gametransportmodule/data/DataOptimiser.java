/*
 * Keeps a local copy and an MD5 hash of each file received from the server, so that a later sync
 * can rebuild a file from a binary diff instead of receiving a full copy. Hashes announced through
 * addFileNewHash wait in mNewHashes. applyData either moves them straight into mPrevFiles or,
 * given the received data, patches or takes each file, checks its hash, copies it to a prev file
 * and records it. mPrevFiles is written to hashHolder.dat by saveDiffFileHashes and is reloaded
 * and checked by the constructor. A hash mismatch or a failed load deletes all prev, diff and
 * holder files, so the next sync is a full one.
 */
package com.solroren.swe.swegamification.gametransportmodule.data;

import com.solroren.swe.diffpatcher.api.JPatcher;
import com.solroren.swe.diffpatcher.contracts.FlattenException;
import com.solroren.swe.diffpatcher.contracts.InvalidDiffException;
import com.solroren.swe.swegamification.gametransportmodule.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class DataOptimiser {

    private final static String FILE_DATA_HOLDER = "hashHolder.dat";
    /**
     * Filled with the field name after the hash prefix is removed, so the field "SQLite" is copied
     * to prevSQLite.dat; cleanDiffData finds these copies by FILE_DATA_PREV_PREF.
     */
    private final static String FILE_DATA_PREV = "prev%s.dat";
    private final static String FILE_DATA_PREV_PREF = "prev";
    private final static String EXT_DIFF_DATA = ".fdv";
    private final static String EXT_DIFF_INFO = ".fdm";
    private final static String NO_FILE = "NO_FILE";

    /**
     * Record markers in the holder: 1 comes before each record and 2 ends the list, and reading
     * stops at the first byte that is not 1.
     */
    private final static byte B_STRUCT_START = 1;
    private final static byte B_END_OF_FILE = 2;
    /**
     * Bytes read for each stored hash, which matches the 16-byte MD5 digest from
     * Utils.getMD5CheckSum; saveData writes hashes without a length, so each hash must be exactly
     * this long.
     */
    private final static int HASH_LENGTH = 16;

    /**
     * Written first in the holder; on load, a holder with any other version is deleted instead of
     * parsed.
     */
    public final static Version DATA_OPTIMISER_VERSION = new Version(2, 1);

    /**
     * hash is the expected MD5, file is the local copy (null for hashes added but not yet
     * applied), and fileFieldName is the key without its hash prefix.
     */
    private static class FileDataStruct {
        byte[] hash;
        File file;
        String fileFieldName;
    }

    private File mContentDir;

    private File mDataHolder;

    /**
     * Keyed by the full hash field name, prefix included; this is the state that saveData
     * persists.
     */
    private HashMap<String, FileDataStruct> mPrevFiles;

    private HashMap<String, FileDataStruct> mNewHashes;

    /**
     * Set on load when any record was stored with NO_FILE, meaning it has no local copy to patch.
     */
    private boolean mFilesNotSupportDiff = false;

    public DataOptimiser(File contentDir) throws IOException, NoSuchAlgorithmException {

        mContentDir = contentDir;
        mNewHashes = new HashMap<>();
        mDataHolder = new File(mContentDir, FILE_DATA_HOLDER);
        if (mDataHolder.exists()) {
            // if file is exist load previous file and sync with the Server
            initFilesHashes();
        } else {
            // Prepare empty HashMap with all files names and hashes
            mPrevFiles = new HashMap<>();
        }
    }

    public boolean hasFileIsNotSupportDiff() {
        return mFilesNotSupportDiff;
    }

    /**
     * Expects a key present in mPrevFiles; for an unknown key get returns null and reading hash
     * throws NullPointerException.
     */
    public byte[] getPrevFileHash(String fileDataFieldName) {
        return mPrevFiles.get(fileDataFieldName).hash;
    }

    /**
     * Stores the entry under the full key but keeps the stripped name: "HASH_SQLite" gives
     * "SQLite", which applyData uses to find "SQLite", "SQLite.fdm" and "SQLite.fdv" in the
     * received data.
     */
    public void addFileNewHash(String fileDataFieldName, byte[] newHash) {
        FileDataStruct data = new FileDataStruct();
        data.fileFieldName = splitFieldName(fileDataFieldName);
        data.hash = newHash;
        mNewHashes.put(fileDataFieldName, data);
    }

    /**
     * If mPrevFiles is empty, the holder is deleted instead of written.
     */
    public void saveDiffFileHashes() throws IOException {
        saveData(mPrevFiles);
    }

    public String[] getPrevHashes() throws IOException {
        return mPrevFiles.keySet().toArray(new String[0]);
    }

    // cleaning diff files and hash data holder
    public void cleanHashes() {
        mDataHolder.delete();
        for (String key : mPrevFiles.keySet()) {
            FileDataStruct data = mPrevFiles.get(key);
            if (data.file != null) {
                data.file.delete();
            }
        }
        mPrevFiles.clear();
    }

    //  when server return no data to send back it mean all data is in sync and we can save clear list for further sync
    public void applyData() {
        // The merged entries have no file, so a later save writes NO_FILE for them and the next
        // load sets mFilesNotSupportDiff; an entry with an existing key replaces the older one.
        mPrevFiles.putAll(mNewHashes);
        mNewHashes.clear();
    }

    // apply data to the memory and sync with the server when server required
    public ArrayList<TransferData> applyData(HashMap<String, TransferData> allData) throws IOException,
            NoSuchAlgorithmException, DataOptimisationException,
            FlattenException, InvalidDiffException {
        ArrayList<TransferData> syncedData = new ArrayList<>();
        // read new hashes first
        for (String fileDataFieldName : mNewHashes.keySet()) {
            FileDataStruct newData = mNewHashes.get(fileDataFieldName);
            TransferData file;
            // check maybe server give diff for the file
            String diffInfoName = newData.fileFieldName + EXT_DIFF_INFO;

            // The diff path is taken only when a previous record exists and the server sent a .fdm
            // entry; otherwise the full file must be in allData under the stripped name.
            if (mPrevFiles.containsKey(fileDataFieldName) && allData.containsKey(diffInfoName)) {

                // if Binary Diff is supported combine diff
                File diffFile = (File) allData.get(diffInfoName).getValue();
                // remove file from data array.
                allData.remove(diffInfoName);

                FileDataStruct prevFile = mPrevFiles.get(fileDataFieldName);
                // patch file here
                File patched = patchChanges(prevFile.file, new File(diffFile.getAbsolutePath().replace(EXT_DIFF_INFO, "")));
                // delete diffInfo file.
                diffFile.delete();
                // delete diff data file if it exists.
                diffInfoName = newData.fileFieldName + EXT_DIFF_DATA;
                // Removed here so the .fdv entry is not passed on with the remaining data in the
                // final loop.
                if (allData.containsKey(diffInfoName)) {
                    diffFile = (File) allData.get(diffInfoName).getValue();
                    // remove file from data array.
                    allData.remove(diffInfoName);
                    // delete diff file.
                    diffFile.delete();
                }

                // The patched file is accepted only if its MD5 equals the hash the server
                // announced for this field.
                if (Utils.compereHashArray(newData.hash, Utils.getMD5CheckSum(patched))) {
                    file = new TransferData(SupportedType.File, patched, newData.fileFieldName);
                } else {
                    // trow exception to force synchronisation with server.
                    cleanDiffData();
                    // The holder and prev copies are already gone, so the next construction starts
                    // with an empty map and leads to a full sync.
                    throw new DataOptimisationException("Server hash and patched hash not equal");
                }

            } else {
                // server return full file data
                file = allData.get(newData.fileFieldName);
                //remove file from data array.
                allData.remove(newData.fileFieldName);
            }

            // saving file to previous data and add it to mPrevFiles
            newData.file = saveToPreviousData(newData.fileFieldName, (File) file.getValue());
            // Stored under the full key with the new copy, so the next diff is applied against
            // this version.
            mPrevFiles.put(fileDataFieldName, newData);
            syncedData.add(file);
        }
        // Cleared only after the loop, so an exception partway through leaves the unprocessed
        // hashes in place.
        mNewHashes.clear();

        // big files already removed so we can add all remain data
        for (String key : allData.keySet()) {
            // Whatever the loop did not consume, such as non-file fields, is appended after the
            // files.
            syncedData.add(allData.get(key));
        }

        return syncedData;
    }

    private void saveData(HashMap<String, FileDataStruct> data) throws IOException {
        // An empty map produces no holder at all, so the constructor then starts with an empty
        // map.
        if (data.size() > 0) {
            BinaryWriter br = null;
            try {
                if (mDataHolder.exists())
                    mDataHolder.delete();
                mDataHolder.createNewFile();
                // Layout: a version string, then for each record byte 1, the 16 hash bytes, a path
                // string and a key string, then byte 2; initFilesHashes reads in the same order.
                br = new BinaryWriter(new FileOutputStream(mDataHolder));

                // save version of the DataOptimiser
                br.writeString(DATA_OPTIMISER_VERSION.toString());

                for (String key : data.keySet()) {

                    // write start of field data
                    br.write(B_STRUCT_START);

                    // Write hash
                    FileDataStruct file = data.get(key);
                    br.write(file.hash);

                    // Uses the canonical path of the local copy, or NO_FILE when there is none,
                    // which marks diffs as unsupported on the next load.
                    br.writeString((file.file != null && file.file.exists()) ? file.file.getCanonicalPath() : NO_FILE);

                    // write file name
                    br.writeString(key);
                }
                // write end of data holder
                br.write(B_END_OF_FILE);
            } finally {
                if (br != null) {
                    br.close();
                }
            }

        } else {
            mDataHolder.delete();
        }
    }

    /**
     * Copies newFile into contentDir in 16 KB chunks, replacing any earlier copy, and returns the
     * copy; errors while closing are printed but not thrown.
     */
    private File saveToPreviousData(String oldFileName, File newFile) throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;
        File oldFile = new File(mContentDir, String.format(FILE_DATA_PREV, oldFileName));
        if (oldFile.exists()) {
            oldFile.delete();
        }
        try {
            oldFile.createNewFile();
            in = new FileInputStream(newFile);

            out = new FileOutputStream(oldFile);

            // copy files
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return oldFile;
    }

    private String splitFieldName(String fileDataFieldName) {
        // Drops as many leading characters as "HASH_" has (five) without checking them, so
        // "HASH_json" becomes "json".
        return fileDataFieldName.substring(TransferData.DATA_FIELD_HASH.length());
    }

    /**
     * Rebuilds mPrevFiles from the holder and keeps only the records whose local copy still exists
     * and matches its hash.
     */
    private void initFilesHashes() throws IOException, NoSuchAlgorithmException {
        BinaryReader br = null;
        try {
            mPrevFiles = new HashMap<>();
            // array with file name that currupted or missing
            ArrayList<String> corruptedFiles = new ArrayList<>();
            br = new BinaryReader(new FileInputStream(mDataHolder));
            Version holderVersion = new Version(br.readString());
            // Only an exact version match is parsed; otherwise the holder is deleted and the map
            // stays empty.
            if (holderVersion.compareTo(DATA_OPTIMISER_VERSION) == 0) {
                while (br.read() == B_STRUCT_START) {

                    // read hash
                    byte[] hash = br.readBytes(HASH_LENGTH);

                    // read path to the file
                    String previousFilePath = br.readString();

                    // read file data field name
                    String fileDataFieldName = br.readString();

                    FileDataStruct prevFile = new FileDataStruct();
                    prevFile.hash = hash;
                    prevFile.fileFieldName = splitFieldName(fileDataFieldName);
                    prevFile.file = new File(previousFilePath);
                    if (!previousFilePath.equals(NO_FILE)) {
                        // A record whose copy is missing or changed is dropped and its copy is
                        // deleted.
                        if (checkFile(prevFile.hash, prevFile.file)) {
                            this.mPrevFiles.put(fileDataFieldName, prevFile);
                        } else {
                            // file with other hash is found
                            prevFile.file.delete();
                            corruptedFiles.add(fileDataFieldName);
                        }
                    } else {
                        mFilesNotSupportDiff = true;
                        this.mPrevFiles.put(fileDataFieldName, prevFile);
                    }

                }

                // The exception thrown here is caught below, so it also runs cleanDiffData and
                // deletes the holder before it reaches the constructor's caller.
                if (corruptedFiles.size() > 0) {
                    // save mPrevFiles structure
                    saveDiffFileHashes();
                    // in this case need to clean all prev data and make full synchronisation.
                    throw new FileNotFoundException("Previous data not found or corrupted, need to do synchronisation");
                }
            } else {
                // if DataOptimiser save in old structure then delete old file
                mDataHolder.delete();
            }
        } catch (Exception ex) {
            // Any failure deletes prev copies, diff files and the holder, then rethrows, so
            // construction fails.
            cleanDiffData();
            mDataHolder.delete();
            throw ex;
        } finally {
            if (br != null) {
                br.close();
            }
        }
    }

    private boolean checkFile(byte[] hash, File file) throws IOException, NoSuchAlgorithmException {
        boolean isTheFile;

        // Returns true only when the file exists and its MD5 matches the expected hash over the
        // hash's full length.
        if (isTheFile = file.exists()) {
            byte[] fileHash = Utils.getMD5CheckSum(file);
            isTheFile = Utils.compereHashArray(hash, fileHash);
        }

        return isTheFile;
    }

    private File patchChanges(File oldFile, File diffFile) throws IOException, InvalidDiffException, FlattenException {
        String name = diffFile.getName();
        // get file type
        String fileType = name.lastIndexOf(".") >= 0 ? name.substring(name.lastIndexOf(".")) : "";

        // A random UUID name keeps the output from overwriting an existing file in the diff's
        // directory.
        File patchedFile = new File(diffFile.getParentFile(), UUID.randomUUID().toString() + fileType);

        JPatcher.forFiles().setOrigin(oldFile.getAbsolutePath())
                .setDiff(diffFile.getAbsolutePath())
                .setOutput(patchedFile.getAbsolutePath())
                .patch();

        // If the patcher returns without producing output, that is treated as a failure.
        if (!patchedFile.exists()) {
            throw new FileNotFoundException("patch error");
        }

        return patchedFile;
    }

    // call when exception happens
    private void cleanDiffData() {
        if (mContentDir != null && mContentDir.isDirectory()) {
            for (File file : mContentDir.listFiles()) {
                String name = file.getName();
                // Deletes by name pattern rather than by record: every file that starts with
                // "prev", ends in .fdm or .fdv, or is the holder.
                if (name.startsWith(FILE_DATA_PREV_PREF) || name.endsWith(EXT_DIFF_INFO) || name.endsWith(EXT_DIFF_DATA) || name.equals(FILE_DATA_HOLDER)) {
                    file.delete();
                }
            }
        }
    }
}
