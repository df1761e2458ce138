import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

// The start: does the browser's part. NAME=VALUE arguments are the page's <param> tags; the applet is
// shown in a window, inited and started; then each line of standard input is one call of the page's
// script: "PLAYBACK name", "PAUSE" or "STOP".
public class AppletPage implements AppletStub
{
    Map<String, String> params = new HashMap<>();

    public static void main(String args[]) throws Exception
    {
        AppletPage page = new AppletPage();
        for(String arg : args)
            if(arg.indexOf('=') >= 0)
                page.params.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
        StreamAudioPlayer applet = new StreamAudioPlayer();
        applet.setStub(page);
        Frame frame = new Frame("StreamAudioPlayer");
        frame.add(applet);
        frame.setSize(320, 120);
        applet.init();
        frame.setVisible(true);
        applet.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for(String line = input.readLine(); line != null; line = input.readLine())
        {
            if(line.startsWith("PLAYBACK"))
                System.out.println("PLAYBACK: " + applet.PLAYBACK(line.substring(8).trim()));
            else if(line.equals("PAUSE"))
            {
                applet.PAUSE();
                System.out.println("PAUSE: " + (applet.paused ? "held" : "released"));
            }
            else if(line.equals("STOP"))
                System.out.println("STOP: " + applet.STOP());
        }
        applet.stop();
        applet.destroy();
        System.exit(0);
    }

    public String getParameter(String name)
    {
        return params.get(name);
    }

    public boolean isActive()
    {
        return true;
    }

    public URL getDocumentBase()
    {
        return null;
    }

    public URL getCodeBase()
    {
        return null;
    }

    public AppletContext getAppletContext()
    {
        return null;
    }

    public void appletResize(int width, int height)
    {
    }
}
