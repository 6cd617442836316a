/*
 * Int markers for tutorial progress, meant to be passed as ElteNix.tutorialCompleted's argument.
 */
package com.eltenix.core.data.consts;

public class TutorialState {
    /** Initial state of tutorial */
    public final static int Start = -1;

    /** Final state of tutorial */
    public final static int Finish = -2;

    /** Tutorial skipped */
    public final static int Skipped = 0;
}
