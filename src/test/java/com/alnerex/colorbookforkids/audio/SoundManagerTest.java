/*
 * Exercises the SoundManager singleton through the player that MainActivity prepares. @Before
 * empties its pool and builds the start screen, which leaves exactly one player. The tests check
 * muting, stopping with rewind, release, and audio focus when mixing is off. @After restores the
 * enabled and mix flags, because the singleton outlives each test.
 */
package com.alnerex.colorbookforkids.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.alnerex.colorbookforkids.R;
import com.alnerex.colorbookforkids.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J9 through the sound that the start prepares. */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

    static final String BUTTON = "asset://audio/button_push.mp3";

    /**
     * The same instance is shared by all tests and by the app, hence the resets before and after
     * each test.
     */
    SoundManager sound = SoundManager.getInstance();
    MainActivity main;
    MediaPlayer player;

    @Before
    public void start() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Empties the pool, so that the count of 1 below comes only from this setup.
        sound.onCatalystInstanceDestroy();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sound.playerPool.size());
        player = sound.playerPool.values().iterator().next();
    }

    @After
    public void reset() {
        sound.setEnabled(true);
        sound.setMixWithOthers(true);
    }

    @Test
    public void aTapPlaysThePreparedSoundUnlessMuted() {
        sound.setEnabled(false);
        RecyclerView categories = main.findViewById(R.id.category_list);
        // A tap on a category item plays the button sound only while the manager is enabled.
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(player.isPlaying());

        sound.setEnabled(true);
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void stopRewindsAndReleaseDropsThePlayer() {
        sound.play(BUTTON);
        // Moves the playback position away from 0, so that a later 0 shows stop rewound it.
        shadowOf(player).setCurrentPosition(50);
        sound.stop(BUTTON);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        assertEquals(0, player.getCurrentPosition());

        // Once released, a later play does not recreate the player, and the pool stays empty.
        sound.release(sound.prepare(BUTTON));
        sound.play(BUTTON);
        assertTrue(sound.playerPool.isEmpty());
    }

    @Test
    public void withoutMixingPlayTakesFocusThatPausesAndResumes() {
        sound.setMixWithOthers(false);
        sound.play(BUTTON);
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // With mixing off, play requests audio focus and registers the manager itself as the
        // listener.
        assertEquals(sound, shadowOf(audio).getLastAudioFocusRequest().listener);

        // A transient loss pauses the player, and a regain resumes it.
        sound.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        sound.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
    }
}
