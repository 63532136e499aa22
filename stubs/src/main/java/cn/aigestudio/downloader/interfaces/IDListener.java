// Stand-in for cn.aigestudio.downloader.interfaces.IDListener: callbacks of one download, called on the main thread.
package cn.aigestudio.downloader.interfaces;

import java.io.File;

public interface IDListener {
	void onPrepare();

	void onStart(String fileName, String realUrl, long fileLength);

	/** rate is the part done, from 0 to 1 (0 while the length is unknown). */
	void onProgress(long progress, float rate);

	void onStop(long progress);

	void onFinish(File file);

	void onError(int status, String error);
}
