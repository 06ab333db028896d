/*
 * Records an app lifecycle or custom event with device, locale, time-zone and location details. It
 * writes the request string to a file and queues it for sending, following the same steps as the
 * other track slots. It also keeps the session start in the shared JallaTixAppInfo.activeTime, so
 * events must arrive in order: an "In" event opens a session and an "Out" event closes it.
 */
package com.jallatix.android;

import android.os.Build;
import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;

class JallaTixTrackSystemSlot extends JallaTixTrackSlot {
	JallaTixTrackSystemSlot(Handler handler) {
		super(handler);
		messageCode = 2001;
	}

	@Override
	protected void processJallaTixAction(JallaTixAction action) {
		StringBuilder str = new StringBuilder();
		str.append(JallaTixConfigureModule.getInstance().getSVRUrl("trcsvr"));
		str.append("ver=M3_02");
		str.append("&md="+URLEncoder.encode(Build.MODEL));
		str.append("&pid="+action.params.getString("PublishID"));
		str.append("&uid="+JallaTixDeviceInfo.deviceID);
		str.append("&ns="+action.params.getString("Network"));
		str.append("&nsr="+action.params.getString("Carrier"));
		str.append("&av=5.0.1");
		str.append("&eid="+action.params.getString("EventID"));
		str.append("&eb="+URLEncoder.encode(action.params.getString("EventObject")));
		str.append("&se="+action.params.getString("SystemEvent"));
		Time now = new Time();
		now.setToNow();
		String startTime = "0";
		// A session starts with an "In" event and ends with an "Out" event
		if (JallaTixAppInfo.activeTime == 0) {
			str.append("&st=0");
			if (action.params.getString("EventID") == "In" || "In".equals(action.params.getString("EventID"))){
				JallaTixAppInfo.activeTime = now.toMillis(true);
			}
			startTime = String.valueOf(JallaTixAppInfo.activeTime / 1000);
		} else {
			long time = now.toMillis(true);
			if (action.params.getString("EventID") == "CUSTOM" || "CUSTOM".equals(action.params.getString("EventID"))) {
				str.append("&st=0");
			} else {
				// Example: if an event arrives 90500 ms after the "In" that set activeTime, it
				// sends st=90, because integer division drops the fractional second. CUSTOM events
				// always send st=0.
				str.append("&st="+String.valueOf((time - JallaTixAppInfo.activeTime) / 1000));
			}
			startTime = String.valueOf(JallaTixAppInfo.activeTime / 1000);
			// sid was computed before this reset, so the closing "Out" event still reports the
			// start of the session it ends.
			if (action.params.getString("EventID") == "Out" || "Out".equals(action.params.getString("EventID"))) {
				JallaTixAppInfo.activeTime = 0;
			}
		}

		str.append("&et="+now.format("%Y-%m-%d"));
		str.append("&scr="+JallaTixDeviceInfo.screenResolution);
		str.append("&ol=1");
		str.append("&sv="+Build.VERSION.RELEASE);
		str.append("&sl="+Locale.getDefault().getLanguage());
		str.append("&cv="+action.params.getString("AppVersion"));
		str.append("&ib=1");
		str.append("&tm="+now.format("%H:%M:%S"));
		str.append("&tz="+Time.getCurrentTimezone());
		str.append("&sid="+startTime);
		str.append("&ich="+URLEncoder.encode(JallaTixAppInfo.deployChannel));
		str.append("&mid="+JallaTixDeviceInfo.imei);
		str.append("&ct="+String.valueOf(1));
		str.append("&loc="+URLEncoder.encode(JallaTixGPSModule.getInstance().getLocation()));
		str.append("&oid="+String.valueOf(0));
		
		// The file name is the current time in seconds plus a random UUID, so two events in the
		// same second still get distinct files.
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
