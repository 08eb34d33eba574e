/*
 * Wraps one MediaPlayer built from a raw resource. Every method allows for a null player, which
 * MediaPlayer.create returns when the resource cannot be prepared. play starts only while the
 * music switch is on and nothing is already playing, so resume after pause goes on from the paused
 * point.
 */
package util;

import android.content.Context;
import android.media.MediaPlayer;

import config.AppConfig;

/**
 * Background music from a raw resource, played while the music switch is on.
 */
public class MusicPlayer {

  private final MediaPlayer player;

  public MusicPlayer(Context context, boolean looping, int rawId) {
    player = MediaPlayer.create(context, rawId);
    if (player != null) {
      player.setLooping(looping);
    }
  }

  public void play() {
    if (player != null && AppConfig.backgroundMusicOn && !player.isPlaying()) {
      player.start();
    }
  }

  public void resume() {
    play();
  }

  public void pause() {
    if (player != null && player.isPlaying()) {
      player.pause();
    }
  }

  public void release() {
    if (player != null) {
      player.release();
    }
  }
}
