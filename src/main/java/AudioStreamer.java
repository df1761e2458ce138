/*
 * Runs one streamed playback for the applet. startPlay creates an input and an output DecodeFlags,
 * opens the URL, and passes the output to the sun.audio player singleton. It then starts a
 * StreamReader, which fills the input, and a BufferPump, which takes the input and output.
 * stopPlay and abort tear this down, and setPause and cancelPause set the paused flag on both
 * DecodeFlags. Failures are reported to the page through the owning StreamAudioPlayer's
 * evalScript, and abort also calls that player's STOP.
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import sun.audio.AudioPlayer;

class AudioStreamer
{

    public AudioStreamer(StreamAudioPlayer player1)
    {
        urlErrorMessage = decodeMessage("");
        ioErrorMessage = decodeMessage("");
        pendingNote = decodeMessage("");
        // startPlay multiplies both capacities by bufferScale, so with 1 the input gets 2000 and
        // the output 8000.
        bufferScale = 1;
        streamBufferSize = 2000;
        audioBufferSize = 8000;
        aborted = false;
        player = player1;
        reader = null;
        pump = null;
        inBuffer = null;
        outBuffer = null;
        url = null;
        input = null;
    }

    public synchronized void startPlay(String baseUrl, String streamName)
    {
        String fullUrl = baseUrl + streamName;
        boolean error = false;
        // The second argument is 1 for the input and 0 for the output, and both are reset before
        // any data flows.
        inBuffer = new DecodeFlags(this, 1, streamBufferSize * bufferScale);
        outBuffer = new DecodeFlags(this, 0, audioBufferSize * bufferScale);
        inBuffer.reset();
        outBuffer.reset();
        try
        {
            try
            {
                url = new URL(fullUrl);
                System.out.println(url);
            }
            catch(MalformedURLException e1)
            {
                // A malformed URL is reported and returns before anything opens; the finally block
                // still runs and stops outBuffer on the audio player.
                player.evalScript(urlErrorMessage);
                System.out.print(decodeMessage(""));
                error = true;
                return;
            }
            if(!error)
                try
                {
                    input = url.openStream();
                }
                catch(IOException e2)
                {
                    // The error path runs abort, which calls the player's STOP; that reaches
                    // stopPlay with aborted already true, and then the finally block stops
                    // outBuffer.
                    player.evalScript(ioErrorMessage);
                    System.out.print(decodeMessage(""));
                    error = true;
                    abort();
                    return;
                }
            try
            {
                // A failure to start audio output is swallowed, so the reader and pump are still
                // created after it.
                System.gc();
                AudioPlayer.player.start(outBuffer);
            }
            catch(Exception exception) { }
            if(!error)
            {
                aborted = false;
                System.out.println(decodeMessage(""));
                // The reader is created before the pump, and StreamReader starts its thread inside
                // its own constructor.
                reader = new StreamReader(this, input, inBuffer);
                pump = new BufferPump(this, inBuffer, outBuffer);
            }
        }
        catch(Exception e)
        {
            return;
        }
        finally
        {
            if(error)
                AudioPlayer.player.stop(outBuffer);
        }
    }

    /**
     * When abort already ran, stopping the output is skipped here. Close failures are ignored, and
     * the reader and pump references are dropped, so later setPause calls no longer touch
     * inBuffer.
     */
    public void stopPlay()
    {
        System.out.println(decodeMessage(""));
        if(!aborted)
            AudioPlayer.player.stop(outBuffer);
        if(reader != null)
        {
            try
            {
                if(reader.input != null)
                {
                    reader.input.close();
                    reader.input = null;
                }
            }
            catch(Exception exception1)
            {
            }
            reader = null;
        }
        if(pump != null)
        {
            try
            {
                if(pump.source != null)
                {
                    pump.source.close();
                    pump.source = null;
                }
            }
            catch(Exception exception2)
            {
            }
            pump = null;
        }
    }

    void abort()
    {
        // This flag is set before the player's STOP runs, so stopPlay, reached through STOP,
        // leaves the output alone.
        aborted = true;
        player.STOP();
        reader = null;
        pump = null;
        System.out.println(decodeMessage(""));
    }

    public void setPause()
    {
        // inBuffer is paused only while a reader exists, but outBuffer is touched unconditionally,
        // so startPlay must have run first.
        if(reader != null)
            inBuffer.paused = true;
        outBuffer.paused = true;
    }

    public void cancelPause()
    {
        if(reader != null)
            inBuffer.paused = false;
        outBuffer.paused = false;
    }

    private int bufferScale;
    private final int streamBufferSize;
    private final int audioBufferSize;
    StreamAudioPlayer player;
    StreamReader reader;
    BufferPump pump;
    DecodeFlags inBuffer;
    DecodeFlags outBuffer;
    URL url;
    InputStream input;
    boolean aborted;
    String urlErrorMessage;
    String ioErrorMessage;
    String pendingNote;

    // XOR-decodes an embedded string with a repeating five-value key
    private static String decodeMessage(String data) {
        // Each char is XORed with the key picked by its position mod 5, so positions 0, 5 and 10
        // share one key; applying the same method twice restores the input.
        char decoded[] = data.toCharArray();
        int length = decoded.length;
        int pos = 0;
        while (pos < length) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 58;
                    break;
            }
            decoded[pos] ^= key;
            pos++;
        }
        return new String(decoded);
    }
}
