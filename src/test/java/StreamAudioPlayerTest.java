/*
 * Runs the applet through its page calls with no browser: page builds and inits it with one
 * parameter, evals counts the scripts it hands the page, and playHeldStream serves an HTTP answer
 * from a loopback socket that stays open. Each test then calls PLAYBACK, PAUSE and STOP and checks
 * return codes, scripts, the streamer's threads and buffers, and the applet's release of the
 * streamer once playback ends; closeServer runs after each test.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

// The applet as the page drives it; the tests run with -Djava.awt.headless=false (no window is shown)
public class StreamAudioPlayerTest
{
    ServerSocket server;
    /**
     * Volatile because the server thread sets it and the test thread polls it.
     */
    volatile Socket client;

    @After
    public void closeServer() throws Exception
    {
        if(client != null)
            client.close();
        if(server != null)
            server.close();
    }

    // the page's one parameter, under the name "" that the applet's hidden names decode to
    static StreamAudioPlayer page(String value)
    {
        StreamAudioPlayer applet = new StreamAudioPlayer();
        applet.setStub(new AppletStub()
        {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return name.equals("") ? value : null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        applet.init();
        return applet;
    }

    // the calls back to the page that the action makes, as the window stand-in prints them
    static int evals(Runnable action)
    {
        // Output is restored in finally, so a failing assertion inside the action leaves
        // System.out as it was.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try
        {
            action.run();
        }
        finally
        {
            System.setOut(out);
        }
        // Splitting with limit -1 keeps a trailing empty piece, so the count is pieces minus one:
        // two scripts give three pieces, so 2.
        return printed.toString().split("eval: ", -1).length - 1;
    }

    static byte[] frames(int count)
    {
        byte data[] = new byte[count * 18];
        new Random(7).nextBytes(data);
        return data;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // Polls every 50 ms for up to 100 tries, about 5 seconds, then asserts once more.
        for(int i = 0; i < 100 && !done.getAsBoolean(); i++)
            Thread.sleep(50L);
        assertTrue(done.getAsBoolean());
    }

    // a stream that stays open: an HTTP answer of the given frames, and more when the test writes them
    StreamAudioPlayer playHeldStream(byte data[]) throws Exception
    {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try
            {
                Socket socket = server.accept();
                InputStream request = socket.getInputStream();
                // Skips the request headers: last keeps the previous character other than CR, so
                // the loop stops at a LF that follows a LF, the blank line of CR LF CR LF.
                for(int last = 0, c = request.read(); c != -1 && !(c == '\n' && last == '\n'); c = request.read())
                    last = c == '\r' ? last : c;
                OutputStream answer = socket.getOutputStream();
                // HTTP/1.0 with no length, so the body runs on until the socket closes.
                answer.write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
                answer.write(data);
                answer.flush();
                // Set only after the answer is flushed, so waitFor returns once the frames are
                // sent; the socket is left open.
                client = socket;
            }
            catch(Exception e)
            {
            }
        }).start();
        StreamAudioPlayer applet = page(null);
        applet.fullUrl = "http://127.0.0.1:" + server.getLocalPort() + "/";
        assertEquals(applet.successCode, applet.PLAYBACK("speech"));
        waitFor(() -> client != null);
        return applet;
    }

    @Test
    public void pageStartReportsMissingParametersAndTakesTheColour()
    {
        StreamAudioPlayer applet[] = new StreamAudioPlayer[1];
        // No parameter: two scripts go to the page and the background stays light grey.
        assertEquals(2, evals(() -> applet[0] = page(null)));
        assertEquals(Color.lightGray, applet[0].getBackground());
        assertEquals(0, evals(() -> applet[0] = page("c0a010")));
        assertEquals(new Color(0xc0, 0xa0, 0x10), applet[0].getBackground());
        assertEquals("c0a010c0a010", applet[0].fullUrl);
    }

    @Test
    public void playbackStreamsToItsEndAndFreesTheApplet() throws Exception
    {
        Path dir = Files.createTempDirectory("frames");
        byte data[] = frames(40);
        Files.write(dir.resolve("speech"), data);
        StreamAudioPlayer applet = page(null);
        applet.fullUrl = dir.toUri().toString();
        assertEquals(applet.successCode, applet.PLAYBACK("speech"));
        AudioStreamer streamer = applet.streamer;
        // The streamer is taken first, since the applet drops it once playback has played to its
        // end.
        waitFor(() -> applet.streamer == null);
        assertTrue(streamer.aborted);
        assertEquals(applet.successCode, applet.PLAYBACK("speech"));
        waitFor(() -> applet.streamer == null);
    }

    @Test
    public void playbackRefusesOrReportsWhatCannotPlay()
    {
        StreamAudioPlayer applet = page(null);
        assertEquals(1, evals(() -> assertEquals(applet.failureCode, applet.PLAYBACK(""))));
        assertNull(applet.streamer);
        applet.fullUrl = "file:/no/such/dir/";
        // A missing directory still returns success; the failure reaches the page as one script,
        // and no streamer is kept.
        assertEquals(1, evals(() -> assertEquals(applet.successCode, applet.PLAYBACK("speech"))));
        assertNull(applet.streamer);
        applet.fullUrl = "nullnull";
        assertEquals(1, evals(() -> assertEquals(applet.successCode, applet.PLAYBACK("speech"))));
        // After the call with this address a second PLAYBACK is refused, and STOP succeeds only
        // once.
        assertEquals(applet.failureCode, applet.PLAYBACK("speech"));
        assertEquals(applet.successCode, applet.STOP());
        assertEquals(applet.failureCode, applet.STOP());
    }

    @Test
    public void pauseHoldsThePlaybackAndASecondReleasesIt() throws Exception
    {
        StreamAudioPlayer applet = playHeldStream(new byte[0]);
        applet.PAUSE();
        client.getOutputStream().write(frames(5));
        // While paused, the coded bytes pile up in the input buffer unread; 300 ms later they are
        // still all there.
        waitFor(() -> applet.streamer.inBuffer.count == 5 * 18);
        Thread.sleep(300L);
        assertEquals(5 * 18, applet.streamer.inBuffer.count);
        applet.PAUSE();
        waitFor(() -> applet.streamer.inBuffer.count == 0 && applet.streamer.outBuffer.count == 0);
        applet.STOP();
    }

    @Test
    public void stopEndsThePlaybackInTheMiddle() throws Exception
    {
        StreamAudioPlayer applet = playHeldStream(frames(10));
        // The threads and the audio buffer are taken before STOP, which clears the streamer.
        Thread reader = applet.streamer.reader;
        Thread pump = applet.streamer.pump;
        DecodeFlags audio = applet.streamer.outBuffer;
        assertEquals(applet.successCode, applet.STOP());
        reader.join(2000L);
        pump.join(2000L);
        assertFalse(reader.isAlive() || pump.isAlive());
        assertEquals(-1, audio.read());
        // -1 on the server's side shows the applet closed its connection.
        assertEquals(-1, client.getInputStream().read());
        assertNull(applet.streamer);
    }
}
