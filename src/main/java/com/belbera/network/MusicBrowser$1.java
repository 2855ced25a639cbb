package com.belbera.network;

import android.content.Context;
import android.os.AsyncTask;

import dm.audiostreamer.MediaMetaData;

import java.util.List;

/**
 * Loads the asset list off the main thread. context and listener must be set before execute(),
 * because doInBackground reads context.
 */
public final class MusicBrowser$1 extends AsyncTask<Void,Void,Void> {
	public List<MediaMetaData> songs;
	public Context context;
	public MusicLoaderListener listener;
	
	@Override
	public Void doInBackground(Void... arr_Void) {
		// Runs on the background thread. The key "music" must match the top-level array name in
		// music.json.
		songs = MusicBrowser.parseMusicList(MusicBrowser.readMusicJson(this.context), "music");
		return null;
	}
	
	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// An empty list is reported as no music found. With no listener, the result is dropped.
		if(listener != null && songs != null && songs.size() >= 1) {
			listener.onMusicLoaded(songs);
		} else if (listener != null) {
			listener.onNoMusicFound();
		}
	}
}
