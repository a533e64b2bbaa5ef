package app.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import java.util.Date;

/**
 * Singleton that decides when to show the rate dialog. Launch count, first-launch time, remind
 * time and the enable flag come from RatePreferences. The thresholds and options here live only in
 * memory, so callers must set them again in each process before calling showIfNeeded.
 */
public class RateManager {

    private static RateManager instance;

    private final Context appContext;
    private final RateOptions options = new RateOptions();
    private int daysUntilPrompt = 10;
    private int launchesUntilPrompt = 10;
    private int remindIntervalDays = 1;
    private int pendingCount = -1;
    private boolean forceShow = false;


    private RateManager(Context context) {
        // Keeps the application context so the singleton never holds on to the Activity that
        // created it.
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later calls return the same instance whatever
     * context they pass.
     */
    public static RateManager getInstance(Context context) {

        if (instance == null) {
            synchronized (RateManager.class) {
                if (instance == null) {
                    instance = new RateManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * True once at least the given number of whole days have passed since lastTime. For example, 2
     * days is 2 * 86,400,000 = 172,800,000 ms. The 24L keeps the product in long, so a large day
     * count cannot overflow int. With 0 days it is true unless lastTime lies in the future.
     */
    private static boolean hasElapsedDays(long lastTime, int days) {

        long now = new Date().getTime();

        if (now - lastTime >= days * 24L * 60 * 60 * 1000) {
            return true;
        }
        return false;
    }

    /**
     * Si se cumplen las condiciones muestra la ventana
     *
     * @return true si mostró, false de otro modo
     */
    public static boolean showIfNeeded(Activity activity) {

        // forceShow skips every check, including the enable flag in RatePreferences. This reads
        // the static instance, so getInstance must have run first.
        boolean show = instance.forceShow || instance.shouldShow();
        if (show) {
            instance.showDialog(activity);
        }
        return show;
    }

    /**
     * Condicion #1: total de apertura de la app
     * Se requieren al menos n aperturas de la app
     */
    private boolean hasEnoughLaunches() {

        return RatePreferences.getLaunchCount(appContext) >= launchesUntilPrompt;
    }


    /**
     * Condicion #2: primera vez que se abrio app
     */
    private boolean hasEnoughDays() {

        long firstLaunch = RatePreferences.getFirstLaunchTime(appContext);
        return hasElapsedDays(firstLaunch, daysUntilPrompt);
    }

    /**
     * Condicion #3: intervalo de tiempo
     */
    private boolean hasRemindIntervalElapsed() {

        long lastRemind = RatePreferences.getRemindTime(appContext);
        return hasElapsedDays(lastRemind, remindIntervalDays);
    }

    public RateManager setLaunchesUntilPrompt(int launchesUntilPrompt) {
        this.launchesUntilPrompt = launchesUntilPrompt;
        return this;
    }

    public RateManager setCallback(RateCallback callback) {
        options.setCallback(callback);
        return this;
    }

    /**
     * Asigna el view al dialogo
     *
     * @param view vista personalizada
     */
    public RateManager setView(View view) {
        options.setView(view);
        return this;
    }


    public RateManager setCancelable(boolean cancelable) {
        options.setCancelable(cancelable);
        return this;
    }

    /**
     * Llamado en la apertura de la app.
     * Incrementa el conteo de aperturas.
     */
    public void onLaunch() {

        // The first-launch time is written only once; hasEnoughDays counts from it.
        if (RatePreferences.isFirstLaunch(appContext)) {
            // Verificar la primera vez de lanzamiento
            RatePreferences.setFirstLaunchTime(appContext);
        }

        // Read, add one, write back: each call adds exactly one launch.
        int launches = RatePreferences.getLaunchCount(appContext) + 1;
        RatePreferences.setLaunchCount(appContext, launches);
    }


    /**
     * Asigna los n dias hasta la primera vez de mostrar
     */
    public RateManager setDaysUntilPrompt(int days) {
        daysUntilPrompt = days;
        return this;
    }


    public RateManager setForceShow(boolean force) {
        forceShow = force;
        return this;
    }


    /**
     * Muestra la ventana de votacion
     */
    public void showDialog(Activity activity) {
        // Skips the dialog when the activity is finishing, so it is not attached to a window that
        // is going away.
        if (activity.isFinishing() == false) {
            Dialog dialog = RateDialog.create(activity, options);
            dialog.show();
        }
    }

    /**
     * Verifica si se cumplen las condiciones para mostrar
     */
    public boolean shouldShow() {

        // All four must hold, checked left to right; a disabled flag stops the preference reads
        // that follow.
        return RatePreferences.isShowEnabled(appContext)
                && hasEnoughLaunches()
                && hasEnoughDays()
                && hasRemindIntervalElapsed();
    }


    public RateManager setRemindIntervalDays(int days) {

        remindIntervalDays = days;
        return this;
    }
}
