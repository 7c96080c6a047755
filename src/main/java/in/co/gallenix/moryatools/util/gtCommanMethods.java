package in.co.gallenix.moryatools.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: GET requests to the web service, dates, percentages.
 */
public class gtCommanMethods {

    private Context context;

    public gtCommanMethods(Context context) {
        this.context = context;
    }

    /**
     * Fetches the URL by GET and returns the body text; "" when the request fails.
     */
    public String connectLong(String sURL) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(encodeUrl(sURL)).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.out.println("connectLong " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The URLs carry typed text as it is: escape what a URL cannot hold (spaces, '#', a stray '%',
     * non-ASCII), leaving the separators and any escapes already made.
     */
    private static String encodeUrl(String sURL) {
        byte[] bytes = sURL.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xff;
            boolean escape = i + 2 < bytes.length && isHex(bytes[i + 1]) && isHex(bytes[i + 2]);
            if (c > 32 && c < 127 && "\"#<>\\^`{|}".indexOf(c) < 0 && (c != '%' || escape)) {
                sb.append((char) c);
            } else {
                sb.append(String.format("%%%02X", c));
            }
        }
        return sb.toString();
    }

    private static boolean isHex(byte b) {
        return Character.digit(b, 16) >= 0;
    }

    public String getCurrentDate() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    }

    /** Date and time, to the millisecond, fit for a file name. */
    public String getCurrentDateTime() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /** percent % of amount, as text. */
    public static String getPercent(String amount, String percent) {
        return "" + (Double.parseDouble(amount) * Double.parseDouble(percent) / 100);
    }
}
