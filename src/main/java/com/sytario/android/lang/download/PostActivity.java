/*
 * Shows one post passed as JSON in the "arg_json" extra: backdrop, title, date, group title, text
 * sections chosen by post type, an optional embedded video, and audio controls tied to a bound
 * player service. onCreate parses the post, binds the views and registers local broadcast
 * receivers. onStart binds the service and onStop unbinds it, and onDestroy unregisters the
 * receivers and shuts down the scheduler. Each playback state passed to updatePlaybackState is
 * stored, and it starts or stops a ticker that posts updateProgress to the main thread, where the
 * position is extrapolated from that state. Dialog choices and loader results come back through
 * onResult, which either acts on the download and favorite tables or replaces the post.
 */
package com.sytario.android.lang.download;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.lzyzsd.randomcolor.RandomColor;
import com.google.android.gms.analytics.HitBuilders;
import com.sytario.android.lang.ebbc.data.PlaybackState;
import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.ebbc.data.PlayItem;
import com.sytario.android.lang.ebbc.player.AudioBookPlayerServicev2;
import com.sytario.android.lang.ebbc.player.LocalBinder;
import com.sytario.android.lang.ebbc.system.LangApplication;
import com.sytario.android.lang.ebbc.system.ResultCallback;
import com.sytario.android.lang.ebbc.system.TaskResult;
import com.sytario.android.lang.ebbc.utils.LogUtils;
import com.sytario.android.lang.ebbc.utils.RandomUtils;
import com.sytario.android.lang.ebbc.utils.ResultListener;
import com.sytario.android.lang.ebbc.utils.SpanfixTextView;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostActivity extends AppCompatActivity implements ResultCallback, ResultListener {

    /**
     * Set in onServiceConnected and kept after a disconnect, so callers check bound as well as
     * null.
     */
    AudioBookPlayerServicev2 playerService;
    /**
     * Becomes true only at the end of onServiceConnected; it is cleared by onServiceDisconnected
     * and by onStop.
     */
    boolean bound;

    TextView currentTimeView;
    TextView totalTimeView;
    SeekBar seekBar;
    ImageView playPauseButton;

    /**
     * Parsed in onCreate before any binding step, since those steps read it; onTaskResult can
     * later replace it with the copy loaded by registerListener.
     */
    Post post;

    /**
     * Registered in onCreate for the download action and unregistered in onDestroy; it keeps a
     * reference to this activity.
     */
    private BroadcastReceiver downloadReceiver = new PostUpdateReceiver(this);
    /**
     * Registered in initControls on the playback-state action and unregistered in onDestroy.
     */
    private BroadcastReceiver playbackStateReceiver = new PostActivityPlaybackReceiver(this);
    private Tracker tracker;
    private View mainView;
    private LangApplication app;

    /**
     * Last state received; updateProgress reads its position, update time, speed and state on
     * every tick.
     */
    PlaybackState playbackState;

    /**
     * Acts only on the playback-state action when its ACTION extra is "PLAYBACK". Other broadcasts
     * are logged and dropped. The service sends no ACTION extra, so initControls registers
     * PostActivityPlaybackReceiver, which reads what it sends, instead of this one.
     */
    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            LogUtils.debug(TAG, "broadcasting received " + intent);
            if ("com.sytario.android.eudio.broadcast.playbackstate".equals(intent.getAction())) {
                LogUtils.debug(TAG, "broadcast got playback");
                String action = intent.getStringExtra("ACTION");
                if ("PLAYBACK".equals(action)) {
                    PlaybackState state = (PlaybackState) intent.getSerializableExtra("PLAYER_STATE");
                    updatePlaybackState(state);
                }
            }
        }
    };

    /**
     * Created on the thread that builds the activity, which is the main thread, so posted updates
     * can touch views.
     */
    final Handler handler = new Handler();
    /**
     * Handle of the running periodic tick; null until startProgressUpdates first schedules one.
     */
    private ScheduledFuture<?> progressTask;
    /**
     * One background thread whose only job is to post progressUpdater to the handler.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    final Runnable progressUpdater = new Runnable() {
        public void run() {
            updateProgress();
        }
    };

    /**
     * Seek bar units are milliseconds. For example, 125000 sets the max to 125000 and the label to
     * formatElapsedTime(125), "2:05"; a negative duration becomes 0.
     */
    private void updateDuration(long duration) {
        LogUtils.debug(TAG, "updateDuration called ", duration);

        if (duration < 0) {
            duration = 0;
        }

        seekBar.setMax((int) duration);
        totalTimeView.setText(DateUtils.formatElapsedTime(duration/1000));
    }

    /**
     * A null state is ignored. Otherwise the state is stored first so that the ticker started here
     * reads it. An unknown state leaves the button as it is but still updates the duration. Each
     * call also sends one screen-view hit.
     */
    void updatePlaybackState(PlaybackState state) {

        if (state == null) {
            return;
        }

        LogUtils.debug(TAG, "updatePlaybackState state ", state.getState(), " pos: ", state.getPosition(), " dura: ", state.getDuration());
        this.playbackState = state;
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageResource(R.drawable.ic_pause_white);
                // startProgressUpdates cancels any earlier ticker first, so repeated PLAYING
                // states do not stack tickers.
                startProgressUpdates();
                break;

            case PlaybackStateCompat.STATE_PAUSED:
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageResource(R.drawable.ic_play_white);
                stopProgressUpdates();
                break;

            case PlaybackStateCompat.STATE_BUFFERING:
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageResource(R.drawable.ic_loading_white);
                stopProgressUpdates();
                break;

            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_NONE:
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageResource(R.drawable.ic_play_white);
                stopProgressUpdates();
                break;

            default:
                LogUtils.debug(TAG, "Unhandled state ", state.getState());
        }

        updateDuration(state.getDuration());

        // The tracker is fetched here, right before reportScreenView, which uses it without a null
        // check.
        app = (LangApplication)getApplication();
        tracker = app.getTracker();
        reportScreenView();
    }

    private void setupTextSelection(SpanfixTextView content) {
        // TextSelectionCallback replaces the view's text-selection action mode; it is given the
        // view it serves.
        TextSelectionCallback callback = new TextSelectionCallback(this, content);
        content.setCustomSelectionActionModeCallback(callback);
    }

    /**
     * Null or blank text opens nothing. Otherwise the text is trimmed and spaces become
     * underscores, so " take off " queries "take_off"; tabs and other whitespace inside are kept.
     */
    void showDictionary(CharSequence text) {

        if (text != null && !text.toString().trim().isEmpty()) {
            String queryTerm = text.toString().trim().replace(" ", "_");

            FragmentManager fm = getSupportFragmentManager();
            DictsDialogFragment dictsFragment = DictsDialogFragment.newInstance(queryTerm, false);
            dictsFragment.show(fm, "dialog_fragment_dicts");
        }
    }

    private void registerListener() {
        LangApplication app = (LangApplication)getApplication();
        if (app != null) {
            // Loads the post by id under task code 3 with this activity as the callback;
            // onTaskResult handles that code.
            app.getPostManager().loadPost(3, post.getId(), this);
        }
    }

    private void setupFab() {
        FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.fab_control);
        // DetailActionClickListener gets the activity so that it can call back into it.
        fab.setOnClickListener(new DetailActionClickListener(this));
    }

    private void showSnackbar(String message) {
        LogUtils.debug(TAG, "inform ", message);
        // Anchored on mainView, which onCreate sets before any action can run.
        Snackbar.make(mainView, message, Snackbar.LENGTH_SHORT).show();
    }

    final void showFavoriteDialog() {
        LangApplication app = (LangApplication)getApplication();
        if (app != null) {

            // Both flags are read from the database at the time the dialog opens, so the dialog
            // reflects the current download and favorite status.
            boolean downloaded = app.getDataStore().getDatabaseHelper().hasPost(post.getId());
            boolean favorite = app.getDataStore().getDatabaseHelper().isFavorite(post.getId());

            FragmentManager fm = getSupportFragmentManager();
            DownloadFavorDialog fabFavoDialog = DownloadFavorDialog.newInstance(downloaded, favorite);
            fabFavoDialog.show(fm, "dialog_fragment");
        }
    }

    /**
     * Shows or hides the section views and fills their text according to post type. Missing
     * texts are shown as empty ones.
     */
    private void bindSections() {

        final View section = findViewById(R.id.section);
        final View section1 = findViewById(R.id.section1);
        final View section2 = findViewById(R.id.section2);
        final View section3 = findViewById(R.id.section3);

        final TextView txtTitle1 = (TextView) findViewById(R.id.txtSectionTitle1);
        final TextView txtTitle2 = (TextView) findViewById(R.id.txtSectionTitle2);
        final TextView txtTitle3 = (TextView) findViewById(R.id.txtSectionTitle3);

        final SpanfixTextView txtDetail1 = (SpanfixTextView) findViewById(R.id.txtSectionDetail1);
        final SpanfixTextView txtDetail2 = (SpanfixTextView) findViewById(R.id.txtSectionDetail2);
        final SpanfixTextView txtDetail3 = (SpanfixTextView) findViewById(R.id.txtSectionDetail3);

        setupTextSelection(txtDetail1);
        setupTextSelection(txtDetail2);
        setupTextSelection(txtDetail3);

        final WebView webView = (WebView)findViewById(R.id.webView);
        final String empty = "";

        // bind description
        String desc = post.getDes();
        if (desc == null) {
            desc = empty;
        }

        // bind vocabulary
        String vocabulary = post.getVocabulary();
        if (vocabulary == null) {
            vocabulary = empty;
        }

        String transcript = post.getTranscript();
        if (transcript == null) {
            transcript = empty;
        }

        String summary = post.getSummary();
        if (summary == null) {
            summary = empty;
        }

        // Each case sets the visibility of all four section views and fills only the texts it
        // shows. Cases 5 and 6 are the same, and so are cases 8 and 9. The video block below can
        // still override the visibility of section.
        switch (post.getType()) {
            case 1 :

                section.setVisibility(View.GONE);

                section1.setVisibility(View.VISIBLE);
                section2.setVisibility(View.VISIBLE);
                section3.setVisibility(View.GONE);

                txtTitle1.setVisibility(View.GONE);
                txtTitle2.setText("Transcript");

                // Type 1 passes post.getSummary() directly, not the coerced summary, and not
                // through Html.fromHtml.
                txtDetail1.setText(post.getSummary());
                // Each "&nbsp;" entity becomes a plain space before the transcript is parsed as
                // HTML.
                txtDetail2.setText(Html.fromHtml(transcript.replace("&nbsp;", " ")));
                break;
            case 2:

                section.setVisibility(View.VISIBLE);

                section1.setVisibility(View.VISIBLE);
                section2.setVisibility(View.VISIBLE);
                section3.setVisibility(View.GONE);

                txtTitle1.setText("Transcript");
                txtTitle2.setText("Vocabulary");

                // Vocabulary words are bolded in the raw transcript before parsing, so the
                // inserted <b> tags take effect.
                txtDetail1.setText(Html.fromHtml(highlightVocabulary(transcript, vocabulary)));
                txtDetail2.setText(Html.fromHtml(toHtmlList(vocabulary)));

                break;

            case 3:

                section.setVisibility(View.GONE);

                section1.setVisibility(View.VISIBLE);
                section2.setVisibility(View.VISIBLE);
                section3.setVisibility(View.VISIBLE);

                txtTitle1.setVisibility(View.GONE);
                txtTitle2.setText("Vocabulary");
                txtTitle3.setText("Transcript");

                txtDetail1.setText(Html.fromHtml(summary));
                txtDetail2.setText(Html.fromHtml(toHtmlList(vocabulary)));
                txtDetail3.setText(Html.fromHtml(highlightVocabulary(transcript, vocabulary)));

                break;

            case 4:

                section.setVisibility(View.VISIBLE);

                section1.setVisibility(View.VISIBLE);
                section2.setVisibility(View.GONE);
                section3.setVisibility(View.GONE);

                txtTitle1.setVisibility(View.GONE);
                txtDetail1.setText(Html.fromHtml(desc));

                break;
            case 5:

                section.setVisibility(View.GONE);

                section1.setVisibility(View.VISIBLE);
                section2.setVisibility(View.GONE);
                section3.setVisibility(View.GONE);

                txtTitle1.setText("Transcript");
                txtDetail1.setText(Html.fromHtml(transcript));

                break;

            case 6:

                section.setVisibility(View.GONE);

                section1.setVisibility(View.VISIBLE);
                section2.setVisibility(View.GONE);
                section3.setVisibility(View.GONE);

                txtTitle1.setText("Transcript");
                txtDetail1.setText(Html.fromHtml(transcript));

                break;

            case 7:

                section.setVisibility(View.GONE);

                section1.setVisibility(View.VISIBLE);
                section2.setVisibility(View.GONE);
                section3.setVisibility(View.GONE);

                txtTitle1.setVisibility(View.GONE);
                txtDetail1.setText(Html.fromHtml(transcript));

                break;

            case 8:
                section.setVisibility(View.GONE);

                section1.setVisibility(View.VISIBLE);
                section2.setVisibility(View.VISIBLE);
                section3.setVisibility(View.VISIBLE);

                txtTitle1.setVisibility(View.GONE);
                txtTitle2.setText("Vocabulary");
                txtTitle3.setText("Transcript");

                txtDetail1.setText(Html.fromHtml(summary));
                // Types 8 and 9 parse the vocabulary as HTML as it stands, without toHtmlList.
                txtDetail2.setText(Html.fromHtml(vocabulary));
                txtDetail3.setText(Html.fromHtml(highlightVocabulary(transcript, vocabulary)));
                break;

            case 9:
                section.setVisibility(View.GONE);

                section1.setVisibility(View.VISIBLE);
                section2.setVisibility(View.VISIBLE);
                section3.setVisibility(View.VISIBLE);

                txtTitle1.setVisibility(View.GONE);
                txtTitle2.setText("Vocabulary");
                txtTitle3.setText("Transcript");

                txtDetail1.setText(Html.fromHtml(summary));
                txtDetail2.setText(Html.fromHtml(vocabulary));
                txtDetail3.setText(Html.fromHtml(highlightVocabulary(transcript, vocabulary)));
                break;

            default:
                section.setVisibility(View.GONE);

                section1.setVisibility(View.VISIBLE);
                section2.setVisibility(View.GONE);
                section3.setVisibility(View.GONE);

                txtTitle1.setVisibility(View.GONE);
                txtDetail1.setText(Html.fromHtml(transcript));
                break;

        }

        // With a video set, the network state decides whether section shows: online makes it
        // visible, offline hides it. Without a video, the switch above decides.
        if (post.getVideo() != null) {
            // Is online
            if (RandomUtils.isOnline(getApplicationContext())) {
                section.setVisibility(View.VISIBLE);
                // extractVideoId returns "" when the URL has no recognised id, and the embed URL
                // is then built with an empty id.
                String videoId = extractVideoId(post.getVideo().trim());
                LogUtils.debug(TAG, "videos: " + videoId);
                // The id is URI-encoded, then HTML-escaped, so quotes or angle brackets cannot end
                // the single-quoted src attribute.
                String encodedVideoId = TextUtils.htmlEncode(Uri.encode(videoId));
                // The page loads the iframe API script. When the API is ready it wraps the iframe
                // "playerId", and onPlayerReady starts playback; the autoplay and playsinline
                // parameters ask for inline, automatic playback as well.
                String iFrame = "<html><body style='margin:0px;padding:0px;'>"+
                        "<script type='text/javascript' src='http://www.youtube.com/iframe_api'></script>"+
                        "<script type='text/javascript'>"+
                        "function onYouTubeIframeAPIReady(){ytplayer=new YT.Player('playerId',{events:{onReady:onPlayerReady}})}"+
                        "function onPlayerReady(a){a.target.playVideo();}"+
                        "</script>"+
                        "<iframe id='playerId' type='text/html' width='100%' height='100%' src='http://www.youtube.com/embed/"+encodedVideoId+"?enablejsapi=1&rel=0&playsinline=1&autoplay=1' frameborder='0'>"+
                        "</body></html>";

                webView.setWebViewClient(new PostActivityWebViewClient(this));
                WebSettings webSettings = webView.getSettings();
                // The page's inline script calls into the iframe API, so JavaScript must be on.
                webSettings.setJavaScriptEnabled(true);
                // The page is passed base64-encoded with "base64" as the encoding argument, so
                // WebView does not read characters such as '#' or '%' in the markup as URL syntax.
                String encodedFrame = Base64.encodeToString(
                        iFrame.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
                webView.loadData(encodedFrame, "text/html; charset=utf-8", "base64");
            }
            else {
                section.setVisibility(View.GONE);
            }
        }

        LogUtils.debug(TAG, " got ", post.getTitle(), post.getType());
        LogUtils.debug(TAG, " got ", post.toString());
        LogUtils.debug(TAG, " vocab ", post.getVocabulary());
    }

    /**
     * The date is shown as an abbreviated month, a two-digit day and a four-digit year, in the
     * default locale. The group title gets a new random colour each time the activity is created.
     */
    private void bindDate() {

        TextView txtDate = (TextView)findViewById(R.id.txtDate);
        Date date = post.getPostedDate();

        String displayDate = new SimpleDateFormat("MMM dd, yyyy").format(date);
        txtDate.setText(displayDate);

        int color = new RandomColor().randomColor();

        TextView txtSection = (TextView) findViewById(R.id.txtSection);
        txtSection.setText(post.getGroupTitle());
        txtSection.setTextColor(color);
    }

    /**
     * Resets the controls to zero before any state arrives, then registers the receiver and the
     * listeners. When called from onCreate, updatePlayer does nothing, because the service is
     * bound only in onStart; the first refresh then comes from onServiceConnected.
     */
    private void initControls() {

        playPauseButton.setImageResource(R.drawable.uamp_ic_play_arrow_white_24dp);
        currentTimeView.setText("0:00");
        totalTimeView.setText("0:00");

        seekBar.setMax(0);
        seekBar.setProgress(0);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(playbackStateReceiver, new IntentFilter("com.sytario.android.eudio.broadcast.playbackstate"));

        playPauseButton.setOnClickListener(new PlayButtonClickListener(this));
        seekBar.setOnSeekBarChangeListener(new PostActivitySeekBarListener(this));

        updatePlayer();
    }

    /**
     * An image string that contains "http" is loaded asynchronously by ImageLoader; anything else
     * is treated as a file path and decoded on the main thread.
     */
    private void bindBackdrop() {
        // A post without an image keeps the empty backdrop.
        if (post != null && post.getImage() != null) {

            ImageView backdrop = (ImageView) findViewById(R.id.backdrop);

            // bind the art image
            if (post.getImage().contains("http")) {
                ImageLoader.getInstance().displayImage(post.getImage(), backdrop);
            }
            else {
                backdrop.setImageBitmap(BitmapFactory.decodeFile(post.getImage()));
            }
        }
    }

    /**
     * Asks the service to broadcast its state again so that the registered receiver can redraw the
     * controls; it does nothing until the connection has completed.
     */
    final void updatePlayer() {
        if (playerService != null && bound) {
            playerService.refreshBroadcast();
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        //  get audio service instance
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Rebroadcast is requested only when the shown post is the service's current item.
            LocalBinder binder = (LocalBinder) service;

            LogUtils.debug(TAG, "Binding ", binder, " post ", post.getId());

            //get service
            playerService = binder.getService();
            // The comparison uses TextUtils.equals, which also treats two null media ids as equal;
            // a null current item is ruled out first.
            PlayItem current = playerService.getCurrentItem();
            boolean isActive = current != null && TextUtils.equals(current.getMediaId(), post.getMediaId());

            if (isActive) {
                syncPlayer();
            }

            // bound is set only after that check and the optional sync, so updatePlayer stays a no-op
            // until then.
            bound = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            bound = false;
        }
    };

    /**
     * The name becomes "PostActivity_" plus the version code, for example "PostActivity_12"; if
     * the package lookup fails, it is just "PostActivity_".
     */
    private void reportScreenView() {
        String screenName = "PostActivity";
        // The screen name carries the app's version code.
        String versionName = "";
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            versionName = "" + versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        screenName += "_" + versionName;

        LogUtils.debug(TAG, "Setting screen name: " + screenName);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    static final String TAG = LogUtils.tagFor(PostActivity.class);
    /**
     * Unlike updatePlayer it has no guard, because it is called only from onServiceConnected right
     * after playerService is assigned.
     */
    final void syncPlayer() {
        playerService.refreshBroadcast();
    }

    /**
     * The first tick comes after 100 ms and the next ones every 1000 ms. The scheduler thread only
     * posts to the handler, so updateProgress always runs on the main thread. After onDestroy
     * shuts down the scheduler, no new task is scheduled, which avoids the rejection that
     * scheduleAtFixedRate would throw.
     */
    final void startProgressUpdates() {
        stopProgressUpdates();
        if (!scheduler.isShutdown()) {
            progressTask = scheduler.scheduleAtFixedRate(
                    new Runnable() {
                        @Override
                        public void run() {
                            handler.post(progressUpdater);
                        }
                    }, PROGRESS_UPDATE_INITIAL_INTERVAL,
                    PROGRESS_UPDATE_INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The snackbar is shown before the post manager is asked to download, so it appears even if
     * the download later fails.
     */
    private void downloadPost() {
        LangApplication app = (LangApplication)getApplication();
        if (app != null) {
            showSnackbar("Start download " + post.getTitle());
            app.getPostManager().downloadPost(post);
        }
    }

    /**
     * Deletes the post's row from the post table by id.
     */
    private void removeDownload() {
        LangApplication app = (LangApplication)getApplication();
        if (app != null) {
            showSnackbar("Remove " + post.getTitle());
            app.getDataStore().getDatabaseHelper().getPostTable().deletePost(post.getId());
        }
    }

    private void addFavorite() {
        LangApplication app = (LangApplication)getApplication();
        if (app != null) {
            showSnackbar("Add favorite " + post.getTitle());
            // The whole post object is inserted into the favorites table; removeFavorite deletes
            // it again by id.
            app.getDataStore().getDatabaseHelper().getFavorTable().insertPost(post);
        }
    }

    private void removeFavorite() {
        LangApplication app = (LangApplication)getApplication();
        if (app != null) {
            showSnackbar("Remove favorite " + post.getTitle());
            app.getDataStore().getDatabaseHelper().getFavorTable().deletePost(post.getId());
        }
    }

    /**
     * cancel(false) lets a tick that is already running finish, so one progressUpdater already
     * posted to the handler can still run. progressTask is not cleared, and cancelling it again
     * has no effect.
     */
    final void stopProgressUpdates() {
        if (progressTask != null) {
            progressTask.cancel(false);
        }
    }

    /**
     * Unless paused, the position is moved forward by the elapsed time times the speed. For
     * example, position 30000, a last update 2500 ms ago and speed 1.0 give 32500, shown as
     * "0:32". The label stops changing once the position reaches a known max, while the seek bar
     * clamps the progress.
     */
    final void updateProgress() {
        if (playbackState != null) {
            long currentPosition = playbackState.getPosition();

            // Extrapolate the position from the last update unless the stream is paused
            if (playbackState.getState() != PlaybackStateCompat.STATE_PAUSED) {
                // Elapsed milliseconds since the service stamped the position, on the same
                // elapsedRealtime clock.
                int timeDelta = (int)(SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime());
                currentPosition += timeDelta * playbackState.getPlaybackSpeed();
            }

            seekBar.setProgress((int) currentPosition);
            if (seekBar.getMax() <= 0 || currentPosition < seekBar.getMax()) {
                currentTimeView.setText(DateUtils.formatElapsedTime(currentPosition/1000));
            }
        }
    }

    private static final long PROGRESS_UPDATE_INTERVAL = 1000;
    private static final long PROGRESS_UPDATE_INITIAL_INTERVAL = 100;

    /**
     * Entries are split on '|' and each entry on '~' into a word and an optional definition;
     * anything after a second '~' is dropped. For example, "abide~to accept|avid~keen" yields
     * "<b>abide</b><br />to accept<br /><br /><b>avid</b><br />keen<br /><br />". Text with no '|'
     * yields "", even a single entry.
     */
    public String toHtmlList(String vocabulary) {
        String html = "";
        String[] vocabArray = vocabulary.split("\\|");
        if (vocabArray.length > 1) {
            for (String vocab : vocabArray) {
                String[] vocabArrayInside = vocab.split("~");

                String title = vocabArrayInside[0];
                String def = "";
                if (vocabArrayInside.length > 1) {
                    def = vocabArrayInside[1];
                }
                html += "<b>"+ title +"</b><br />" + def + "<br /><br />";
            }
        }

        return html;
    }

    /**
     * For each '|'-separated entry, every occurrence of its trimmed word is replaced by the
     * untrimmed word in bold. The match is by substring, so the entry "avid" also bolds the start
     * of "avidly". Entries are processed in order over the text already changed.
     */
    public String highlightVocabulary(String text, String allVocabulary) {
        String[] vocabArray = allVocabulary.split("\\|");
        for (String vocabulary : vocabArray) {
            String[] vocabArrayInside = vocabulary.split("~");
            String word = vocabArrayInside[0];
            text = text.replace(word.trim(), "<b>" + word + "</b>");
        }

        return text;
    }

    /**
     * Only a system TaskResult with code 2 under task 3 replaces the post; every other payload is
     * ignored.
     */
    public void onTaskResult(int taskCode, Object payload) {

        if (payload instanceof TaskResult) {
            TaskResult result = (TaskResult)payload;
            if (taskCode == 3 && result.getCode() == 2) {
                // we got the new post
                post = (Post)result.getPayload();
            }
        }
    }

    @Override
    public void onResult(int taskCode, Object payload) {

        // Task 2 codes: 1 downloads, 2 removes the download, 3 adds a favorite, 4 removes it.
        // Task 3 is the downloaded copy of the post, for onTaskResult. Other codes and payload
        // types are ignored.
        switch (taskCode) {
            case 2:

                // This is the utils TaskResult, a different class from the system TaskResult that
                // onTaskResult checks.
                if (payload instanceof com.sytario.android.lang.ebbc.utils.TaskResult) {
                    com.sytario.android.lang.ebbc.utils.TaskResult result = (com.sytario.android.lang.ebbc.utils.TaskResult) payload;
                    if (result.getCode() == 1) {
                        downloadPost();
                    }
                    else if (result.getCode() == 2) {
                        removeDownload();
                    }
                    else if (result.getCode() == 3) {
                        addFavorite();
                    }
                    else if (result.getCode() == 4){
                        removeFavorite();
                    }
                }
                break;

            case 3:
                onTaskResult(taskCode, payload);
                break;

            default:
                break;
        }
    }

    /**
     * The lookbehind requires "watch?v=", "/videos/" or "embed/" just before the id, which runs
     * until '#', '&' or '?'. For example, ".../watch?v=abc123&t=10s" gives "abc123". Only the
     * first match is used.
     */
    public String extractVideoId(String url){

        String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);

        if(matcher.find()){
            return matcher.group();
        } else {
            return "";
        }

    }

    /**
     * The steps run in a fixed order: the post is parsed before the bind steps that read it, and
     * the control views are found before initControls uses them. registerListener runs last, so
     * the reload it starts can only replace a post that has already been shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mainView = findViewById(R.id.main_content);

        // Check for starting intent
        Bundle data = getIntent().getExtras();
        if (data != null) {
            post = Post.fromJson(data.getString("arg_json"));
        }

        // Show the backdrop image
        bindBackdrop();

        // bind collapsing tool
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // Requires the post from the extra; everything from here on reads it.
        collapsingToolbar.setTitle(post.getTitle());

        // bind audio controller
        currentTimeView = (TextView) findViewById(R.id.txt_current_time);
        totalTimeView = (TextView) findViewById(R.id.txt_total_time);
        seekBar = (SeekBar) findViewById(R.id.seek_bar_progress);
        playPauseButton = (ImageView) findViewById(R.id.img_play_pause);

        // Register download receiver
        LocalBroadcastManager.getInstance(this).
                registerReceiver(downloadReceiver, new IntentFilter("com.sytario.android.eaudio.audiodownlodservice"));

        // Bind text
        bindDate();
        bindSections();
        initControls();
        setupFab();
        registerListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Home finishes the activity, and the dictionary item opens the dialog with no query. The
     * method returns true for every item, including ones it does not handle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home :
                finish();
                break;
            case R.id.action_dicts :

                // Show the dialog
                FragmentManager fm = getSupportFragmentManager();
                DictsDialogFragment dictsFragment = DictsDialogFragment.newInstance(null, false);
                dictsFragment.show(fm, "dialog_fragment_dicts");
                break;
            default: break;
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        LogUtils.debug(TAG, "OnStart");

        // bind service
        Intent serviceIntent = new Intent(this, AudioBookPlayerServicev2.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the binder arrives later in
        // connection.onServiceConnected.
        bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.debug(TAG, "OnStop");
        // onStart always binds, so the binding is undone even before the connection callback.
        unbindService(connection);
        // An explicit unbind does not trigger onServiceDisconnected, so the flag is cleared here.
        bound = false;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(downloadReceiver);
        localBroadcastManager.unregisterReceiver(playbackStateReceiver);
        // Shutting down also cancels the progress ticker.
        scheduler.shutdown();
        super.onDestroy();
    }
}
