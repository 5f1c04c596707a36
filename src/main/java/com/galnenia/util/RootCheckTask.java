package com.galnenia.util;

import java.io.File;

/**
 * Looks for an su binary in Android's system binary folders. SystemUtil.runRootCheck runs it on a
 * thread and polls finished, then reads result; both are volatile so the poller sees them.
 */
class RootCheckTask implements Runnable {
	private static final String[] SU_DIRS = {
		"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/",
		"/system/bin/failsafe/", "/system/sd/xbin/"
	};

	volatile boolean result = false;
	volatile boolean finished = false;

	@Override
	public void run() {
		boolean found = false;
		for (String dir : SU_DIRS) {
			if (new File(dir + "su").exists()) {
				found = true;
				break;
			}
		}
		result = found;
		finished = true;
	}
}
