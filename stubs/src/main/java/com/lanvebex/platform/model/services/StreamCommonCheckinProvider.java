// Stand-in for the platform's check-in services: records an uploaded file as a stream of its business object.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.IStreamCheckinInformations;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.List;

import matrix.db.BusinessObject;
import matrix.db.Context;

public class StreamCommonCheckinProvider {

	private record CheckinInformations(BusinessObject object, String filename) implements IStreamCheckinInformations {
	}

	public static StreamCommonCheckinProvider getStreamCheckinInfosBuilder() {
		return new StreamCommonCheckinProvider();
	}

	public static StreamCommonCheckinProvider getStreamCommonCheckin() {
		return new StreamCommonCheckinProvider();
	}

	public IStreamCheckinInformations buildExtendedStreamCheckinInfo(INavBusObject busObj, String filename, String correlationID,
			String name, String extension, String uuid, boolean largeFile) {
		return new CheckinInformations((BusinessObject) busObj, filename);
	}

	/**
	 * Records each file as a stream under its file name, with the file server's receipt.
	 */
	public void checkin(Context ctx, List<IStreamCheckinInformations> infos, String receipt) {
		for (IStreamCheckinInformations info : infos) {
			CheckinInformations file = (CheckinInformations) info;
			file.object().checkinStream(file.filename(), receipt);
		}
	}
}
