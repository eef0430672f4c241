package com.evritec.sifa.tcp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The relay frame as TcpService builds it (numbers by sortToByte(int2Bytes(..)), escaping by
 * encodeBytes) and reads it back (decodeBytes, numbers by parseByte2HexStr).
 */
@RunWith(RobolectricTestRunner.class)
public class RelayFramingTest {

    private static byte[] b(int... v) {
        byte[] out = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            out[i] = (byte) v[i];
        }
        return out;
    }

    private static int readNumber(byte[] frame, int offset) {
        return Integer.parseInt(Tools.parseByte2HexStr(Arrays.copyOfRange(frame, offset, offset + 2)), 16);
    }

    @Test
    public void frameWithMarkerBytesRoundTrips() {
        TcpService service = new TcpService();
        // 7E type(2) version seq(2) length(2) body 7E, as getStockBytes lays it out
        byte[] body = b(0x7E, 0x7D, 0xA7, 0xD3, 0x07, 0xE0);
        byte[] seq = Tools.sortToByte(Tools.int2Bytes(0x7D7E, 2));
        byte[] length = Tools.sortToByte(Tools.int2Bytes(body.length, 2));
        byte[] frame = new byte[8 + body.length + 1];
        frame[0] = 0x7E;
        frame[2] = 0x02;
        frame[3] = 0x01;
        System.arraycopy(seq, 0, frame, 4, 2);
        System.arraycopy(length, 0, frame, 6, 2);
        System.arraycopy(body, 0, frame, 8, body.length);
        frame[frame.length - 1] = 0x7E;
        byte[] original = frame.clone();

        byte[] sent = service.encodeBytes(frame);
        // 7D -> 7D 01, 7E -> 7D 02 between the markers; "a7d3" and "07e0" hold no marker byte
        assertArrayEquals(b(0x7E, 0x00, 0x02, 0x01, 0x7D, 0x01, 0x7D, 0x02, 0x00, 0x06,
                0x7D, 0x02, 0x7D, 0x01, 0xA7, 0xD3, 0x07, 0xE0, 0x7E), sent);

        // decoded in place: head and content again, read by offset (the tail is not restored)
        service.decodeBytes(sent);
        assertArrayEquals(Arrays.copyOf(original, original.length - 1), Arrays.copyOf(sent, original.length - 1));
        assertEquals(0x7D7E, readNumber(sent, 4));
        assertEquals(body.length, readNumber(sent, 6));
    }

    @Test
    public void numbersAreBigEndian() {
        assertArrayEquals(b(0x80, 0xFF), Tools.sortToByte(Tools.int2Bytes(0x1280FF, 2)));
        assertEquals(0x80FF, readNumber(b(0x80, 0xFF), 0));
        assertEquals(300, readNumber(Tools.sortToByte(Tools.int2Bytes(300, 2)), 0));
    }
}
