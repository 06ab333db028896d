/*
 * Queues a tracking request whose full URL comes from the caller in the "trackUrl" parameter. The
 * URL is stored unchanged in a file, and the pushed track message points at that file.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.util.UUID;

class JallaTixTrackTemplateSlot extends JallaTixTrackSlot
{
	protected JallaTixTrackTemplateSlot(Handler handler) {
		super(handler);
		messageCode = 2010;
	}

	@Override
	protected void processJallaTixAction(JallaTixAction action) {
		String configUrl = action.params.getString("trackUrl");
		// A missing, empty or literal "null" URL stops processing before anything is written,
		// registered or queued.
		if (configUrl == null || configUrl.equals("") || configUrl.equals("null")) {
			return;
		}

		StringBuilder str = new StringBuilder();
		str.append(configUrl);

		Time now = new Time();
		now.setToNow();
		
		String filePath = JallaTixAppInfo.packageDataDir + "/" + "Track" + "/"+ String.valueOf(now.toMillis(true) / 1000) + "_" + UUID.randomUUID().toString() + ".dat";
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		JallaTixFileUtility.writeStringToFile(file, str.toString());
		JallaTixLog.d(getClass(),str.toString());

		// The action is stored in actionMap under its own UUID, and mtaMap links the new message
		// UUID back to that action UUID.
		actionMap.put(action.actionUUID, action);
		
		JallaTixTrackMessage message = new JallaTixTrackMessage();
		message.trackPath = filePath;
		message.callback = callback;

		action.messageQueue.add(message);
		mtaMap.put(message.messageUUID, action.actionUUID);
		
		JallaTixNetModule.getInstance().pushJallaTixMessage(message);
	}
}
