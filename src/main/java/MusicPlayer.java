/*
 * Plays audio clips on a polling thread. Callers load a list of clips and request one by index;
 * play only records the request, and the thread, checking every 15 ms under the class lock, starts
 * it once the current player is not playing, after stopping and releasing the previous one.
 * Looping works by listening for end-of-media or stop events and requesting the same player again.
 * Nothing plays until setEnabled(true), and shutdown releases every player and joins the thread.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicPlayer implements Runnable, PlayerListener {
    private static MusicPlayer instance;
    private static Thread playerThread;
    
    private static Player[] players;
    private static Player currentPlayer;
    private static Player nextPlayer;
    
    /**
     * True when the requested clip should loop; set by play and cleared by stopCurrent.
     */
    private static boolean listening = false;
    private static volatile boolean running;
    
    private static boolean enabled = false;
    
    MusicPlayer() {
        instance = this;
    }
    
    final void startThread(String priority) {
        running = true;
        playerThread = new Thread(this);
        if (priority.equals("NORM")) {
            playerThread.setPriority(Thread.NORM_PRIORITY);
        } else if (priority.equals("MAX")) {
            playerThread.setPriority(Thread.MAX_PRIORITY);
        } else {
            playerThread.setPriority(Thread.MIN_PRIORITY);
        }
        playerThread.start();
    }
    
    public final void run() {
        while (running) {
            synchronized (MusicPlayer.class) {
                // A new request waits while the current player is still in the STARTED state.
                if (nextPlayer != null && (currentPlayer == null || currentPlayer.getState() != Player.STARTED)) {
                    try {
                        if (nextPlayer != currentPlayer) {
                            // stopCurrent clears listening: keep the loop asked for
                            boolean loop = listening;
                            stopCurrent();
                            listening = loop;
                            nextPlayer.prefetch();
                        } else if (nextPlayer.getState() == Player.STARTED) {
                            nextPlayer.stop();
                            nextPlayer.setMediaTime(0);
                        }
                        // The listener is attached only for looping clips.
                        if (listening) nextPlayer.addPlayerListener(MusicPlayer.instance);
                        nextPlayer.start();
                        currentPlayer = nextPlayer;
                    } catch (Exception e) {
                        // On failure the requested player is made current so that stopCurrent
                        // releases it.
                        currentPlayer = nextPlayer;
                        stopCurrent();
                    }
                    nextPlayer = null;
                }
            }
            
            playerThread.yield();
            try {
                playerThread.sleep(15);
            } catch (Exception e) {
            }
        }
    }
    
    public final void playerUpdate(Player player, String event, Object eventData) {
        if (listening) {
            if (event.equals(END_OF_MEDIA) || event.equals(STOPPED)) {
                // Requesting the same player again lets run restart it, which produces the loop.
                nextPlayer = player;
            }
        }
    }
    
    static void loadClips(String[] files) {
        String[] mimes = new String[] {"audio/midi", "audio/amr", "audio/x-wav"};
        String[] exts = new String[] {".mid", ".amr", ".wav"};
        releaseAll();
        players = new Player[files.length];
        GameMidlet.sleepFor(GameMidlet.frameMillis >> 1);
        for (int i=0; i<files.length; i++) {
            players[i] = null;
            // Formats are tried in order, so "theme" tries theme.mid, then theme.amr, then
            // theme.wav; the first that realizes is kept, and a clip with none stays null.
            for (int m=0; players[i] == null && m < mimes.length; m++) {
                try {
                    players[i] = Manager.createPlayer(GameMidlet.openResource(files[i] + exts[m]),
                            mimes[m]);
                    players[i].realize();
                } catch (Exception e) {
                    // try the next format
                    if (players[i] != null) players[i].close();
                    players[i] = null;
                }
            }
            GameMidlet.sleepFor(GameMidlet.frameMillis >> 1);
        }
    }
    
    static void play(int index, boolean loop) {
        // Ignored while disabled; an index beyond the array is ignored too.
        if(!enabled) return;
        if(players != null && index < players.length) {
            listening = loop;
            nextPlayer = players[index];
        }
    }
    
    static synchronized void stopCurrent() {
        if(currentPlayer != null) {
            listening = false;
            currentPlayer.removePlayerListener(instance);
            if(currentPlayer.getState() == Player.STARTED) {
                try { currentPlayer.stop(); } catch (Exception e) {}
            }
            // Deallocating a prefetched player frees its resources but keeps it realized for
            // reuse.
            if(currentPlayer.getState() == Player.PREFETCHED) currentPlayer.deallocate();
            currentPlayer = null;
            System.gc();
        }
    }
    
    private static synchronized void releaseAll() {
        stopCurrent();
        nextPlayer = null;
        currentPlayer = null;
        if(players != null) {
            for(int i = 0; i < players.length; i++) {
                if(players[i] != null) players[i].close();
                players[i] = null;
            }
        }
        players = null;
        System.gc();
    }
    
    static void shutdown() {
        releaseAll();
        running = false;
        // Waits for the polling thread to see running false and exit.
        try { playerThread.join(); } catch (Exception e) {}
        playerThread = null;
        System.gc();
    }
    
    static void setEnabled(boolean b) {
        enabled = b;
        if(!b) stopCurrent();
    }
    
    static boolean isEnabled() {
        return enabled;
    }
}
