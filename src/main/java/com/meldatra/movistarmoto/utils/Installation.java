/*
 * Gives each installation a stable UUID string. The first call creates the private file if it is
 * missing, reads it back and caches the text for the rest of the process.
 */
package com.meldatra.movistarmoto.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * One random id per installation, written to a private file on first use and read back after.
 */
public class Installation {

    private static final String INSTALLATION = "INSTALLATION";
    /**
     * This cache is shared by every caller, and once it is set the file is not read again.
     */
    private static String sID = null;

    /**
     * The method is synchronized so two first calls cannot both write the file or race on sID.
     */
    public synchronized static String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                }
                sID = readInstallationFile(installation);
            } catch (IOException e) {
                // A file that cannot be read or written surfaces to the caller as an unchecked
                // exception.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    private static String readInstallationFile(File installation) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(installation, "r")) {
            // The file written below holds a 36-character UUID, so its length fits an int.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private static void writeInstallationFile(File installation) throws IOException {
        try (FileOutputStream out = new FileOutputStream(installation)) {
            out.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
