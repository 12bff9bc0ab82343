/*
 * Stand-in for the Glomo registration library's demo timer, which can't be had.
 * While the game is shown it counts the demo minutes; once the trial's minutes
 * are used it says so on a plain screen and ends the MIDlet.
 */
package glomoRegForms;

import GlomoReg.GlomoRegistrator;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class RegThread extends Thread {

    // the demo minutes that GlomoRegStarter allows
    private static final int DEMO_MINUTES = 3;

    private MIDlet midlet;
    private GlomoRegistrator registrator;
    private Display display;

    public RegThread(MIDlet m, GlomoRegistrator g) {
        midlet = m;
        registrator = g;
        // taken on the MIDlet's own thread, so that the game shares this Display
        display = Display.getDisplay(m);
    }

    public void run() {
        try {
            int minutes;
            while ((minutes = registrator.getDemoModeElapsed()) < DEMO_MINUTES) {
                sleep(60000);
                if (isGameShown()) {
                    registrator.setDemoModeElapsed(minutes + 1);
                }
            }
            // the game puts its screen up as it starts: this one goes over it
            while (!isGameShown()) {
                sleep(100);
            }
            Form form = new Form("BikiniBalls2");
            form.append("This game is not registered. The demo is over.");
            display.setCurrent(form);
            sleep(3000);
        } catch (InterruptedException e) {
        }
        midlet.notifyDestroyed();
    }

    private boolean isGameShown() {
        Displayable current = display.getCurrent();
        return current != null && current.isShown();
    }
}
