package com.telvenia.radioxdevel.fragments;

import android.util.Log;

import jp.wasabeef.blurry.Blurry;

class PlayFragment$p0$a implements Runnable {
    final PlayFragment$p0 listener;

    PlayFragment$p0$a(PlayFragment$p0 listener) {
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
                    Blurry.Composer builder = Blurry.with(this.listener.fragment.getActivity());

                    builder.radius(PlayFragment.placeholderResId.intValue());
                    builder.sampling(PlayFragment.cacheKey);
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

                    builder.radius(PlayFragment.placeholderResId.intValue());
                    builder.sampling(PlayFragment.cacheKey);
                    builder.async();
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
