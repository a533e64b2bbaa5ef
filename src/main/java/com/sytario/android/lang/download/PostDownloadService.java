/*
 * Downloads every post in the downloading table when started with an intent that carries a post id
 * (RID). onHandleIntent takes wake and Wi-Fi locks, loads the queue, and creates
 * PostDownloadThread workers that share the posts list. It starts the workers, joins them, then
 * replaces the start notification with a finished one. Workers report through sendProgress and
 * sendPostDone as local broadcasts. The PostDownloadCancelReceiver registered in onCreate sets the
 * terminated flag on posts in the same list. IntentService handles intents one at a time, and each
 * intent rebuilds the thread list and flags.
 */
package com.sytario.android.lang.download;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.ebbc.system.LangApplication;
import com.sytario.android.lang.ebbc.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PostDownloadService extends IntentService {

    static final String TAG =LogUtils.tagFor(PostDownloadService.class);
    LangApplication app;
    List<Post> posts;
    List<PostDownloadThread> threads;
    /**
     * Stride between the posts one worker handles. onHandleIntent sets it to 1 before creating
     * threads, so a single worker takes every post.
     */
    int threadCount=2;

    /**
     * Per-worker flags keyed by thread index, reset to false for each intent.
     */
    private SparseBooleanArray busyFlags;
    private SparseBooleanArray doneFlags;
    private SparseBooleanArray stoppedFlags;


    private int currentRid;


    private AtomicInteger finishedCount;
    private DownloadNotifier downloadHelper;
    private boolean running=false;
    private boolean finished=false;

   final void sendProgress(int rid, int startPercent, int total,int current) {

       LangApplication app = (LangApplication) getApplication();
        if (app == null) {
            LogUtils.debug(TAG, "wtf app is null");
            return;
        }
        // Each of the four download steps covers a quarter of the overall progress
        int percent =(int) (current*100L/total)/4 + startPercent;
        Intent intent = new Intent("com.sytario.android.eaudio.audiodownlodservice");
        intent.putExtra("RID",rid);
        // On this action, extra_type 1 marks a progress update and 0 marks a finished post.
        intent.putExtra("extra_type", 1);
        intent.putExtra("extra_total",percent );
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
       LogUtils.debug(TAG, "postProgess ",percent);
    }
    final void sendPostDone(Post item) {
        LangApplication app = (LangApplication) getApplication();
        if (app == null) {
            LogUtils.debug(TAG, "wtf app is null");
            return;
        }

        Intent intent = new Intent("com.sytario.android.eaudio.audiodownlodservice");
        intent.putExtra("RID",item.getId());
        intent.putExtra("extra_type", 0);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }
    public PostDownloadService() {

        super(TAG);


    }
    private  void acquireLocks(){
        // Held locks are released first so that a repeated intent does not leave an older lock
        // held after its reference is replaced.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
         wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,TAG);
        wakeLock.acquire();
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,TAG);
        wifiLock.acquire();
    }

     PowerManager.WakeLock wakeLock;
     WifiManager.WifiLock wifiLock;

    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any failure, including having no active network info, counts as unavailable.
            return connectivity.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    private BroadcastReceiver cancelReceiver =new PostDownloadCancelReceiver(this);
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debug(TAG,"oncreate ");
        // Registered for the service's whole lifetime, so cancels can arrive while onHandleIntent
        // is blocked joining workers.
        LocalBroadcastManager.getInstance(this).registerReceiver(cancelReceiver,new IntentFilter(
                "com.sytario.android.eaudio.audiodownlodservice.receiving"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(cancelReceiver);
        wakeLock.release();
        wifiLock.release();
        super.onDestroy();
    }



    @Override
    protected void onHandleIntent(Intent intent) {
        acquireLocks();

        LogUtils.debug(TAG, "onHandleIntent ");
        running = false;
        app = (LangApplication) getApplication();
        // -1 marks a missing RID, and such an intent downloads nothing. The id only has to be
        // present: the work list is the whole downloading table, not that one post.
        currentRid = intent.getIntExtra("RID", -1);
        if(currentRid == -1){
            return;
        }
        List<Post> queue = app.getDataStore().getDatabaseHelper().getDownloadingTable().getAllPosts();
        if (queue==null||queue.isEmpty()) return;
        posts = queue;
            downloadHelper =new DownloadNotifier(this);
            downloadHelper.showStartNotification();
            LogUtils.debug(TAG, "start prepare to download ", posts.size(), " Posts");
          for (Post post:posts){

              LogUtils.debug(TAG, "Downloading post...  ", post.toString());
          }

            threadCount =1;
            finishedCount = new AtomicInteger();
            finishedCount.set(0);
            threads = new ArrayList<>();
            busyFlags =new SparseBooleanArray();
        doneFlags = new SparseBooleanArray();
        stoppedFlags = new SparseBooleanArray();
        finished=false;

        // Worker indices run from 0 to threadCount-1, capped by the queue size, so a short queue
        // never gets an idle worker.
        for (int i = 0; i< threadCount &&i<posts.size(); i++){
            PostDownloadThread thread = new PostDownloadThread(this, i, posts);
            threads.add(thread);
            busyFlags.put(i,false);
            doneFlags.put(i,false);
            stoppedFlags.put(i, false);
        }


        for (int i = 0; i<threadCount&&i<posts.size(); i++){

            threads.get(i).start();
        }
            // Joining blocks until all workers end, so the finished notification appears only
            // after every post has been handled or abandoned.
            for (int i = 0; i<threadCount&& i<posts.size(); i++){

                try {
                    threads.get(i).join();
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }

            Log.d(TAG,"Service receive intent, finish download posts ");

          downloadHelper.cancelNotification();
            downloadHelper.showFinishedNotification();
    }

}
