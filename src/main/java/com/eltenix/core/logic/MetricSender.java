/*
 * Sends the metrics storages taken from a user to the worker URL that the configuration gave:
 * one signed POST to the worker's core path per storage, in order, with the application key, the
 * user ids the storage carries and the device ids from DeviceUtils.getDeviceIDs as parameters,
 * and the storage's JSON as body. When there is no worker URL or a post is not answered with
 * code 200, that storage and the rest go back to the active user, ahead of newer ones, and leave
 * with the next send.
 */
package com.eltenix.core.logic;

import android.content.Context;

import com.eltenix.core.data.consts.NetworkConsts;
import com.eltenix.core.data.consts.RequestParams;
import com.eltenix.core.network.CoreAsyncTask;
import com.eltenix.core.network.OnRequestSend;
import com.eltenix.core.network.Request;
import com.eltenix.core.network.Response;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.OnStringPairListener;
import com.eltenix.core.utils.metrics.StorageQueue;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class MetricSender {

    public static void send(Context context, NetworkStorage storage, ArrayList<MetricsStorage> storages) {
        final StorageQueue queue = new StorageQueue();
        queue.setState(storage);
        queue.setStorages(storages);
        // The newest storage carries the current ids, so ids go to the others before any storage
        // can be dropped by the merge.
        queue.propagateUserIds();
        queue.mergeStorages();
        if (storage.getWorkerUrl() == null) {
            keep(queue, null);
            return;
        }
        DeviceUtils.getDeviceIDs(context, new OnStringPairListener() {
            @Override
            public void onResult(String deviceId, String prevDeviceId) {
                sendNext(queue, deviceId, prevDeviceId);
            }
        });
    }

    private static void sendNext(final StorageQueue queue, final String deviceId, final String prevDeviceId) {
        final MetricsStorage storage = queue.pollStorage();
        if (storage == null) {
            return;
        }
        Request request = signedPost(queue.getState().getWorkerUrl() + NetworkConsts.CORE, storage.toJSON());
        request.addParameter(RequestParams.CUID, storage.getUserId());
        request.addParameter(RequestParams.PREV_CUID, storage.getPrevUserId());
        request.addParameter(RequestParams.UID, deviceId);
        request.addParameter(RequestParams.PREV, prevDeviceId);
        new CoreAsyncTask(new OnRequestSend() {
            @Override
            public void OnSend(Response response) {
                if (response.getResponseCode() == Response.CODE_OK) {
                    sendNext(queue, deviceId, prevDeviceId);
                } else {
                    keep(queue, storage);
                }
            }
        }).execute(request);
    }

    /**
     * A signed POST of the JSON to the URL, with the application key as id.
     */
    static Request signedPost(String url, JSONObject body) {
        Request request = new Request(url, body.toString().getBytes(StandardCharsets.UTF_8));
        request.addParameter(RequestParams.ID, SDKClient.getInstance().getApplicationKey());
        request.setNeedSigned(true);
        return request;
    }

    private static void keep(StorageQueue queue, MetricsStorage failed) {
        ArrayList<MetricsStorage> rest = queue.getStorages();
        if (failed != null) {
            rest.add(0, failed);
        }
        SDKClient.getInstance().getUserManager().addStorages(rest);
    }
}
