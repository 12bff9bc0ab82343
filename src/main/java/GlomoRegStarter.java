/*
 * Runs a registration check when the MIDlet starts. An empty result from the security check
 * creates a registrator and starts its registration thread while getDemoModeElapsed is below 3 or
 * the app is unregistered; any other result clears the display and destroys the MIDlet.
 */
import GlomoReg.GlomoRegistrator;

import glomoRegForms.RegThread;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GlomoRegStarter {
    private static GlomoRegistrator g = null;

    // MIDlet descriptor passed to the security check
    private static String midletsAV = "BikiniBalls2, i.ico, GameMidlet";

    public static void start(MIDlet m) {
        boolean regForm = false;
        if (GlomoRegistrator.CheckMidletsSecutiry(m, new String[]{midletsAV}).compareTo("") == 0) {
            g = new GlomoRegistrator(m);
            regForm = true;
        }

        if (regForm) {
            RegThread thd = new RegThread(m, g);
            if ((g.getDemoModeElapsed() < 3) || (!g.isRegistered())) {
                thd.start();
            }
        } else {
            try {
                // clear the display before destroying the MIDlet
                Display.getDisplay(m).setCurrent(null);
                m.notifyDestroyed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
