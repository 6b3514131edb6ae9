/*
 * Declares platform hooks: online check, leaderboard, score submission, sharing a file with a
 * height, banner ad toggle and error display.
 */
package com.elberex.duckhigh.tools;

import java.io.File;

public interface GooglePlayInterface {
	public boolean isOnline();
	public void showLeaderBoard();
	public void submitScore(long height);
	public void share(File file, long height);
	public void showBannerAd(boolean show);
	public void showError(String error);
}
