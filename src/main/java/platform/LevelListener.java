package platform;

/**
 * Calls from the game to the platform that shows its ads.
 */
public interface LevelListener {

	void setAdVisible(boolean visible);

	void loadInterstitial();

	void showInterstitial();
}
