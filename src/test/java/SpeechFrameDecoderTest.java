/*
 * Checks the decoder from outside on random frames, and the field unpacking on set bit patterns.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class SpeechFrameDecoderTest
{
    static byte[] decode(SpeechFrameDecoder decoder, byte frame[])
    {
        // 480 bytes hold one frame's 240 samples of two bytes each.
        byte pcm[] = new byte[480];
        decoder.decodeFrame(frame, pcm);
        return pcm;
    }

    @Test
    public void decodesEachFrameTo240SamplesWithItsStateCarried()
    {
        byte a[] = new byte[18];
        byte b[] = new byte[18];
        new Random(3).nextBytes(a);
        new Random(4).nextBytes(b);
        assertFalse(Arrays.equals(decode(new SpeechFrameDecoder(), a), decode(new SpeechFrameDecoder(), b)));
        SpeechFrameDecoder decoder = new SpeechFrameDecoder();
        byte first[] = decode(decoder, a);
        // The same frame decoded again on one decoder gives other samples, since its state has
        // moved on.
        assertFalse(Arrays.equals(first, decode(decoder, a)));
        // 200 more frames check only that a long run throws nothing.
        for(int i = 0; i < 200; i++)
            decode(decoder, b);
    }

    @Test
    public void unpacksAndBoundsTheFrameFields()
    {
        SpeechFrameDecoder decoder = new SpeechFrameDecoder();
        Acelp4800Decoder.LINEDEF line = new Acelp4800Decoder.LINEDEF(decoder);
        // All bits set checks the largest value each field can come out at.
        decoder.bitAlloc.words = new int[] { -1, -1, -1, -1 };
        decoder.bitAlloc.flags = (short)0xffff;
        decoder.unpackBitAlloc(decoder.bitAlloc, line);
        assertArrayEquals(new short[] { 141, 141 }, line.pitchIndex);
        assertArrayEquals(new short[] { 41, 41, 41, 41 }, line.gainIndex);
        assertArrayEquals(new short[] { 15, 15, 15, 15 }, line.gainSubIndex);
        decoder.bitAlloc.words = new int[] { 0x20, 0, 0, 0 };
        decoder.bitAlloc.flags = (short)(5 << 9 | 7 << 2 | 2);
        // The same LINEDEF is reused, so these values show each checked field is written again,
        // not left from the last call.
        decoder.unpackBitAlloc(decoder.bitAlloc, line);
        assertArrayEquals(new short[] { 23, 25 }, line.pitchIndex);
        assertArrayEquals(new short[] { 1, 0, 1, 2 }, line.pitchOffset);
        assertEquals(0, line.lspIndices);
        assertEquals(2, line.pulseSigns[0]);
    }
}
