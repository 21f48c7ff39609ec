/*
 * Keeps one MediaPlayer per sound name in a pool keyed by a djb2 hash of the name, and plays,
 * pauses, stops and tunes each player by that key. prepare must run first: it resolves the name
 * through createMediaPlayer, stores the player and prepares it synchronously. play, pause, stop
 * and the setters act only on players already in the pool and return silently otherwise. When
 * mixWithOthers is false, play takes audio focus for its key and onAudioFocusChange pauses or
 * resumes that one player. setContext must be called before prepare or any focus or volume call,
 * because they all use the stored Context.
 */
package com.alnerex.colorbookforkids.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SoundManager  implements AudioManager.OnAudioFocusChangeListener{
  public static final String TAG = SoundManager.class.getCanonicalName();

  /**
   * Key of the player that last took audio focus; focus changes act only on this player.
   */
  Integer focusedPlayerKey;
  /**
   * Set on focus loss to whether the focused player was playing, so a later gain resumes it only
   * in that case.
   */
  Boolean wasPlayingBeforeFocusChange;
  Map<Integer, MediaPlayer> playerPool = new HashMap<>();
  /**
   * When true, play never requests audio focus and focus changes are ignored.
   */
  Boolean mixWithOthers = true;
  /**
   * Single shared instance, created eagerly; the private constructor keeps it the only one.
   */
  private static SoundManager manager = new SoundManager();
  Context context;
  /**
   * Gates only the start of playback: play returns early when this is false, while pause and stop
   * still work.
   */
  boolean enabled = true;
  private SoundManager() { }

  public static SoundManager getInstance()
  {
    return manager;
  }

  public void setContext(Context ctx)
  {
    this.context = ctx;
  }

  /**
   * Hashes a name to its pool key with djb2 in int arithmetic, which wraps on overflow; for "a" it
   * gives 5381 * 33 + 97 = 177670. Two names with the same hash share one pool slot.
   */
  private Integer djb2Code(String str) {
    int hash = 5381;
    for (int i = 0; i < str.length(); i++) {
      hash = ((hash << 5) + hash) + str.charAt(i); /* hash * 33 + c */
    }
    return hash;
  }

  /**
   * Returns the pool key for fileName, or -1 when no player could be built. A failure inside
   * prepare is only logged, so the key is still stored and returned. Preparing the same name again
   * replaces its stored player.
   */
  public Integer prepare(String fileName) {

    Integer key = djb2Code(fileName);
    MediaPlayer player = this.createMediaPlayer(fileName);
    if (player == null) {
      Log.d(TAG, "resource not found");
      return -1;
    }

    this.playerPool.put(key, player);
    // The stream type must be set before prepare() to take effect.
    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    try {
      player.prepare();
    } catch (Exception e) {
      Log.e(TAG, "Exception", e);
    }
    return key;
  }

  protected MediaPlayer createMediaPlayer(String fileName)
  {
    // getIdentifier returns 0 when no raw resource has this name, which passes control on to the
    // other sources.
    int res = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());

    MediaPlayer mp = new MediaPlayer();
    if (res != 0) {
      try {
        AssetFileDescriptor fd = context.getResources().openRawResourceFd(res);
        mp.setDataSource(
                        fd.getFileDescriptor(),
                        fd.getStartOffset(),
                        fd.getLength());
        // The descriptor can be closed as soon as setDataSource has taken its offset and length.
        fd.close();
        return mp;
      } catch (IOException e) {
        Log.e(TAG, "Exception", e);
        mp.release();
        return null;
      }
    }

    // try http/https url
    if (fileName.startsWith("http://") || fileName.startsWith("https://")) {
      mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
      Log.i(TAG, fileName);
      try {
        mp.setDataSource(fileName);
        return mp;
      } catch (IOException e) {
        Log.e(TAG, "Exception", e);
        mp.release();
        return null;
      }
    }
    // get file from assets directory
    if (fileName.startsWith("asset://")) {
      try {
        AssetFileDescriptor fd = context.getAssets().openFd(fileName.replace("asset://", ""));
        mp.setDataSource(
                fd.getFileDescriptor(),
                fd.getStartOffset(),
                fd.getLength());
        fd.close();
        return mp;
      } catch (IOException e) {
        Log.e(TAG, "Exception", e);
        mp.release();
        return null;
      }
    }

    // try local path
    File f = new File(fileName);
    if (!f.exists()) {
      mp.release();
      return null;
    }

    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
    Log.i(TAG, fileName);
    try {
      mp.setDataSource(fileName);
      return mp;
    } catch (IOException e) {
      Log.e(TAG, "Exception", e);
      mp.release();
      return null;
    }

  }

  /**
   * Name-based calls hash the name the same way prepare did, so they reach the player prepared for
   * that name.
   */
  public void play(final String fileName) {
    final Integer key = djb2Code(fileName);
    play(key);
  }

  public void stop(final String fileName) {
    final Integer key = djb2Code(fileName);
    stop(key);
  }

  public void play(final Integer key) {
    if(!enabled)
      return;

    MediaPlayer player = this.playerPool.get(key);
    if (player == null) {
      return;
    }

    // A player that is already playing is left alone, so repeated calls do not restart it.
    if (player.isPlaying()) {
      return;
    }

    if(!mixWithOthers) {
      AudioManager am = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
      // Request audio focus for playback
      am.requestAudioFocus(this,
              // Use the music stream.
              AudioManager.STREAM_MUSIC,
              // Request permanent focus
              AudioManager.AUDIOFOCUS_GAIN);
      // Recorded so that focus changes, and a later stop or release of this key, can find the
      // player that holds focus.
      this.focusedPlayerKey = key;
    }

    player.start();
  }

  public void pause(final String fileName) {
    final Integer key = djb2Code(fileName);
    MediaPlayer player = this.playerPool.get(key);
    if (player == null) {
      return;
    }

    if (player.isPlaying()) {
      player.pause();
    }
  }

  public void pause(final Integer key) {
    MediaPlayer player = this.playerPool.get(key);
    if (player == null) {
      return;
    }

    if (player.isPlaying()) {
      player.pause();
    }
  }


  /**
   * Pauses and rewinds instead of calling MediaPlayer.stop, which would require a new prepare
   * before the next play. Focus is given up only when this key holds it.
   */
  public void stop(final Integer key) {
    MediaPlayer player = this.playerPool.get(key);

    // A paused player at a nonzero position is rewound too, so a later play starts from the
    // beginning.
    if (player != null && (player.isPlaying() || player.getCurrentPosition() > 0)) {
      player.pause();
      player.seekTo(0);
    }

    if(!mixWithOthers && focusedPlayerKey != null && focusedPlayerKey.equals(key)) {
      AudioManager am = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
      am.abandonAudioFocus(this);
    }
  }

  /**
   * Returns the player to the idle state with no data source, while it stays in the pool under the
   * same key.
   */
  public void reset(Integer key) {
    MediaPlayer player = this.playerPool.get(key);
    if (player == null) {
      return;
    }

    player.reset();
  }

  /**
   * Frees the player and drops its key, so later calls with this key do nothing until prepare runs
   * again for the name.
   */
  public void release(Integer key) {
    MediaPlayer player = this.playerPool.get(key);
    if (player == null) {
      return;
    }

    player.reset();
    player.release();
    this.playerPool.remove(key);
    if(!mixWithOthers && focusedPlayerKey != null && focusedPlayerKey.equals(key)) {
      AudioManager am = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
      am.abandonAudioFocus(this);
    }
  }

  /**
   * Releases every pooled player and leaves the pool empty.
   */
  public void onCatalystInstanceDestroy() {
    Iterator it = this.playerPool.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry pairs = (Map.Entry)it.next();
      MediaPlayer player = (MediaPlayer)pairs.getValue();
      if (player != null) {
        player.reset();
        player.release();
      }
      it.remove(); // avoids a ConcurrentModificationException
    }
  }

  public void setVolume(Integer key, Float left_volume, Float right_volume) {
    MediaPlayer player = this.playerPool.get(key);
    if (player == null) {
      return;
    }

    player.setVolume(left_volume,right_volume);
  }

  /**
   * Scales volume, a fraction of the maximum, to the music stream's steps: with a maximum of 15,
   * 0.5 gives Math.round(7.5) = 8. The flags value 0 shows no volume UI.
   */
  public void setSystemVolume(Float volume) {
    AudioManager am = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
    am.setStreamVolume(
      AudioManager.STREAM_MUSIC,
      Math.round(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*volume),
      0
    );
  }

  public void setLooping(Integer key, Boolean looping) {
    MediaPlayer player = this.playerPool.get(key);
    if (player == null) {
      return;
    }

    player.setLooping(looping);
  }

  /**
   * PlaybackParams needs API 23 (M), so older devices only log a warning. The player's current
   * params are kept and only the speed changes.
   */
  public void setSpeed(Integer key, Float speed) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      Log.w(TAG, "setSpeed ignored due to sdk limit");
      return;
    }
    MediaPlayer player = this.playerPool.get(key);
    if (player == null) {
      return;
    }

    PlaybackParams oldParams = player.getPlaybackParams();
    player.setPlaybackParams(oldParams.setSpeed(speed));
  }

  public void setMixWithOthers(Boolean mix)
  {
    mixWithOthers = mix;
  }

  /**
   * Focus losses are zero or negative and gains are positive, so any value up to 0 pauses, and a
   * gain resumes the focused player only if it was playing at the loss. focusedPlayerKey is an
   * Integer, so the Integer overloads of pause and play are the ones called.
   */
  @Override
  public void onAudioFocusChange(int focusChange) {
    if(mixWithOthers)
      return;
    MediaPlayer player = this.playerPool.get(focusedPlayerKey);
    if(player == null)
      return;
    if (focusChange <= 0) {
      //LOSS -> PAUSE
      wasPlayingBeforeFocusChange = player.isPlaying();
      if(wasPlayingBeforeFocusChange)
        pause(focusedPlayerKey);
    } else {
      //GAIN -> PLAY
      if(wasPlayingBeforeFocusChange) {
        play(focusedPlayerKey);
        // Cleared after resuming, so a second gain without a loss in between does not replay.
        wasPlayingBeforeFocusChange = false;
      }
    }
  }

  /**
   * Returns a one-entry map that flags the platform as Android.
   */
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();
    constants.put("IsAndroid", true);
    return constants;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
