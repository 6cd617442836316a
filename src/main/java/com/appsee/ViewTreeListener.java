/*
 * Extends ViewVisitor with callbacks for scan completion, an added root, rotation changes and
 * dialog messages.
 */
package com.appsee;

interface ViewTreeListener extends ViewVisitor {

    void onScanComplete() throws Exception;

	void onRootAdded(ActivityHolder root) throws Exception;
	
	void onRotationChanged(final DataEvent rotation) throws Exception;

	void onDialogMessage(String message);
}
