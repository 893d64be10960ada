/*
 * Opens an address with whatever app can view it. startActivity throws ActivityNotFoundException
 * when no app can, and the exception reaches the caller.
 */
package ccc71.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ccc71_utils {

    /**
     * Opens the address in the browser, in a new task since the context may not be an activity.
     */
    public static void showUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
