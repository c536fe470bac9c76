/*
 * Checks that Dart's getOAId on the app channel replies with the same non-empty OAID the SDK
 * resolved.
 */
package com.talleto.speedx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oaid.OaidManager;

/** Dart's getOAId, answered from the OAID the SDK got from the provider. */
@RunWith(RobolectricTestRunner.class)
public class OaidChannelTest {

    @Test
    public void getOAIdRepliesWithTheDevicesOaid() throws Exception {
        Dart dart = Dart.launch();
        // Dart asks once the SDK, started by MyApplication, has had its answer from the provider.
        dart.await(() -> !TextUtils.isEmpty(OaidManager.getInstance().resolveOaid()), 9000);

        Object oaid = dart.call("getOAId", null).value;
        assertFalse(((String) oaid).isEmpty());
        assertEquals(OaidManager.getInstance().resolveOaid(), oaid);
    }
}
