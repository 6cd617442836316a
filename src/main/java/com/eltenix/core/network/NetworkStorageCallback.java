/*
 * Single-method callback that hands a NetworkStorage object to its implementer.
 */
package com.eltenix.core.network;

import com.eltenix.core.logic.NetworkStorage;

public interface NetworkStorageCallback {

    void onNetworkStorage(NetworkStorage networkStorage);

}
