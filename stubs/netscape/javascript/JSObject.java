/*
 * Stand-in for the page's JavaScript window that the browser's Java Plug-in (LiveConnect) handed
 * the applet. No browser runs applets now: each script the applet hands the page is printed,
 * one line, on standard output.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject
{
    public static JSObject getWindow(Applet applet)
    {
        return new JSObject();
    }

    public Object eval(String script)
    {
        System.out.println("eval: " + script);
        return null;
    }
}
