/*
 * Pulls whole coded frames from the source buffer on its own thread, decodes each to little-endian
 * 16-bit PCM, turns every sample into one mu-law byte and writes the bytes to the target buffer.
 * Any exception ends the loop, the stream's end included, and the target is then marked ended so
 * its reader can finish.
 */
import java.io.DataInputStream;

// Decodes the coded stream frame by frame and hands the speech on as 8-bit mu-law
class BufferPump extends Thread
{

    public BufferPump(AudioStreamer streamer1, DecodeFlags source1, DecodeFlags target1)
    {
        streamer = streamer1;
        source = source1;
        target = target1;
        start();
    }

    public void run()
    {
        SpeechFrameDecoder decoder = new SpeechFrameDecoder();
        byte frame[] = new byte[SpeechFrameDecoder.frameBytes];
        byte pcm[] = new byte[SpeechFrameDecoder.historySize * 2];
        byte ulaw[] = new byte[SpeechFrameDecoder.historySize];
        try
        {
            DataInputStream in = new DataInputStream(source);
            while(true)
            {
                // ends at the stream's end; a part-frame there is dropped
                in.readFully(frame);
                decoder.decodeFrame(frame, pcm);
                for(int i = 0; i < ulaw.length; i++)
                    ulaw[i] = toUlaw(pcm[2 * i] & 0xff | pcm[2 * i + 1] << 8);
                target.write(ulaw, ulaw.length);
            }
        }
        catch(Exception exception) { }
        finally
        {
            target.setEOF();
        }
    }

    // G.711 mu-law of a 16-bit sample
    static byte toUlaw(int sample)
    {
        // The magnitude is biased, the highest set bit from 7 down gives the exponent, the next
        // four bits the mantissa, and all is inverted: 1000 becomes 1132, exponent 3, mantissa 1,
        // byte 0xCE.
        int sign = sample < 0 ? 0x80 : 0;
        int magnitude = Math.min(Math.abs(sample), 32635) + 0x84;
        int exponent = 7;
        while(exponent > 0 && (magnitude & (0x80 << exponent)) == 0)
            exponent--;
        int mantissa = (magnitude >> (exponent + 3)) & 0x0f;
        return (byte)~(sign | exponent << 4 | mantissa);
    }

    DecodeFlags source;
    DecodeFlags target;
    AudioStreamer streamer;
}
