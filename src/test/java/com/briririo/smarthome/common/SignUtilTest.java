/*
 * Checks the request signature helper. getParamString joins the non-empty parameters in map order
 * as name=value pairs separated by ampersands. getSign is the lowercase hex MD5 of that string
 * with the secret appended directly.
 */
package com.briririo.smarthome.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignUtilTest {

    @Test
    public void signIsLowercaseMd5OfTheQueryStringPlusSecretSkippingEmptyValues() throws Exception {
        // LinkedHashMap keeps insertion order, so the expected string follows the order of the
        // puts.
        Map<String, String> params = new LinkedHashMap<>();
        // The empty value and the null value are both left out of the joined string.
        params.put("empty", "");
        params.put("nonce", "ab12");
        params.put("skip", null);
        params.put("timestamp", "1700000000");
        assertEquals("nonce=ab12&timestamp=1700000000", SignUtil.INSTANCE.getParamString(params));

        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest("nonce=ab12&timestamp=1700000000s3cret".getBytes(StandardCharsets.UTF_8));
        // BigInteger drops leading zeros, so %032x pads back to 32 lowercase hex digits to match
        // the helper's output.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), SignUtil.INSTANCE.getSign(params, null, "s3cret"));
    }
}
