/*
 * Starts the game by handing a new BowlingCanvas to GameMidlet, and marks that canvas finished
 * once when the app property UNITYDEMOMODE is "Y".
 */
package com.ixtatec.bowling;

import unnamed.BowlingCanvas;
import unnamed.GameMidlet;

public class Bowling extends GameMidlet {

    public Bowling() {
        super(new BowlingCanvas());
        String s = GameMidlet.instance.getAppProperty("UNITYDEMOMODE");
        if (s != null && s.equals("Y")) {
            BowlingCanvas.instance.markFinishedOnce();
        }
    }
}
