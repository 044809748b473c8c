/*
 * Reads music entries from the external audio MediaStore and turns rows into SoundItem objects.
 * queryAllSounds returns every row where IS_MUSIC is above zero; findSoundByUri runs the same
 * query and scans it for one file URI. Both methods catch every exception, print it and return
 * what they had gathered so far, and both close the cursor in finally.
 */
package app.alarm2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class SoundLibrary {

    public synchronized static ArrayList<SoundItem> queryAllSounds(Context context) {
        Cursor c = null;
        ArrayList<SoundItem> result = new ArrayList<>();
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // Keeps only rows flagged as music; audio entries without that flag are left out.
            String selection = MediaStore.Audio.Media.IS_MUSIC + " > 0";
            c = contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION},
                    selection, null, null);
            // A null cursor from the query throws here and is caught below, giving an empty list.
            Log.i("Neon Alarm Clock", c.getCount() + " sounds has ben loaded.");
            while (c.moveToNext()) {
                SoundItem item = new SoundItem();
                item.setTitle(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                item.setDescription(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
                item.setDuration(c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));

                item.setSummary(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                item.setSubtitle(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));
                item.setUri(Uri.fromFile(new File(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)))));

                result.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return result;
    }

    /**
     * Returns the first music row whose file URI equals uri, ignoring case, or null when none
     * matches or the query fails. Each call reads the table row by row until a match, so its cost
     * grows with the size of the music library.
     */
    public static SoundItem findSoundByUri(Context context, String uri) {
        Cursor c = null;
        SoundItem item = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            String selection = MediaStore.Audio.Media.IS_MUSIC + " > 0";
            c = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION},
                    selection, null, null);
            Log.i("Neon Alarm Clock", c.getCount() + " sounds has ben loaded.");
            while (c.moveToNext()) {
                Uri filePath = Uri.fromFile(new File(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))));
                if (filePath.toString().equalsIgnoreCase(uri)) {
                    item = new SoundItem();
                    item.setTitle(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                    item.setDescription(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
                    item.setDuration(c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));

                    item.setSummary(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                    item.setSubtitle(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));
                    item.setUri(Uri.fromFile(new File(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)))));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return item;
    }
}
