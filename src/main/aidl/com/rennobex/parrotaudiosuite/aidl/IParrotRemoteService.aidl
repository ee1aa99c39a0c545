package com.rennobex.parrotaudiosuite.aidl;

/**
 * Remote interface of ParrotService, bound by the activities.
 */
interface IParrotRemoteService {
	boolean isChangedLang();
	int getStatus();
	void connectToDevice();
	int getDeviceType();
	void setEQPresedIdZIK(int id);
	void setEQPressedValueZIK(in float[] valueList);
	void setEQPresedId(int id);
	void setEQPressedValue(in int[] valueList);
	void setFriendlyName(String name);
	void setLouReed(boolean louReed);
	void setNoiseCancellation(boolean noiseCancellation);
	void setSoundEffect(boolean soundEffect);
	void setEqualizer(boolean equalizer);
	void setAngleSoundEffect(int angle);
	void setRoomSizeSoundEffect(String roomSize);
	void startUpdate();
	void updateBattary();
	boolean isFirmwareUpdating();
	void calibration();
	void setAncDuringCall(boolean ancDuringCall);
	void setBTAutoConnect(boolean btaAutoConnect);
	void updateAncDuringCall();
	void setAutoPowerOff(int value);
	void setHeadDetection(boolean headDetection);
	void downloadPromo();
	void setBassBoost(boolean bassBoost);
	void setRampUp(boolean rampUp);
	void setSourcesChannels(in int[] valueList);
	void setRoomDimension(int idRoomdimension, int position);
	void setPlayerToggle();
	void setPlayerNext();
	void setPlayerPreviosly();
	void speakerVolumeUp();
	void speakerVolumeDown();
	void setSpeakerVolume(int volume);
	void setFPMode(boolean toggle);
	void setAutoUpdateZM(boolean toggle);
	void updateWifi();
	void addSambaShare(String server, String share);
	void removeSambaShare(String server, String share);
	void setSambaConfig(String domain, String username, String key);
	void pressWps();
	void restoreDefault();
	void setCustomWifi(String ssid, String encryption, String pass);
	void inputWifiPass(String ssid, String mode, String encryption, String pass);
	void setSource(String type);
	void setBrowsingServer(int id);
	void setAudioEffects(boolean toggle);
	void setMixer(boolean toggle);
	void setEqualizerZM(boolean toggle);
	void setBrowsingContent(int id);
	void browsingFolderDown(int id);
	void browsingFolderUp();
	void updateNets();
	void updateInstall();
	boolean isSafirUpdating();
	void checkVoyagerUpdating();
	void scanWifi();
	void enableWifi(boolean toggle);
	void setEQDefault();
}
