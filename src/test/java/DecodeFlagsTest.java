/*
 * Drives DecodeFlags from a second thread and checks when a call waits, what it returns and when
 * the audio side calls the streamer's abort.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DecodeFlagsTest
{
    /**
     * Runs one write on a new thread so the test can see whether it waits; an interrupt just ends
     * it.
     */
    static Thread writing(DecodeFlags buffer, byte data[])
    {
        Thread writer = new Thread(() -> {
            try
            {
                buffer.write(data, data.length);
            }
            catch(InterruptedException e)
            {
            }
        });
        writer.start();
        return writer;
    }

    @Test
    public void bufferWaitsHoldsAndEnds() throws Exception
    {
        DecodeFlags buffer = new DecodeFlags(null, 1, 4);
        // write waits while full
        Thread writer = writing(buffer, new byte[] { 1, 2, 3, 4, 5, 6 });
        writer.join(300L);
        assertTrue(writer.isAlive());
        byte got[] = new byte[6];
        // A read returns what is held without waiting for more: 4 of the 6 asked.
        assertEquals(4, buffer.read(got, 0, 6));
        writer.join(2000L);
        assertFalse(writer.isAlive());
        // paused: the data stays until released
        buffer.paused = true;
        Thread release = new Thread(() -> {
            try
            {
                Thread.sleep(300L);
            }
            catch(InterruptedException e)
            {
            }
            buffer.paused = false;
        });
        release.start();
        long start = System.currentTimeMillis();
        assertEquals(2, buffer.read(got, 4, 2));
        // The read waits out the 300 ms pause; 250 leaves room for timer slack.
        assertTrue(System.currentTimeMillis() - start >= 250L);
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, got);
        // read waits while empty until EOF, then gives -1
        buffer.write(new byte[] { 9 }, 1);
        buffer.setEOF();
        assertEquals(9, buffer.read());
        assertEquals(-1, buffer.read());
        // close: a waiting writer returns, reads give -1
        buffer.reset();
        // Two writers of 6 bytes into a ring of 4 both stall once it is full; only the second is
        // joined.
        writing(buffer, new byte[6]);
        writer = writing(buffer, new byte[6]);
        Thread.sleep(200L);
        buffer.close();
        writer.join(2000L);
        assertFalse(writer.isAlive());
        // The closed buffer gives -1 though it still holds bytes from the writers.
        assertEquals(-1, buffer.read());
    }

    @Test
    public void audioSideEndsThePlaybackOnceButNotWhenClosed() throws Exception
    {
        AudioStreamer streamer = new AudioStreamer(new StreamAudioPlayer());
        DecodeFlags audio = new DecodeFlags(streamer, 0, 8);
        audio.setEOF();
        // The first read at the end of the audio side calls abort, and the second does not.
        assertEquals(-1, audio.read());
        assertTrue(streamer.aborted);
        streamer.aborted = false;
        assertEquals(-1, audio.read());
        assertFalse(streamer.aborted);
        DecodeFlags stream = new DecodeFlags(streamer, 1, 8);
        stream.setEOF();
        assertEquals(-1, stream.read());
        audio = new DecodeFlags(streamer, 0, 8);
        audio.setEOF();
        audio.close();
        // A closed audio buffer returns -1 before the end check, so abort is not called.
        assertEquals(-1, audio.read());
        assertFalse(streamer.aborted);
    }
}
