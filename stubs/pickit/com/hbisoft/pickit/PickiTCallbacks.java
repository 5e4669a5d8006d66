// Stand-in replacement for the PickiT library (not served by any reachable registry),
// written from the app's calls: only the callbacks the app implements.
package com.hbisoft.pickit;

public interface PickiTCallbacks {
	void PickiTonUriReturned();

	void PickiTonStartListener();

	void PickiTonProgressUpdate(int progress);

	void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason);
}
