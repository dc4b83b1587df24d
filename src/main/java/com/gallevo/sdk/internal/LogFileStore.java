/*
 * Writes buffered SDK log entries to per-driver, per-level directories under the app's files
 * directory and rotates them into gzip archives. writeLogs drains a level's in-memory buffer and
 * makes sure current.txt starts with a header line matching the device's present LogHeader. It
 * then appends the entries one per line, archiving the file whenever the next entry would push it
 * past 256000 bytes. archiveFile compresses current.txt and renames it to a timestamp-named .txt
 * file, which the uploader later picks up. Both writeLogs and archiveCurrentFile do their file
 * work while holding the level's lock, so writing and rotation for one level do not interleave.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.support.annotation.Nullable;

import com.gallevo.sdk.utilities.GallevoContentProvider;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;

public class LogFileStore {

    /**
     * The level's log directory: filesDir/com.gallevo.sdk/<driverId>/log/<level name>.
     */
    public static File getLogDirectory(Context context, String driverId, BufferedLogLevel level) {
        return new File(new File(getDriverDirectory(context, driverId), "log"), level.name());
    }

    /**
     * Reads the whole file, gzips it in memory, writes the compressed bytes back to the same file,
     * then renames it to <timestamp>.txt in the same directory. The .txt suffix and numeric name
     * are what LogUploader.getFileTimestamp parses. Once current.txt is gone, its length reads as
     * 0, so the next writeLogs pass starts a fresh file with a header.
     */
    public static void archiveFile(File file) throws IOException {
        File zipFile = new File(file.getParent(), TimeProvider.getTimestamp() + ".txt");
        byte[] fileBytes = SdkUtils.readStreamAsString(new FileInputStream(file)).getBytes();
        byte[] zipBytes = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzipOut = new GZIPOutputStream(bos);
            gzipOut.write(fileBytes);
            // Closing the gzip stream before toByteArray writes the gzip trailer; without it the
            // archived bytes would be a truncated stream that GZIPInputStream in the uploader
            // cannot finish reading.
            gzipOut.close();
            bos.close();
            zipBytes = bos.toByteArray();
        } catch (IOException e) {

        }

        SdkUtils.writeBytes(file, zipBytes, false);

        if(!file.renameTo(zipFile))
        {
            ErrorLogger.log(MessageUtils.newStringBuilder("Unable to rename current file to ").append(zipFile.getName()).toString());
        }
    }

    /**
     * The path is filesDir/com.gallevo.sdk/<driverId>. A null driverId is concatenated as the text
     * "null", which is the directory the uploader's null-driver pass reads from.
     */
    public static File getDriverDirectory(Context context, String driverId) {
        File path = context.getFilesDir();
        String driverDirPath = new File(path, "com.gallevo.sdk") + File.separator + driverId;
        return new File(driverDirPath);
    }

    /**
     * Moves one level's buffered entries to disk. The context comes from the content provider,
     * falling back to the SDK instance, and the stored driver id selects the directory.
     */
    public void writeLogs (BufferedLogLevel level)
    {
        Context context = GallevoContentProvider.context;
        if(context == null)
        {
            ErrorLogger.reportError(new RuntimeException("ContentProvider context is null"));
            GallevoImpl instance = GallevoImpl.sInstance;
            if(instance != null) {
                context = instance.getContext();
            }
        }

        if(context == null) {
            return;
        }

        File logDir = getLogDirectory(
                context,
                SharedPreferenceStore.getInstance(context).getDriverId(),
                level);

        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        // Checked again because mkdirs can fail. Returning here happens before the buffer is
        // drained, so the entries stay queued for a later call.
        if(!logDir.exists())
        {
            return;
        }

        File currentFile = new File(logDir,"current.txt");

        LogHeader header = new LogHeader(context);
        ArrayList<SdkLogEntry> entries;
        // The buffer is copied and cleared under its own monitor, so producers wait only for the
        // copy and never for file I/O, which happens under level.lock below.
        synchronized (level.buffer) {
            if (level.buffer.size() > 0) {
                entries = new ArrayList<>(level.buffer);
                level.buffer.clear();
            } else {
                entries = null;
            }
        }

        if (entries == null) {
            return;
        }

        synchronized (level.lock) {
            long length = currentFile.length();
            // level.sink caches the header this level last wrote. The file's own header is only
            // read when that cache is unset or differs from the current header. A non-empty file
            // whose first line is a different or unreadable header is archived, so every file
            // holds entries under a single header.
            if(level.sink == null || !header.equals(level.sink))
            {
                try {
                    if (length > 0 && !header.equals(readHeader(currentFile))) {
                        archiveFile(currentFile);
                    }
                }catch(IOException ex) {
                    ErrorLogger.reportError(ex);
                    return;
                }
                level.sink = header;
            }
            // Each pass writes the header if the file is empty, then appends as many entries as
            // fit. If writeEntries stops short, the full file is archived and the next pass starts
            // on a new, empty current.txt.
            int i = 0;
            while (i < entries.size()) {
                if (currentFile.length() == 0) {
                    boolean success = true;
                    LogHeader headerToWrite = level.sink;
                    try {
                        // Opened without append, which truncates, but this branch only runs when
                        // the file is empty or absent.
                        FileWriter fw = new FileWriter(currentFile);
                        BufferedWriter bufferedWriter = new BufferedWriter(fw);
                        try {
                            headerToWrite.writeJson(bufferedWriter);
                            bufferedWriter.flush();
                        } finally {
                            try {
                                bufferedWriter.close();
                            } catch (IOException e) {
                            }

                        }
                    } catch (IOException e) {
                        success = false;
                        ErrorLogger.reportError(e);
                    }
                    if (!success) {
                        return;
                    }
                }
                // writeEntries returns the next unwritten index, or -1 on an I/O error, in which
                // case the remaining entries of this batch are dropped.
                i = writeEntries(currentFile, i, entries);
                if (i == -1) {
                    return;
                }
                if (i < entries.size()) {
                    try {
                        archiveFile(currentFile);
                    } catch(IOException ex) {
                        ErrorLogger.reportError(ex);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns the header parsed from the first line. An empty file, a file without a newline, a
     * JSON error or a null parse result each delete the file and return null, so a file without a
     * readable header is discarded rather than appended to.
     */
    @Nullable
    public final LogHeader readHeader(File file) throws IOException{
        String fileContents = SdkUtils.readStreamAsString(new FileInputStream(file));

        if(fileContents.length() <= 0)
        {
            file.delete();
            return null;
        }
        int idx = fileContents.indexOf('\n');

        if (idx == -1)
        {
            file.delete();
            return null;
        }
        String headerString = fileContents.substring(0, idx);
        try
        {
            LogHeader header = LogHeader.fromJson(headerString);

            if(header == null) {
                file.delete();
            }

            return header;
        }
        catch(JSONException ex)
        {
            ErrorLogger.reportError(ex);
            file.delete();
            return null;
        }


    }

    /**
     * Appends entries from offset onward and returns the index of the first entry not written:
     * entries.size() when all fit, the index of the entry that would exceed the cap, or -1 after
     * an IOException. Each entry is opened, written and closed separately in append mode, so
     * entries written before a failure stay on disk.
     */
    public final int writeEntries(File file, int offset, List<SdkLogEntry> entries)
    {
        try {
            long numBytesInFile = file.length();
            long maxSizeBytes = 256000L;
            int i = offset;
            for (; i < entries.size(); i++)
            {
                SdkLogEntry entry = entries.get(i);
                long size = 0;
                if (entry.logString == null) {
                    entry.buildLogString();
                }
                if (entry.logString != null) {
                    // An entry is counted as its encoded length plus 2. For example, a 100-byte
                    // log string adds 102, and an entry whose log string stays null adds 0 and
                    // writes nothing.
                    size = entry.logString.getBytes().length + 2;
                }
                numBytesInFile += size;

                // The check comes before writing, so with a file at 255900 bytes a 198-byte entry
                // (200 counted) gives 256100 and is left for the next file.
                if (numBytesInFile > maxSizeBytes) {
                    return i;
                }

                FileWriter fw = new FileWriter(file, true);
                BufferedWriter bufferedWriter = new BufferedWriter(fw);
                try
                {
                    if (entry.logString == null) {
                        entry.buildLogString();
                    }
                    if (entry.logString != null) {
                        bufferedWriter.write(entry.logString);
                        bufferedWriter.write('\n');
                    }
                    bufferedWriter.flush();
                }finally
                {
                    try {
                        bufferedWriter.close();
                    }catch(IOException e)
                    {
                    }
                }
            }
            return i;
        }
        catch (IOException e)
        {
            ErrorLogger.reportError(e);
            return -1;
        }

    }

    /**
     * Rotates current.txt under the level lock when it contains more than one newline, that is a
     * header line plus at least one entry, so a header-only file is left in place. The uploader
     * calls this before listing the directory, so pending entries are sent in the same pass.
     */
    public static void archiveCurrentFile(Context context, String driverId, BufferedLogLevel level)
    {
        final File logDir = getLogDirectory(context, driverId, level);

        if(!logDir.exists())
        {
            return;
        }
        File currentLog = new File(logDir, "current.txt");
        synchronized (level.lock) {
            if(currentLog.exists())
            {
                boolean needZip = false;
                try {
                    String fileContents = SdkUtils.readStreamAsString(new FileInputStream(currentLog));
                    int count = 0;
                    for(int i = 0;i<fileContents.length(); i++){
                        if (fileContents.charAt(i) == '\n') {
                            count++;
                            if(count > 1) {
                                needZip = true;
                                break;
                            }
                        }

                    }
                    if (needZip) {
                        archiveFile(currentLog);
                    }
                } catch (IOException ex) {
                    ErrorLogger.reportError(ex);
                }
            }
        }
    }
}
