package com.sytario.android.lang.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sytario.android.lang.ebbc.player.LocalBinder;
import com.sytario.android.lang.ebbc.utils.LogUtils;

class PlayerServiceConnection implements ServiceConnection {
    final PostActivity activity;

    PlayerServiceConnection(PostActivity postActivity) {
        activity = postActivity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        LogUtils.debug(PostActivity.TAG, "onServiceConnected");

        // Assumes the binder is a LocalBinder; any other binder type throws ClassCastException
        // here.
        LocalBinder binder = (LocalBinder) service;
        activity.playerService = binder.getService();
        // bound and playerService are both set before updatePlayer, so it can ask the service for
        // its state.
        activity.bound = true;
        activity.updatePlayer();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // playerService stays assigned, so click handlers check bound as well.
        activity.bound = false;
    }
}
