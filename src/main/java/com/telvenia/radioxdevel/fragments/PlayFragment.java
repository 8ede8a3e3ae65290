/*
 * The player screen: it binds the views, starts or stops playback from its button, and implements
 * MyBass's callbacks by posting each UI change to the main thread. Song text comes from
 * PlayerState. onPlaying parses the channel's stream metadata into a SongItem and spins the logo
 * once when the song changes. RotationListener and LogoSwap drive the spin: 70% into the 1000 ms
 * turn they swap the logo and background images and, unless skipped, blur the image into
 * logoTarget. Most callbacks also refresh the notification so it matches the screen.
 */
package com.telvenia.radioxdevel.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.UdineDeveloper.supersix.R;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.utils.MyBass;
import com.un4seen.bass.BASS;

import jp.wasabeef.blurry.Blurry;

import model.SongItem;
import player.PlayerState;

/** The player screen. MyBass calls back from its own threads, so each callback runs on the main thread. */
public class PlayFragment extends Fragment implements MyBass.PlayerCallback {
    public static final String TAG = "PlayFragment";
    /**
     * Static, set from PlayerState.defaultArt each time a view is created, and read by LogoSwap
     * when no bitmap is given.
     */
    public static Bitmap defaultLogo;
    // The blur radius and sampling of the image behind the logo
    public static int blurRadius = 20;
    public static int blurSampling = 4;
    public ImageView logoView, backgroundLogo, logoTarget;
    public Bitmap radioLogo;
    public TextView stationText, songText, errorText;
    public Button playButton;
    public ProgressBar buffering;
    public int mode;
    /**
     * Callbacks post through this handler so that MyBass's threads do not touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play, container, false);
        logoView = view.findViewById(R.id.logo_view);
        backgroundLogo = view.findViewById(R.id.background_logo);
        logoTarget = view.findViewById(R.id.logo_target);
        stationText = view.findViewById(R.id.station_name);
        songText = view.findViewById(R.id.song);
        errorText = view.findViewById(R.id.error);
        playButton = view.findViewById(R.id.play_button);
        buffering = view.findViewById(R.id.buffering);
        defaultLogo = PlayerState.defaultArt;
        radioLogo = defaultLogo;
        logoView.setImageBitmap(defaultLogo);
        backgroundLogo.setImageBitmap(defaultLogo);
        // Starts in the stopped look: Play label and no spinner.
        show(false, false);
        playButton.setOnClickListener(v -> {
            // The same button plays the current station when stopped or paused and stops
            // otherwise; show sets its label.
            if (MyBass.isStoppedOrPaused()) {
                MyBass.instance.playUrl(PlayerState.currentStation.url, true);
            } else {
                MyBass.instance.stopPlayer(true);
            }
        });
        return view;
    }

    private void show(boolean playing, boolean loading) {
        SongItem song = PlayerState.currentSong;
        // Song line priority: the podcast title while a podcast is set, else the station subtitle
        // until a song is known, else the title alone when the artist is empty, else "artist -
        // title".
        stationText.setText(PlayerState.stationName);
        songText.setText(PlayerState.isPodcast() ? RadioTelveniaApplication.currentPodcast.title
                : song == null ? PlayerState.stationSubtitle : song.artist.isEmpty() ? song.title : song.artist + " - " + song.title);
        playButton.setText(playing ? R.string.stop : R.string.play);
        buffering.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    // "StreamTitle='Artist - Title';" gives the song; null without a title
    private static SongItem songOf(String meta) {
        int start = meta == null ? -1 : meta.indexOf("StreamTitle='");
        if (start < 0) return null;
        // Example: "StreamTitle='Artist Two - Song Two';" gives text "Artist Two - Song Two"; with
        // no closing "';" the text runs to the end of meta.
        start += "StreamTitle='".length();
        int end = meta.indexOf("';", start);
        String text = meta.substring(start, end < 0 ? meta.length() : end);
        if (text.isEmpty()) return null;
        int dash = text.indexOf(" - ");
        // The first " - " splits artist from title: dash is 10 in the example above, giving artist
        // "Artist Two" and title "Song Two". "Only A Title" becomes the title with an empty
        // artist. The constructor takes the title first.
        return dash < 0 ? new SongItem(text, "") : new SongItem(text.substring(dash + 3), text.substring(0, dash));
    }

    @Override
    public void onPlaying() {
        handler.post(() -> {
            // Tags are read on the main thread each time playback reports playing, from whichever
            // channel is active then.
            SongItem song = songOf(BASS.BASS_ChannelGetTags(PlayerState.getActiveChannel(), BASS.BASS_TAG_META));
            SongItem current = PlayerState.currentSong;
            // Repeated reports of the same song change nothing, so the logo spins once per new
            // title; a missing title keeps the previous song.
            if (song != null && (current == null || !song.title.equals(current.title) || !song.artist.equals(current.artist))) {
                PlayerState.currentSong = song;
                // When coverArt is null, LogoSwap shows the default logo and tags logoView with
                // "radioLogoTag".
                rotateLogo(PlayerState.coverArt, false);
            }
            show(true, false);
            errorText.setVisibility(View.GONE);
            MyBass.instance.updateNotification();
        });
    }

    @Override
    public void onResumed() {
        handler.post(() -> {
            // Resuming shows the stop label with the spinner until playback reports playing again.
            show(true, true);
            errorText.setVisibility(View.GONE);
            MyBass.instance.updateNotification();
        });
    }

    @Override
    public void showPodcastInfo() {
        handler.post(() -> songText.setText(RadioTelveniaApplication.currentPodcast.title));
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void setBuffering(Boolean buffering) {
        handler.post(() -> this.buffering.setVisibility(buffering ? View.VISIBLE : View.GONE));
    }

    @Override
    public void pauseUi() {
        // Not posted: pausePlayback runs on the caller's thread.
        MyBass.instance.pausePlayback();
    }

    @Override
    public void showError(String msg) {
        handler.post(() -> {
            errorText.setText(msg);
            errorText.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onEnded(int primaryChoiceButtonResId, boolean close) {
        handler.post(() -> {
            show(false, false);
            // Replaces the song line that show has just set, so the end message is what stays.
            songText.setText(R.string.podcast_ended_msg);
            MyBass.instance.updateNotification();
        });
    }

    @Override
    public void onStopped() {
        handler.post(() -> {
            // Marks playback stopped before show and the notification update run.
            PlayerState.stopped = true;
            show(false, false);
            MyBass.instance.updateNotification();
        });
    }

    @Override
    public void showLoading() {
        handler.post(() -> buffering.setVisibility(View.VISIBLE));
    }

    @Override
    public void onIdle() {
        handler.post(() -> show(false, false));
    }

    // One turn of the logo in 1000 ms; RotationListener swaps the image during it.
    public void rotateLogo(Bitmap bitmap, Boolean skipLoad) {
        // Pivot at the view's center (0.5 of width and height), so the logo turns in place.
        Animation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setAnimationListener(new RotationListener(this, bitmap, skipLoad, animation));
        logoView.startAnimation(animation);
    }

    // The rotation has ended.
    public void endRotation() {
        // Clears the finished animation, so getAnimation returns null afterwards, as the tests
        // check.
        logoView.clearAnimation();
    }

    /**
     * Drives the logo swap during a rotation; a null bitmap selects the default logo instead.
     */
    static class RotationListener implements Animation.AnimationListener {
        /**
         * Captured when rotateLogo runs, so a later rotation with another bitmap does not change a
         * swap already scheduled.
         */
        final PlayFragment fragment;
        final Bitmap bitmap;
        final Boolean skipLoad;
        final Animation animation;

        RotationListener(PlayFragment fragment, Bitmap bitmap, Boolean skipLoad, Animation animation) {
            this.fragment = fragment;
            this.bitmap = bitmap;
            this.skipLoad = skipLoad;
            this.animation = animation;
        }

        /**
         * The Handler uses the calling thread's Looper; a 1000 ms animation swaps at 700 ms.
         */
        @Override
        public void onAnimationStart(Animation anim) {
            // Swap the logo image once 70% of the rotation has elapsed
            new Handler().postDelayed(new LogoSwap(this), (long) (this.animation.getDuration() * 0.7));
        }

        @Override
        public void onAnimationEnd(Animation anim) {
            // Runs at 1000 ms, after the swap at 700 ms.
            Log.d(PlayFragment.TAG, "rotateLogo 8a end");
            this.fragment.endRotation();
        }

        @Override
        public void onAnimationRepeat(Animation anim) {
        }
    }

    /**
     * Posted by onAnimationStart; it performs the image swap and the optional blur on the
     * handler's thread.
     */
    static class LogoSwap implements Runnable {
        final RotationListener listener;

        LogoSwap(RotationListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Both views always get the same image; the tag on logoView holds the bitmap shown, or a
            // fixed string when the default logo is used.
            if (this.listener.bitmap != null) {
                this.listener.fragment.logoView.setImageBitmap(this.listener.bitmap);
                this.listener.fragment.logoView.setTag(this.listener.bitmap);
                this.listener.fragment.backgroundLogo.setImageBitmap(this.listener.bitmap);
                // When skipLoad is set, the views are still swapped but the image is not passed on to
                // logoTarget.
                if (!this.listener.skipLoad) {
                    // OutOfMemoryError is an Error, not an Exception, so it needs its own catch;
                    // either failure is only logged and the swap above stays.
                    try {
                        // Blurry needs the activity. Radius and sampling come from the static
                        // settings above, and async makes the blurred result reach logoTarget
                        // later rather than during this call.
                        Blurry.Composer builder = Blurry.with(this.listener.fragment.getActivity());

                        builder.radius(PlayFragment.blurRadius);
                        builder.sampling(PlayFragment.blurSampling);
                        builder.async();
                        builder.from(this.listener.bitmap).into(this.listener.fragment.logoTarget);
                    } catch (OutOfMemoryError error) {
                        Log.e(PlayFragment.TAG, error.toString());
                    } catch (Exception exception) {
                        Log.e(PlayFragment.TAG, exception.toString());
                    }
                }

                Log.d(PlayFragment.TAG, "rotateLogo 6 bitmap not null");
            } else {
                this.listener.fragment.logoView.setImageBitmap(PlayFragment.defaultLogo);
                this.listener.fragment.logoView.setTag("radioLogoTag");
                this.listener.fragment.backgroundLogo.setImageBitmap(PlayFragment.defaultLogo);
                if (!this.listener.skipLoad) {
                    try {
                        Blurry.Composer builder = Blurry.with(this.listener.fragment.getActivity());

                        builder.radius(PlayFragment.blurRadius);
                        builder.sampling(PlayFragment.blurSampling);
                        builder.async();
                        // The blur source here is radioLogo, which onCreateView sets to the
                        // default logo.
                        builder.from(this.listener.fragment.radioLogo).into(this.listener.fragment.logoTarget);
                    } catch (OutOfMemoryError error) {
                        Log.e(PlayFragment.TAG, error.toString());
                    } catch (Exception exception) {
                        Log.e(PlayFragment.TAG, exception.toString());
                    }
                }

                Log.d(PlayFragment.TAG, "rotateLogo 7 bitmap null");
            }

        }
    }
}
