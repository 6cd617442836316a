/*
 * Reads the current Facebook access token through reflection, so the Facebook SDK is needed only
 * at run time. It then requests the user's Graph API profile asynchronously and hands the parsed
 * JSON to a ProfileCallback. Any failure before the request is sent is silently swallowed, and the
 * callback is then never called.
 */
package com.eltenix.core.utils.facebook;

import com.eltenix.core.network.CoreAsyncTask;
import com.eltenix.core.network.OnRequestSend;
import com.eltenix.core.network.Request;
import com.eltenix.core.network.Response;
import com.eltenix.core.utils.log.CoreLog;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class ProfileFetcher {

    private static ProfileFetcher instance = null;

    /**
     * Created lazily on the first call, and the same instance is returned afterwards.
     */
    public static ProfileFetcher getInstance(){
        if (instance == null){
            instance = new ProfileFetcher();
        }
        return instance;
    }

    public void fetchUserInfo(final ProfileCallback callback){
        try {
            Class accessTokenClass = Class.forName("com.facebook.AccessToken");
            Method accessTokenMethod = accessTokenClass.getMethod("getCurrentAccessToken");
            // This is a static call, so the receiver is null; if no token is current, the next
            // line throws and the fetch is silently abandoned.
            Object accessToken = accessTokenMethod.invoke(null);
            Method getUserIdMethod = accessToken.getClass().getMethod("getUserId");
            String userId = (String) getUserIdMethod.invoke(accessToken);
            Method getTokenMethod = accessToken.getClass().getMethod("getToken");
            String token = (String) getTokenMethod.invoke(accessToken);

            Request request = new Request("https://graph.facebook.com/v2.7/" + userId + "/?access_token=" + token);
            CoreAsyncTask runner = new CoreAsyncTask(new OnRequestSend() {
                        @Override
                        public void OnSend(Response response) {
                            try {
                                // A body that is not valid JSON is only logged, and the callback
                                // is then not invoked.
                                callback.onUserInfo(new JSONObject(response.getResponseMessage()));
                            } catch (Exception e) {
                                CoreLog.e(CoreLog.TAG, e.toString());
                            }
                        }
                    });
            runner.execute(request);

        } catch (Exception ignore) {}
    }
}
