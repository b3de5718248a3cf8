package fm.castbox.remote;

import fm.castbox.remote.IPlayerCallback;

interface IPlayerService {
    void registerCallback(IPlayerCallback callback);
    void unregisterCallback(IPlayerCallback callback);
    void playOrPause();
    void logEvent(String category, String action, String label, long value);
}
