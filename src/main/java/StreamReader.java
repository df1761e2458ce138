/*
 * A thread that copies an InputStream into a DecodeFlags in chunks of up to 180 bytes until read
 * returns zero or less. It marks end of data on exit, even after an exception.
 */
import java.io.InputStream;

class StreamReader extends Thread
{

    public StreamReader(AudioStreamer streamer1, InputStream inputStream, DecodeFlags buffer1)
    {
        streamer = streamer1;
        input = inputStream;
        buffer = buffer1;
        // The thread starts in the constructor, so all three fields are assigned before it.
        start();
    }

    public void run()
    {
        byte temp[] = new byte[180];
        // Runs one step above the priority it inherited from the thread that created it.
        Thread.currentThread().setPriority(Thread.currentThread().getPriority() + 1);
        try
        {
            int bytesRead = input.read(temp, 0, temp.length);
            while(bytesRead > 0) 
            {
                buffer.write(temp, bytesRead);
                bytesRead = input.read(temp, 0, temp.length);
                Thread.yield();
            }
        }
        catch(Exception exception)
        {
            // a read that fails while the page still plays is an I/O error, not the stream's end
            if(streamer.player.playing)
                streamer.player.evalScript(streamer.ioErrorMessage);
        }
        finally
        {
            buffer.setEOF();
        }
    }

    DecodeFlags buffer;
    AudioStreamer streamer;
    InputStream input;
}
