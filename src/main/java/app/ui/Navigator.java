/*
 * Static helpers for a MIDlet's display and platform quirks. show and showAlert put a screen up at
 * once while depth is zero, and otherwise park it on screenStack, from which popScreen later takes
 * it and displays it. The class also opens URLs through the MIDlet, wraps byte ranges as
 * DataInputStreams, skips input through a shared scratch buffer and builds base64 lookup tables at
 * class load. All state is static, so every caller shares one stack and one depth counter.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.HorseRacing_M2;

public class Navigator
{
    public static	MIDlet 				midlet;
    public static 	int		   			screenFlags = 0xF00;
    public static   GameScreen 	 		gameScreen;
    private static	Stack	 			screenStack	= new Stack();
    public 	static 	Navigator 			instance	= new Navigator();
    public 	static  boolean 			started		= false;
    public 	static  boolean  			stopped		= false;
    private static 	Displayable 		current;
    /**
     * Nesting level read by show and showAlert, which change the display only at zero; popScreen
     * lowers it by one on each call.
     */
    private static 	int		  			depth;
    private static 	boolean 			shown;
	private static 	byte[]				skipBuffer	= new byte[0x20];
	private static	boolean				sonyEricsson;

	static {
		String s;
		
		s = System.getProperty("microedition.platform");
		if (s != null && s.startsWith("SonyEricsson")) {
			sonyEricsson = true;
		}
	}

    public static void startEngine()
    {
	    TextRenderer.start();
    }

    public static void stopEngine()
    {
		TextRenderer.stop();
    }

    synchronized public static void shutdown()
    {
		if (started && !stopped) {
			stopped = true;
			TextRenderer.shutdown();
		} else {
			return;
		}
	}

    public static void show(Display d,Displayable screen)
    {
		shown = true;
		if	(depth == 0) {
			current = screen;
			Display.getDisplay(midlet).setCurrent(screen);
			return;
		}
		screenStack.push(screen);
    }

    public static void showAlert(Display d,Alert a,Displayable screen)
    {
		shown = true;
		if	(depth == 0) {
			current = screen;
			Display.getDisplay(midlet).setCurrent(a,screen);
			return;
		}
		screenStack.push(screen);
		// The alert goes on after its screen, so popScreen meets the alert first and then pops the
		// screen to show beneath it.
		screenStack.push(a);
	}

    public static void reset()
    {
		depth = 0;
		current = null;
		screenStack.removeAllElements();
	}

    public static void popScreen()
    {
		Display display;
		
		display = Display.getDisplay(midlet);
		current = null;
		// On an empty stack current stays null and nothing is displayed, but depth still drops by
		// one.
		if (!screenStack.empty()) {
			current = (Displayable) screenStack.pop();
			if (current instanceof Alert) {
				Alert a;
				
				a = (Alert) current;
				current = (Displayable) screenStack.pop();
				display.setCurrent(a,current);
			} else {
				display.setCurrent(current);
			}
		}
		depth --;
    }
    
	public static boolean setFullScreen(Canvas c)
	{
		String s;
		
		s = System.getProperty("microedition.platform");
		if (s != null && s.indexOf("Nokia6600") != -1)
			return false;
		// Any Throwable from setFullScreenMode is swallowed and reported as false, as is any
		// platform name containing Nokia6600, which is never tried.
		try {
			c.setFullScreenMode(true);
			return true;
		} catch (Throwable e) {
		}
		return false;
	}
    
	public static boolean openUrl(String url)
	{
		try {
			boolean b;
			
			// platformRequest returns true when the MIDlet must exit before the request can be
			// served; on SonyEricsson platforms the MIDlet is destroyed even on false. The result
			// is true whether or not it exits, and false only when the request throws.
			b = midlet.platformRequest(url);
			if (b || sonyEricsson) {
				midlet.notifyDestroyed();
	   		}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

    public static void showError(String msg,Throwable tr)
    {
		Alert a = new Alert("error",msg,null,AlertType.ERROR);
		
		// FOREVER keeps the error up until the user dismisses it, after which the display returns
		// to the displayable that was current before.
		a.setTimeout(Alert.FOREVER);
		Display.getDisplay(midlet).setCurrent(a);
    }

	public static DataInputStream newInputStream(byte[] data,int off,int len) {
		ByteArrayInputStream bais;
		DataInputStream dis;
		
		bais = new ByteArrayInputStream(data,off,len);
		dis = new DataInputStream(bais);
		return dis;
	}

   public void start()
   {
	   if	(started)
			return;
		Navigator.started = true;
		Navigator.startEngine();
		Navigator.stopEngine();
	}

   public void refresh()
   {
		((HorseRacing_M2) midlet).refresh();
	}
	
	/**
	 * Consumes exactly count bytes through the shared 32-byte buffer; for count 70 it reads 32,
	 * 32 and 6. A count of zero or less reads nothing.
	 */
	public static final void skipFully(DataInput in,int count) throws IOException {
		while	(count > 0) {
			int 	s;
			
			s = Math.min(count,skipBuffer.length);
			in.readFully(skipBuffer,0,s);
			count -= s;
		}
	}	

	public static final char[] base64Chars;
	public static final byte[] base64Values;

	static {
		base64Chars = new char[64];
		int 	i = 0;
		for (char c = 'A'; c <= 'Z'; c++) {
			base64Chars[i++] = c;
		}
		for (char c = 'a'; c <= 'z'; c++) {
			base64Chars[i++] = c;
		}
		for (char c = '0'; c <= '9'; c++) {
			base64Chars[i++] = c;
		}
		base64Chars[i++] = '+';
		base64Chars[i++] = '/';
		// Reverse of base64Chars, indexed by ASCII code: each alphabet char maps to its 0-63
		// position, for example 'a' to 26, '0' to 52 and '/' to 63, and every other code keeps
		// 0xff, which reads as -1 as a signed byte.
		base64Values = new byte[128];
		for (int idx = 0; idx < base64Values.length; idx++) {
			base64Values[idx] = (byte) 0xff;
		}
		for (int idx = 0; idx < base64Chars.length; idx++) {
			base64Values[base64Chars[idx]] = (byte) idx;
		}
	}

}
