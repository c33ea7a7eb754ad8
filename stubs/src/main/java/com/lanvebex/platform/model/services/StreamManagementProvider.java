// Stand-in for the platform's stream management services: check-in tickets of the file stores in platform-stub.properties, and the streams of the ObjectStore's objects.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.StreamCheckoutTicketData;
import com.lanvebex.platform.model.itf.IStreamPreCheckin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import matrix.db.Context;
import matrix.db.ObjectStore;
import matrix.db.TicketWrapper;

public class StreamManagementProvider implements IStreamPreCheckin {

	public static IStreamPreCheckin getPrecheckinServices() {
		return new StreamManagementProvider();
	}

	public static StreamManagementProvider getNonCatiaStreamDescriptorServices() {
		return new StreamManagementProvider();
	}

	public String getStore(Context ctx, String storeName) throws Exception {
		ObjectStore.storeUrl(storeName);
		return storeName;
	}

	public TicketWrapper getCheckInTicket(Context ctx, String store, int nbFiles) throws Exception {
		return new TicketWrapper(ObjectStore.storeUrl(store), UUID.randomUUID().toString());
	}

	/**
	 * Gives, for each physical id, the file names of its streams.
	 */
	public List<List<String>> listExtendedStreams(Context ctx, List<String> physicalIds) throws Exception {
		List<List<String>> fileNames = new ArrayList<>();
		for (String physicalId : physicalIds) {
			fileNames.add(ObjectStore.find(physicalId).getStreamNames());
		}
		return fileNames;
	}

	/**
	 * Gives a ticket of the default store for the i-th stream name of the i-th physical id; an unknown stream is an error.
	 */
	public StreamCheckoutTicketData getCheckoutTicketForExtendedStreams(Context ctx, List<String> physicalIds, List<String> names) throws Exception {
		for (int i = 0; i < physicalIds.size(); i++) {
			ObjectStore.find(physicalIds.get(i)).getStreamReceipt(names.get(i));
		}
		return new StreamCheckoutTicketData(ObjectStore.storeUrl(ObjectStore.defaultStore()), UUID.randomUUID().toString(), new ArrayList<>(names));
	}

	public void deleteExtendedStream(Context ctx, List<String> physicalIds, List<String> names) throws Exception {
		for (int i = 0; i < physicalIds.size(); i++) {
			ObjectStore.find(physicalIds.get(i)).deleteStream(names.get(i));
		}
	}
}
