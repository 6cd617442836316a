// Stand-in for the VAST video player (org.nexage.sourcekit), which is not here: the kinds of video
// it plays.
package org.nexage.sourcekit.util;

public class Video {

    public enum Type {
        NON_REWARDED,
        REWARDED
    }
}
