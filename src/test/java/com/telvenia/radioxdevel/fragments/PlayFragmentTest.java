package com.telvenia.radioxdevel.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import model.SongItem;

@RunWith(RobolectricTestRunner.class)
public class PlayFragmentTest {
    @Test
    public void streamTitleWithoutArtistOrTitle() {
        SongItem song = PlayFragment.songOf("StreamTitle='Only A Title';StreamUrl='';");
        assertEquals("Only A Title", song.title);
        assertEquals("", song.artist);
        assertNull(PlayFragment.songOf("StreamTitle='';"));
        assertNull(PlayFragment.songOf("StreamUrl='x';"));
    }
}
