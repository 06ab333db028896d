/*
 * Records a video-ad event (token, ad group, ad and watch fields) as a tracking query. It writes
 * the query to a file under the Track directory and queues a track message for the network module,
 * following the same sequence as the other track slots.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

class JallaTixTrackVideoAdSlot extends JallaTixTrackSlot
{
	protected JallaTixTrackVideoAdSlot(Handler handler) {
		super(handler);
		messageCode = 2009;
	}

	@Override
	protected void processJallaTixAction(JallaTixAction action) {
		StringBuilder str = new StringBuilder();
		str.append(JallaTixConfigureModule.getInstance().getSVRUrl("trcsvr"));
		str.append("ver=M5_01");
		str.append("&token="+action.params.getString("Token"));
		str.append("&adgroupid="+action.params.getString("AdGroupID"));
		str.append("&adid="+action.params.getString("AdID"));
		str.append("&pid="+action.params.getString("pid"));
		Time now = new Time();
		// The zone is switched before setToNow, so the time parameter is formatted in that zone
		// rather than the device's local one. The file-name seconds come from toMillis, which does
		// not depend on the zone.
		now.switchTimezone("GMT +0000");
		now.setToNow();
		str.append("&time="+now.format("%Y%m%d%H%M%S"));
		str.append("&uid="+JallaTixDeviceInfo.deviceID);
		// Tag and CustomData are optional. A missing key still emits the parameter with an empty
		// value, so the query always carries both names.
		if (action.params.containsKey("Tag")) {
			str.append("&tag="+URLEncoder.encode(action.params.getString("Tag")));
		} else {
			str.append("&tag=");
		}
		str.append("&sv=5.0.1");
		if (action.params.containsKey("CustomData")) {
			str.append("&cdata="+URLEncoder.encode(action.params.getString("CustomData")));
		} else {
			str.append("&cdata=");
		}
		
		str.append("&mid="+JallaTixDeviceInfo.imei);
		str.append("&loc="+URLEncoder.encode(JallaTixGPSModule.getInstance().getLocation()));
		str.append("&oid="+String.valueOf(0));
		str.append("&ich="+URLEncoder.encode(JallaTixAppInfo.deployChannel));
		// ct, ve and wt are copied from the action parameters without URL encoding.
		str.append("&ct="+action.params.getString("ct"));
		str.append("&ve="+action.params.getString("ve"));
		str.append("&wt="+action.params.getString("wt"));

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
