package com.belbera.network;

import dm.audiostreamer.MediaMetaData;

import java.util.List;

/**
 * Results of a MusicBrowser.LoadMusicTask load, delivered on the main thread from onPostExecute.
 */
public interface MusicLoaderListener {
    /**
     * Called only with a non-empty list.
     */
    public void onMusicLoaded(List<MediaMetaData> songList);
    public void onNoMusicFound();
}
