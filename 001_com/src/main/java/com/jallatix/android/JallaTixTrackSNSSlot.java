/*
 * Records one social-sharing event as a tracking request. It builds a query string on the tracking
 * server URL and writes it to a uniquely named file under the package data Track directory. It
 * then registers the action and a new track message in the inherited maps and hands the message to
 * the network module. The message carries the file path, not the string itself.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.util.UUID;

class JallaTixTrackSNSSlot extends JallaTixTrackSlot
{
	protected JallaTixTrackSNSSlot(Handler handler) {
		super(handler);
		messageCode = 2008;
	}

	@Override
	protected void processJallaTixAction(JallaTixAction action) {
		// A missing, empty or literal "null" publish ID falls back to the app-wide publisher ID.
		// If that one is also missing, the event is dropped and nothing is written or queued.
		String publisherID = action.params.getString("Jallatix_publishID");
		if (publisherID == null || publisherID.equals("") || publisherID.equals("null")) {
			publisherID = JallaTixAppInfo.publisherID;
		}
		if (publisherID == null || publisherID.equals("") || publisherID.equals("null")) {
			return;
		}

		StringBuilder str = new StringBuilder();
		str.append(JallaTixConfigureModule.getInstance().getSVRUrl("trcsvr"));
		str.append("ver=M6_01");
		str.append("&uid="+JallaTixDeviceInfo.deviceID);
		str.append("&st="+action.params.getString("snstype"));
		str.append("&at="+action.params.getString("actiontype"));
		str.append("&ak="+action.params.getString("appkey"));
		str.append("&pid="+publisherID);
		str.append("&pf=2");
		Time now = new Time();
		now.setToNow();
		str.append("&act="+now.format("%Y%m%d%H%M%S"));
		str.append("&sv=5.0.1");
		
		String filePath = JallaTixAppInfo.packageDataDir + "/" + "Track" + "/"+ String.valueOf(now.toMillis(true) / 1000) + "_" + UUID.randomUUID().toString() + ".dat";
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		JallaTixFileUtility.writeStringToFile(file, str.toString());
		JallaTixLog.d(getClass(),str.toString());

		actionMap.put(action.actionUUID, action);
		
		JallaTixTrackMessage message = new JallaTixTrackMessage();
		message.trackPath = filePath;
		message.callback = callback;

		action.messageQueue.add(message);
		mtaMap.put(message.messageUUID, action.actionUUID);
		
		JallaTixNetModule.getInstance().pushJallaTixMessage(message);
	}

}
