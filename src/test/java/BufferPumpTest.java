/*
 * Checks the pump end to end: three whole 18-byte frames plus five spare bytes go through a source
 * buffer, and the mu-law it hands on, turned back to PCM by the JDK, must match what one decoder
 * gives for the three frames in turn.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

public class BufferPumpTest
{
    @Test
    public void pumpHandsOnEachWholeFrameAsMuLaw() throws Exception
    {
        // The five bytes after the third frame make a part frame that the pump drops.
        byte data[] = new byte[3 * 18 + 5];
        new Random(5).nextBytes(data);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        SpeechFrameDecoder decoder = new SpeechFrameDecoder();
        for(int i = 0; i < 3; i++)
            pcm.write(SpeechFrameDecoderTest.decode(decoder, Arrays.copyOfRange(data, i * 18, i * 18 + 18)));
        // Both buffers are side 1, so reaching the end never calls the streamer, which is null
        // here.
        DecodeFlags source = new DecodeFlags(null, 1, 100);
        DecodeFlags target = new DecodeFlags(null, 1, 1000);
        new BufferPump(null, source, target);
        source.write(data, data.length);
        source.setEOF();
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        for(int b = target.read(); b != -1; b = target.read())
            played.write(b);
        // the JDK's mu-law decoder gives each sample back within the code's step
        byte ulaw[] = played.toByteArray();
        AudioInputStream coded = new AudioInputStream(new ByteArrayInputStream(ulaw), new AudioFormat(AudioFormat.Encoding.ULAW, 8000F, 8, 1, 1, 8000F, false), ulaw.length);
        byte back[] = AudioSystem.getAudioInputStream(new AudioFormat(8000F, 16, 1, true, false), coded).readAllBytes();
        byte expected[] = pcm.toByteArray();
        assertEquals(expected.length, back.length);
        for(int i = 0; i < expected.length; i += 2)
        {
            int sample = (short)(expected[i] & 0xff | expected[i + 1] << 8);
            // The tolerance grows with size: a sample of 1000 may be off by 1000/16 + 8 = 70.
            assertEquals(sample, (short)(back[i] & 0xff | back[i + 1] << 8), Math.abs(sample) / 16 + 8);
        }
    }
}
