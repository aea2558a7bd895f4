package com.altevel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.altevel.R;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;

/**
 * Helpers shared by the screens: hashing, avatars, the progress view and date texts.
 */
public class Util {
    private static final int[] COLORS = {
            Color.parseColor("#E57373"), Color.parseColor("#F06292"), Color.parseColor("#BA68C8"),
            Color.parseColor("#7986CB"), Color.parseColor("#4FC3F7"), Color.parseColor("#4DB6AC"),
            Color.parseColor("#81C784"), Color.parseColor("#FFB74D"), Color.parseColor("#A1887F"),
            Color.parseColor("#90A4AE")};

    /**
     * SHA-1 of the UTF-8 text, as lower-case hex.
     */
    public static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Draws the drawable into a bitmap of its size, or 100x100 when it has none.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 100;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 100;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A colour picked from the name, the same for the same name.
     */
    public static int getRandomColor(String name) {
        return COLORS[Math.abs(name.hashCode() % COLORS.length)];
    }

    /**
     * Shows or hides the progress view that rootView holds.
     */
    public static void showProgress(boolean show, Context context, View rootView) {
        View progress = rootView.findViewById(R.id.progress);
        if (progress != null) {
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * How long ago the date was, e.g. "just now", "5 min ago", "3 h ago", "2 days ago".
     */
    public static String timeBeforeFormat(Date date) {
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "just now";
        } else if (minutes < 60) {
            return minutes + " min ago";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + " h ago";
        }
        long days = minutes / (24 * 60);
        return days + (days == 1 ? " day ago" : " days ago");
    }

    /**
     * Days left in this month, today included, e.g. "12 days".
     */
    public static String daysUntilEndOfMonth() {
        Calendar calendar = Calendar.getInstance();
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) + 1;
        return days + (days == 1 ? " day" : " days");
    }

    /**
     * The bitmap scaled to size x size and cut to a circle.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap, int size) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
