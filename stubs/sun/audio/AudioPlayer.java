/*
 * Replacement for the JDK 1.x sun.audio.AudioPlayer (removed in JDK 9, served nowhere), with the
 * members the applet calls. Each stream it is handed plays on a thread of its own as raw 8 kHz mono
 * 8-bit mu-law through javax.sound.sampled; where the machine has no sound line, the stream is still
 * read to its end and its bytes are dropped.
 */
package sun.audio;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

public class AudioPlayer
{
    public static final AudioPlayer player = new AudioPlayer();

    static final AudioFormat ULAW = new AudioFormat(AudioFormat.Encoding.ULAW, 8000F, 8, 1, 1, 8000F, false);

    private final Set<InputStream> playing = ConcurrentHashMap.newKeySet();

    public void start(InputStream in)
    {
        playing.add(in);
        new Thread(() -> play(in), "AudioPlayer").start();
    }

    // ends the stream's playing; closing it also ends a read that waits in it
    public void stop(InputStream in)
    {
        if(playing.remove(in))
            try
            {
                in.close();
            }
            catch(IOException e)
            {
            }
    }

    private void play(InputStream in)
    {
        AudioInputStream audio = new AudioInputStream(in, ULAW, AudioSystem.NOT_SPECIFIED);
        SourceDataLine line;
        try
        {
            if(!AudioSystem.isLineSupported(new DataLine.Info(SourceDataLine.class, ULAW)))
                audio = AudioSystem.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED, audio);
            line = AudioSystem.getSourceDataLine(audio.getFormat());
            line.open(audio.getFormat());
            line.start();
        }
        catch(Exception e)
        {
            line = null;
        }
        byte data[] = new byte[960];
        try
        {
            for(int n = audio.read(data); n != -1; n = audio.read(data))
                if(line != null)
                    line.write(data, 0, n);
        }
        catch(IOException e)
        {
        }
        if(line != null)
        {
            if(playing.contains(in))
                line.drain();
            line.close();
        }
        playing.remove(in);
    }
}
