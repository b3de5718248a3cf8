package fm.castbox.remote;

oneway interface IPlayerCallback {
    void onStateChanged(String title, boolean playing);
}
