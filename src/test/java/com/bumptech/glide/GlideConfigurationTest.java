package com.bumptech.glide;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.load.DecodeFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * In Glide's package to read the decode format in use, which Glide keeps package-private.
 */
@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void glideTakesTheAppsDecodeFormatFromTheManifestModule() {
        assertEquals(DecodeFormat.PREFER_ARGB_8888, Glide.get(RuntimeEnvironment.getApplication()).getDecodeFormat());
    }
}
