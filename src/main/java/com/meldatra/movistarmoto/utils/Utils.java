package com.meldatra.movistarmoto.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers shared by the screens. Every time stamp given to these methods is in epoch seconds.
 */
public class Utils {

    private static final String DATE_FORMAT = "dd-MM-yyyy";

    private Context context;

    public Utils(Context context) {
        this.context = context;
    }

    /**
     * Shows a message in a dialog with one OK button.
     */
    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The id of the string resource with that name, or 0 when there is none.
     */
    public static int getStringIdentifier(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * The whole asset file as UTF-8 text, or null when it cannot be read.
     */
    public static String loadJSONFromAsset(Context context, String fileName) {
        try (InputStream is = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The number typed after the dial code: digits only, 6 to 14 of them, so that the dial code
     * and number together stay within the 15 digits of an international number.
     */
    public static boolean checkPhoneNumber(String number) {
        return number.matches("[0-9]{6,14}");
    }

    /**
     * Lowercase hex of the MD5 of the text, reversed: the key sent at registration.
     */
    public static String ReverseMD5Hash(String s) {
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(s)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.reverse().toString();
    }

    /**
     * Decrypts the server's password: AES/CBC/PKCS5Padding with the UTF-8 bytes of the key, the
     * password and iv given as Base64 text.
     */
    public static String getPassword(String password, String iv, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(Base64.decode(iv, Base64.DEFAULT)));
        return new String(cipher.doFinal(Base64.decode(password, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    /**
     * Base64 of the MD5 of the text, on one line.
     */
    public static String generateMD5Base64(String s) {
        return Base64.encodeToString(md5(s), Base64.NO_WRAP);
    }

    private static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The image as PNG, in Base64 on one line.
     */
    public static String bitmapToString(Bitmap bitmap) throws IOException {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }

    public static Bitmap stringToBitmap(String encoded) throws IOException {
        try (ByteArrayInputStream in = new ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * A new empty JPEG file in the app's pictures folder, for the camera to write into.
     */
    public static File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date());
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    /**
     * Turns the bitmap upright as the photo file's EXIF orientation says; unchanged when the file
     * has no orientation or cannot be read.
     */
    public static Bitmap setOrientation(Bitmap bitmap, String path) {
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A span of seconds in its largest units: 45 gives "45 s", 125 "2 min", 3720 "1 h 2 min",
     * 90000 "1 d 1 h".
     */
    public static String timeInfo(long seconds) {
        if (seconds < 60) {
            return seconds + " s";
        } else if (seconds < 3600) {
            return seconds / 60 + " min";
        } else if (seconds < 86400) {
            return seconds / 3600 + " h " + (seconds % 3600) / 60 + " min";
        }
        return seconds / 86400 + " d " + (seconds % 86400) / 3600 + " h";
    }

    /**
     * The day of the time stamp as "dd-MM-yyyy", in the device's time zone; parseDate reads it
     * back.
     */
    public static String getDate(long timestamp) {
        return format(DATE_FORMAT, timestamp);
    }

    /**
     * Reads a date written by getDate, or null when the text is not one.
     */
    public static Date parseDate(String date) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in the device's time zone.
     */
    public static String getDateCurrentTimeZone(long timestamp) {
        return format("yyyy-MM-dd HH:mm:ss", timestamp);
    }

    /**
     * As getDateCurrentTimeZone, without the seconds.
     */
    public static String getDateCurrentTimeZoneLess(long timestamp) {
        return format("yyyy-MM-dd HH:mm", timestamp);
    }

    public static String getCurrentTimeZoneHourMin(long timestamp) {
        return format("HH:mm", timestamp);
    }

    private static String format(String pattern, long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000);
        return new SimpleDateFormat(pattern, Locale.ROOT).format(calendar.getTime());
    }

    /**
     * Whole hours and minutes; leftover seconds are dropped: 3720 gives "1 h 2 min".
     */
    public static String secondsToHours(long time) {
        return time / 3600 + " h " + (time % 3600) / 60 + " min";
    }

    /**
     * The short form of secondsToHours: 3720 gives "1h 2min".
     */
    public static String secondsToHoursLess(Long time) {
        return time / 3600 + "h " + (time % 3600) / 60 + "min";
    }

    /**
     * Metres as kilometres with one decimal: "12345" gives "12.3" (the separator follows the
     * device's locale).
     */
    public static String metresToKilometres(String metres) {
        return String.format("%.1f", Float.parseFloat(metres) / 1000);
    }
}
