/*
 * Base for system helpers that holds a context; sendCdmBroadcast broadcasts data as an extra and
 * does nothing for a null context.
 */
package com.rscja.system;

import android.content.Context;
import android.content.Intent;

class SystemBase {
	protected Context context;

	void sendCdmBroadcast(Context context, String data) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent("cdm.intent.action.CDM_API");
		intent.putExtra("data", data);
		context.sendBroadcast(intent);
	}
}
