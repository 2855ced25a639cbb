/*
 * Reads a JSON song list bundled in the app assets and turns it into MediaMetaData objects for the
 * audio streamer. loadMusic starts a LoadMusicTask whose doInBackground chains readMusicJson into
 * parseMusicList under the root key "music" and stores the list on the task. onPostExecute then
 * hands that list to the MusicLoaderListener, or reports that none were found when the list is
 * empty.
 */
package com.belbera.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.JsonSyntaxException;

import dm.audiostreamer.MediaMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicBrowser {

    /**
     * Loads the music list off the main thread; listener gets the songs, or hears that none were
     * found, on the main thread.
     */
    public static void loadMusic(Context context, MusicLoaderListener listener) {
        // The task's public fields must be set before execute, because doInBackground reads
        // context and onPostExecute reads listener.
        LoadMusicTask task = new LoadMusicTask();
        task.context = context;
        task.listener = listener;
        task.execute();
    }

    public static String readMusicJson(Context context)
    {
        String json = null;
        try {
            InputStream is = context.getAssets().open("music.json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();


            // Below KITKAT json stays null, so the method returns null and parseMusicList then
            // yields an empty list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                json = new String(buffer, StandardCharsets.UTF_8);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            // A read failure also gives null, which parseMusicList turns into an empty list.
            return null;
        }
        return json;
    }

    /**
     * Never returns null. No JSON (the asset could not be read), a missing rootKey or malformed
     * JSON gives an empty list. An error partway through the array keeps the songs already added.
     */
    public static List<MediaMetaData> parseMusicList(String json, String rootKey)
    {
        List<MediaMetaData> list = new ArrayList<>();
        if (json == null)
            return list;
        try
        {
            JSONObject jObj  = new JSONObject(json);
            JSONArray jsonArray = jObj.getJSONArray(rootKey);

            for(int i = 0; i < jsonArray.length(); i++)
            {
                MediaMetaData eachSong = new MediaMetaData();
                JSONObject jObjChild = jsonArray.getJSONObject(i);

                eachSong.f(jObjChild.optString("id"));
                // The stream address is the site value with the source value appended, with no
                // separator added, and a missing key adds an empty string because optString
                // defaults to "". For example, site "base/" and source "a.mp3" give "base/a.mp3".
                eachSong.h(jObjChild.optString("site") + jObjChild.optString("source"));
                eachSong.g(jObjChild.optString("title"));
                eachSong.c(jObjChild.optString("artist"));
                eachSong.a(jObjChild.optString("album"));
                eachSong.d(jObjChild.optString(""));
                eachSong.e(jObjChild.optString("duration"));
                // Artwork is built the same way, with the site value followed by the image value.
                eachSong.b(jObjChild.optString("site") + jObjChild.optString("image"));
                list.add(eachSong);
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
        catch (JsonSyntaxException ex)
        {
            ex.printStackTrace();
        }
        return list;
    }

    public static final class LoadMusicTask extends AsyncTask<Void,Void,Void> {
        public List<MediaMetaData> songs;
        public Context context;
        public MusicLoaderListener listener;

        @Override
        public Void doInBackground(Void... params) {
            songs = MusicBrowser.parseMusicList(MusicBrowser.readMusicJson(this.context), "music");
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A null list and an empty one both go to onNoMusicFound, and with no listener the
            // result is dropped.
            if(listener != null && songs != null && songs.size() >= 1) {
                listener.onMusicLoaded(songs);
            } else if (listener != null) {
                listener.onNoMusicFound();
            }
        }
    }
}
