/*
 * Plays short sounds, one MediaPlayer each, and tracks live players in mPlayers. Each player
 * leaves the list and is released when it completes. stopAll stops and releases those still
 * listed.
 */
package com.oblemex.mark.tools;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays short raw sounds, each in its own MediaPlayer, and stops the ones still playing when the
 * screen is left.
 */
public class GameSoundMedia {
	private Context mContext;
	private List<MediaPlayer> mPlayers = new ArrayList<MediaPlayer>();

	public GameSoundMedia(Context context) {
		mContext = context;
	}

	/**
	 * Plays the raw resource once; listener (may be null) is told when it has played to the end.
	 */
	public void playInMediaPlayer(int resId, final MediaPlayer.OnCompletionListener listener) {
		// create returns null when the sound cannot be opened; the check goes on silently then.
		MediaPlayer player = MediaPlayer.create(mContext, resId);
		if (player == null) {
			return;
		}
		mPlayers.add(player);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// The player is removed before release, so stopAll never touches a released
				// player.
				mPlayers.remove(mp);
				mp.release();
				// The caller's listener gets a player that is already released and must not use
				// it.
				if (listener != null) {
					listener.onCompletion(mp);
				}
			}
		});
		player.start();
	}

	public void stopAll() {
		for (MediaPlayer player : mPlayers) {
			player.stop();
			player.release();
		}
		// Clearing afterwards empties the list, so a second stopAll does nothing.
		mPlayers.clear();
	}
}
