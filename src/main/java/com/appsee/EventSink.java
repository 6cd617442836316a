package com.appsee;

interface EventSink extends ViewVisitor {

    void onStart() throws Exception;

	void onOwner(ActivityHolder owner) throws Exception;
	
	void onPayload(final DataEvent pl) throws Exception;

	void onName(String name);
}
