/*
 * A ring of bytes under the object's monitor, with start as the oldest byte's index and count as
 * the bytes held: write waits while the ring is full, read waits while it is empty or paused, and
 * each side wakes the other with notifyAll after moving bytes. After setEOF a reader drains what
 * is left, then gets -1; close ends both sides at once.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

// A bounded byte buffer between one writing and one reading thread: side 1 holds the coded stream, side 0 the audio
class DecodeFlags extends InputStream
{

    public DecodeFlags(AudioStreamer streamer1, int side1, int size)
    {
        streamer = streamer1;
        side = side1;
        data = new byte[size];
    }

    public synchronized void write(byte buffer[], int length) throws InterruptedException
    {
        int done = 0;
        while(done < length && !closed)
        {
            if(count == data.length)
            {
                wait();
                continue;
            }
            int n = Math.min(length - done, data.length - count);
            for(int i = 0; i < n; i++)
                data[(start + count + i) % data.length] = buffer[done + i];
            count += n;
            done += n;
            notifyAll();
        }
    }

    public int read() throws IOException
    {
        byte one[] = new byte[1];
        // Masking keeps a 0xFF byte from reading as -1.
        return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
    }

    public int read(byte buffer[], int offset, int length) throws IOException
    {
        synchronized(this)
        {
            try
            {
                // paused is set with no notify: look again every 100 ms
                while(!closed && (paused || count == 0 && !eof))
                    wait(100L);
            }
            catch(InterruptedException e)
            {
                throw new InterruptedIOException();
            }
            // A closed buffer gives -1 even with bytes still held.
            if(closed)
                return -1;
            if(count > 0)
            {
                int n = Math.min(length, count);
                for(int i = 0; i < n; i++)
                    buffer[offset + i] = data[(start + i) % data.length];
                start = (start + n) % data.length;
                count -= n;
                notifyAll();
                return n;
            }
            if(side != 0 || ended)
                return -1;
            // ended makes the abort happen only once; later reads at the end just get -1.
            ended = true;
        }
        // the audio has played to its end: free the applet for the next playback
        streamer.abort();
        return -1;
    }

    public synchronized void setEOF()
    {
        eof = true;
        notifyAll();
    }

    public synchronized void reset()
    {
        start = 0;
        count = 0;
        eof = false;
    }

    public synchronized void close()
    {
        closed = true;
        notifyAll();
    }

    static boolean flag;
    /**
     * Volatile because it is set without the lock while read keeps polling it.
     */
    volatile boolean paused;
    AudioStreamer streamer;
    int side;
    byte data[];
    int start;
    int count;
    boolean eof;
    boolean ended;
    boolean closed;
}
