/*
 * Plays sound effects and music from /res through the Mobile Media API, holding one Player at a
 * time. enqueueSound fills a three-row queue of [id, loop] pairs, where an id of -1 marks an empty
 * row. Each run call does one step: it handles a pending clear, or it plays the head sound and
 * rotates that row to the back. The current Player is static, so the static release methods act on
 * it without an instance.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements Runnable {
    private static Player currentPlayer;
    private byte[][] soundQueue;
    private static MissionsCanvas game;
    /**
     * Count of occupied rows kept by enqueue and removal; it is capped at 2 even when all three
     * rows hold sounds.
     */
    private byte queueSize;
    private byte[] slotFlags = new byte[2];
    private byte[][] slotParams = new byte[2][4];
    private boolean clearPending;

    SoundPlayer(MissionsCanvas canvas) {
        game = canvas;
        soundQueue = new byte[3][2];
        soundQueue[0][0] = -1;
        soundQueue[1][0] = -1;
        soundQueue[2][0] = -1;
        slotFlags[0] = -1;
        slotFlags[1] = -1;
        slotParams[0][0] = 0; slotParams[0][1] = 40;
        slotParams[0][2] = 100; slotParams[0][3] = 100;
        slotParams[1][0] = 0; slotParams[1][1] = 40;
        slotParams[1][2] = 100; slotParams[1][3] = 100;
    }

    public final void stop() {
        try {
            if (currentPlayer != null)
                stopCurrentPlayer();
        } catch (Exception ignored) {}
    }

    public final void run() {
        byte soundId;
        try {
            // A clear removes every queued entry whose id is 2 and keeps the others in order. For
            // example, ids [2,5,2] become [5,-1,-1] and queueSize drops by two; the run then ends
            // without playing anything.
            if (clearPending) {
                try {
                    for (int i = 0; i < 3; i++) {
                        if (soundQueue[i][0] == 2) {
                            soundQueue[i][0] = -1;
                            queueSize--;
                            // move the emptied row to the end so no two slots share one array
                            byte[] removed = soundQueue[i];
                            for (int j = i; j < 2; j++)
                                soundQueue[j] = soundQueue[j + 1];
                            soundQueue[2] = removed;
                            soundQueue[2][0] = -1;
                            i--; // the next entry has moved into slot i
                        }
                    }
                    if (queueSize < 0) queueSize = 0;
                } catch (Exception ex) {
                    MissionsCanvas.log("removeAllAssault: " + ex);
                }
                clearPending = false;
                return;
            }

            if (soundQueue[0][0] == -1) return;
            // Ids of 50 and above leave the queue without being played.
            if (soundQueue[0][0] >= 50) {
                removeFirstSound();
                return;
            }

            soundId = soundQueue[0][0];
            // When sound is off, the head is still removed below, so the queue drains instead of
            // stalling.
            if (game.soundMode != 0) {
                // Creating and starting the player happens inside a busy interval. The inner catch
                // swallows every failure, so markBusy(false) always follows and the nesting stays
                // balanced.
                GameConfig.markBusy(true);
                try {
                    // The previous Player is released first. The id picks the file by name: id 7
                    // loads /res/7.wav and id 16 loads /res/16.mid.
                    stop();
                    // ids up to 11 are wave effects, higher ones are MIDI tunes
                    if (soundId <= 11)
                        currentPlayer = Manager.createPlayer(
                            getClass().getResourceAsStream("/res/" + soundId + ".wav"),
                            "audio/x-wav");
                    else
                        currentPlayer = Manager.createPlayer(
                            getClass().getResourceAsStream("/res/" + soundId + ".mid"),
                            "audio/midi");

                    if (PortingOptions.isUseRealize())
                        currentPlayer.realize();

                    if (PortingOptions.isUsePrefetch())
                        currentPlayer.prefetch();

                    // Ids 16 and 17 loop without end (loop count -1) until the player is stopped;
                    // every other sound plays once.
                    if (soundId == 16 || soundId == 17)
                        currentPlayer.setLoopCount(-1);
                    else
                        currentPlayer.setLoopCount(1);

                    // At full volume the control lookup is skipped. The short name "VolumeControl"
                    // resolves within the javax.microedition.media.control package.
                    if (PortingOptions.getVolume() < 100) {
                        VolumeControl vc = (VolumeControl)
                            currentPlayer.getControl("VolumeControl");
                        vc.setLevel(PortingOptions.getVolume());
                    }
                    currentPlayer.start();
                } catch (Exception ex) {
                }
                GameConfig.markBusy(false);
            }
            removeFirstSound();
        } catch (Exception ex) {
            MissionsCanvas.log("gamesound run: " + ex);
        }
    }

    /**
     * Writes at index queueSize. Once queueSize is 2, each further call overwrites the last row,
     * so the newest sound replaces the previous tail.
     */
    public final void enqueueSound(byte soundId, byte loopCount) {
        try {
            if (game.soundMode == 0) return;
            soundQueue[queueSize][0] = soundId;
            soundQueue[queueSize][1] = loopCount;
            if (queueSize < 2) queueSize++;
        } catch (Exception ex) {
            MissionsCanvas.log("addSound: " + ex);
        }
    }

    /**
     * Rotates the head row to the back and clears it, so the three arrays are reused; the count
     * never drops below 0.
     */
    private void removeFirstSound() {
        try {
            byte[] first = soundQueue[0];
            soundQueue[0] = soundQueue[1];
            soundQueue[1] = soundQueue[2];
            soundQueue[2] = first;
            soundQueue[2][0] = -1;
            soundQueue[2][1] = 0;
            queueSize--;
            if (queueSize < 0) queueSize = 0;
        } catch (Exception ex) {
            MissionsCanvas.log("addSound: " + ex);
        }
    }

    public final void requestClear() {
        clearPending = true;
    }

    /**
     * Releases the current Player once it is in any state other than STARTED, for example after a
     * non-looping sound has ended.
     */
    static void releaseFinishedPlayer() {
        try {
            if (currentPlayer != null && currentPlayer.getState() != Player.STARTED)
                stopCurrentPlayer();
        } catch (Exception ignored) {}
    }

    static void stopCurrentPlayer() {
        try {
            if (currentPlayer != null) {
                currentPlayer.stop();
                // Deallocate and close each have their own catch, so a failure in one still lets
                // the other run and lets the field be cleared.
                if (PortingOptions.isUseDeallocate()) {
                    try { currentPlayer.deallocate(); } catch (Exception ignored) {}
                }
                if (PortingOptions.isUseClose()) {
                    try { currentPlayer.close(); } catch (Exception ignored) {}
                }
                currentPlayer = null;
            }
        } catch (Exception ignored) {}
    }
}
