package com.telvenia.radioxdevel.fragments;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;

/**
 * Drives the logo swap during a rotation; a null bitmap selects the default logo instead.
 */
class PlayFragment$p0 implements Animation.AnimationListener {
    final PlayFragment fragment;
    final Bitmap bitmap;
    final Boolean skipLoad;
    final Animation animation;

    PlayFragment$p0(PlayFragment fragment, Bitmap bitmap, Boolean skipLoad, Animation animation) {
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
        (new Handler()).postDelayed(new PlayFragment$p0$a(this), (long)((double)this.animation.getDuration() * 0.7D));
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        Log.d(PlayFragment.TAG, "rotateLogo 8a end");
        this.fragment.e1();
    }

    @Override
    public void onAnimationRepeat(Animation anim) {
    }
}
