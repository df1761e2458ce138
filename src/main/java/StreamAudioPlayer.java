/*
 * An applet that the page drives through PLAYBACK, PAUSE and STOP. init reads the base URL, file
 * name and background colour parameters. PLAYBACK creates a single AudioStreamer, refusing while
 * one exists, and STOP clears it again. playing and paused track its state, and errors and the end
 * of playback are reported by evaluating script in the browser window. The applet's own thread
 * only sleeps until stop interrupts it.
 */
import java.applet.Applet;
import java.awt.Color;

import netscape.javascript.JSObject;

public class StreamAudioPlayer extends Applet implements Runnable {

    Thread playerThread;
    JSObject window;
    private Color background = null;
    String baseUrl = "";
    String fileName = "";
    String fullUrl;
    AudioStreamer streamer;
    private String songNameString;
    boolean paused;
    boolean playing;
    boolean finished;

    /**
     * PLAYBACK and STOP return these: 0 for refusal and 1 for success.
     */
    int failureCode;
    int successCode;
    String endScript;
    String errorScript;

    public StreamAudioPlayer()
    {
        failureCode = 0;
        successCode = 1;
        endScript = decodeString("");
        errorScript = decodeString("");
        streamer = null;
    }

    public void init()
    {
        try
        {
            // If no window is found it stays null, and every later evalScript fails inside its own
            // try and does nothing.
            window = JSObject.getWindow(this);
        }
        catch(Exception e)
        {
        }
        // A missing parameter triggers the error script and keeps the empty default, so the URL is
        // still built.
        String urlParam = getParameter(decodeString(""));
        if(urlParam == null)
            evalScript(errorScript);
        else
            baseUrl = urlParam;
        String fileParam = getParameter(decodeString(""));
        if(fileParam == null)
            evalScript(errorScript);
        else
            fileName = fileParam;
        // PLAYBACK later appends the stream name, so with base B, file F and name S the streamer
        // opens B+F+S.
        fullUrl = baseUrl + fileName;
        String colorStr = getParameter(decodeString(""));
        if(colorStr != null)
            background = parseColor(colorStr);
        else
            background = Color.lightGray;
        setBackground(background);
    }

    public void start()
    {
        // A thread is created only when none is stored, so repeated start calls without stop reuse
        // the running one.
        if(playerThread == null)
        {
            playerThread = new Thread(this);
            playerThread.start();
        }
    }

    public void stop()
    {
        if(playerThread != null)
        {
            Thread thread = playerThread;
            // Clearing the field before interrupting makes run's loop condition false once the
            // sleep is broken.
            playerThread = null;
            thread.interrupt();
        }
    }

    public void destroy()
    {
    }

    public void run()
    {
        // The inner loop only ends when the sleep throws; run then rechecks whether this thread is
        // still the stored one and exits if stop cleared it.
        while(playerThread == Thread.currentThread())
        {
            try
            {
                do
                {
                    Thread.sleep(100L);
                } while(true);
            }
            catch(Exception exception) { }
        }
    }

    Color parseColor(String colorStr)
    {
        // The hex text is parsed once per channel. For example, "ff8000" gives 0xff8000, which
        // becomes red 255, green 128 and blue 0; a non-hex string throws out of init.
        int red = (Integer.valueOf(colorStr, 16).intValue() & 0xff0000) >> 16;
        int green = (Integer.valueOf(colorStr, 16).intValue() & 0xff00) >> 8;
        int blue = Integer.valueOf(colorStr, 16).intValue() & 0xff;
        return new Color(red, green, blue);
    }

    void evalScript(String functionCall)
    {
        try
        {
            // The function call is wrapped between two decoded fragments, and any failure during
            // eval is ignored.
            String javascriptCode = decodeString("") + functionCall + decodeString("");
            window.eval(javascriptCode);
        }
        catch(Exception exception) { }
    }

    public int PLAYBACK(String streamName)
    {
        if(streamer == null)
        {
            System.out.println(streamName);
            // An empty name reports the end script and starts nothing.
            if(streamName.equals(""))
            {
                evalScript(endScript);
                return failureCode;
            } else
            {
                // playing is set before startPlay, so a read failure in StreamReader is reported
                // to the page.
                playing = true;
                streamer = new AudioStreamer(this);
                streamer.startPlay(fullUrl, streamName);
                return successCode;
            }
        } else
        {
            return failureCode;
        }
    }

    public void PAUSE()
    {
        if(streamer == null)
            return;
        // Each call toggles between pausing and resuming, and does nothing while no streamer
        // exists.
        if(!paused)
        {
            paused = true;
            streamer.setPause();
        } else
        {
            paused = false;
            streamer.cancelPause();
        }
    }

    public int STOP()
    {
        if(streamer != null)
        {
            // A paused stream is resumed first, clearing the paused flags before the streamer is
            // stopped and dropped.
            if(playing && paused)
                streamer.cancelPause();
            playing = false;
            paused = false;
            streamer.stopPlay();
            streamer = null;
            return successCode;
        } else
        {
            return failureCode;
        }
    }

    // XOR-decodes an embedded string with a repeating five-value key
    private static String decodeString(String text) {
        // Uses a different five-value key from AudioStreamer's decoder, so the two methods are not
        // interchangeable.
        char[] chars = text.toCharArray();
        int length = chars.length;
        int pos = 0;
        while (pos < length) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[pos] ^= key;
            pos++;
        }
        return new String(chars);
    }

}
