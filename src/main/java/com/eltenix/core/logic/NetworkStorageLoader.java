/*
 * Loads the SDK configuration at initialization. It starts from the NetworkStorage saved under
 * the application key (a new one with defaults on a first run), asks NetworkConsts.MAIN_SERVER
 * for the worker URL, which comes back as the Location of a redirect, then POSTs the SDK info to
 * the worker's config path and applies the JSON reply. When any step fails the callback still
 * gets the saved storage, so the SDK starts without the server.
 */
package com.eltenix.core.logic;

import android.content.Context;

import com.eltenix.core.data.SdkInfoParams;
import com.eltenix.core.data.consts.NetworkConsts;
import com.eltenix.core.data.consts.RequestParams;
import com.eltenix.core.network.CoreAsyncTask;
import com.eltenix.core.network.NetworkStorageCallback;
import com.eltenix.core.network.OnRequestSend;
import com.eltenix.core.network.Request;
import com.eltenix.core.network.Response;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.core.utils.log.CoreLog;

import org.json.JSONObject;

public class NetworkStorageLoader {

    private static final String CONFIG_PATH = "/config";

    public static void load(final Context context, final NetworkStorageCallback callback) {
        final NetworkStorage storage = IOUtils.loadStorage(context, NetworkStorage.class, NetworkStorage.STORAGE_NAME, true);

        Request lookup = new Request(NetworkConsts.MAIN_SERVER + "/" + NetworkConsts.NODE_FUCTION);
        lookup.addParameter(RequestParams.ID, SDKClient.getInstance().getApplicationKey());
        lookup.setNeedRedirect(true);
        new CoreAsyncTask(new OnRequestSend() {
            @Override
            public void OnSend(Response response) {
                final String workerUrl = response.getRedirectUrl();
                if (workerUrl == null) {
                    CoreLog.e("ElteNix", "No worker server, the saved configuration is used");
                    callback.onNetworkStorage(storage);
                    return;
                }
                Request config = MetricSender.signedPost(workerUrl + NetworkConsts.CORE + CONFIG_PATH,
                        new SdkInfoParams(context, storage.getConfigVersion()).toJson());
                new CoreAsyncTask(new OnRequestSend() {
                    @Override
                    public void OnSend(Response response) {
                        if (response.getResponseCode() == Response.CODE_OK) {
                            try {
                                storage.applyConfig(new JSONObject(response.getResponseMessage()));
                                storage.setWorkerUrl(workerUrl);
                            } catch (Exception e) {
                                CoreLog.e("ElteNix", "Bad configuration: " + e);
                            }
                        }
                        callback.onNetworkStorage(storage);
                    }
                }).execute(config);
            }
        }).execute(lookup);
    }
}
