/*
 * Plays one short click sample through a SoundPool that lets at most two clicks overlap.
 * AppConfig.gameSoundOn is read on every call, so turning the switch off silences the next click
 * at once. The constructor only starts loading the sample, and a play made before the load
 * finishes may give no sound. The listener overload exists so a caller can wait for that load. The
 * reward, error and loaded sounds all go through playClick, and release frees the pool once the
 * owner is done.
 */
package util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.zenrotor.game.R;

import config.AppConfig;

/**
 * The click sound of buttons and dialogs, played while the game sound switch is on.
 */
public class LoadingDialog {

  private final SoundPool soundPool;
  private final int soundId;

  public LoadingDialog(Context context) {
    this(context, null);
  }

  /** The listener hears when the sound is loaded, as a dialog that sounds on opening needs. */
  public LoadingDialog(Context context, SoundPool.OnLoadCompleteListener listener) {
    soundPool = new SoundPool.Builder()
        .setMaxStreams(2)
        .setAudioAttributes(new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME).build())
        .build();
    if (listener != null) {
      soundPool.setOnLoadCompleteListener(listener);
    }
    soundId = soundPool.load(context, R.raw.click, 1);
  }

  public void playClick() {
    if (AppConfig.gameSoundOn) {
      // Both channels play at full volume with priority 1, no repeat (loop 0) and normal rate 1f.
      soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
    }
  }

  public void playLoadedSound() {
    playClick();
  }

  /** The sound of a won red packet: the same placeholder tone. */
  public void playReward() {
    playClick();
  }

  /** The sound of a wrong answer: the same placeholder tone. */
  public void playError() {
    playClick();
  }

  public void release() {
    soundPool.release();
  }
}
