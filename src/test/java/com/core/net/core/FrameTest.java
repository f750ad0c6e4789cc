/*
 * Two checks on the frame format: one decodes a whole frame with the key it was built with and
 * compares every header field and the data, the other hands only the body, built under a different
 * key, to receiveHeader with the default key and expects null.
 */
package com.core.net.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.core.net.NetConfig;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** A frame built by SendDataController reads back through ReceiveDataController. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    private static byte[] frame(String key) {
        ByteBuffer buffer = SendDataController.header(2, 3, Util.getMacAddress(), "A1B2C3D4E501",
                new byte[]{0, 7, 9}, (short) 77, DataUtil.fromShort2((short) 0x0604), key);
        // flip sets the limit to the bytes written and the position to 0, so the array gets
        // exactly the frame.
        buffer.flip();
        byte[] send = new byte[buffer.limit()];
        buffer.get(send);
        return send;
    }

    @Test
    public void builtFrameReadsBackWithTheSameKey() {
        String key = NetConfig.getServerIpConfig().defEncryptKey;
        // The second argument, 18, is the same offset the other test uses to cut the body from the
        // frame.
        ReceiveDataController.ReceiveDataObj obj = ReceiveDataController.udpReceiveDataObj(frame(key), 18);
        assertEquals(77, DataUtil.toShort2(obj.num));
        assertEquals(0x0604, DataUtil.toShort2(obj.command));
        assertEquals("A1B2C3D4E501", DataUtil.toHexString(obj.forMAC));
        assertArrayEquals(Util.getMacBytes(Util.getMacAddress()), obj.sourceMAC);
        // The request's first data byte stands where a reply's success byte is.
        assertEquals(0, obj.successInt);
        assertArrayEquals(new byte[]{7, 9}, obj.data);
    }

    @Test
    public void bodyUnderAnotherKeyDoesNotDecrypt() {
        byte[] send = frame("GwKeyA1B2C3D4E01");
        // Bytes from offset 18 on form the body that receiveHeader reads; the first 18 bytes are
        // not passed in.
        byte[] body = Arrays.copyOfRange(send, 18, send.length);
        assertNull(ReceiveDataController.receiveHeader(body, NetConfig.getServerIpConfig().defEncryptKey,
                new ReceiveDataController.ReceiveDataObj()));
    }
}
