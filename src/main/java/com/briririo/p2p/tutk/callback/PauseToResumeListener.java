/*
 * Implementers handle both transitions; neither call carries any data.
 */
package com.briririo.p2p.tutk.callback;

/** Frame receiving was paused (onLoad) or resumed (onResume). */
public interface PauseToResumeListener {
    void onLoad();

    void onResume();
}
