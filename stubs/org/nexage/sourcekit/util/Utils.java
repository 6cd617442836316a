// Stand-in for the VAST video player (org.nexage.sourcekit), which is not here: it opens a
// click-through URL in the browser.
package org.nexage.sourcekit.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Utils {

    /**
     * Starts the browser on the URL, then runs onOpened.
     */
    public static void openBrowser(Activity activity, String url, Runnable onOpened) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        onOpened.run();
    }
}
