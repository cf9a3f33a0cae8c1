// Stand-in for the device and its user under the Robolectric host: starts the app's activities and its service as Android would, plays the device's parts (the speech engine, the notification shade, the permission dialog, the home screen) and drives the screen by view ids, texts and menu ids.
package com.welberia.talk.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welberia.talk.TTS.TtsService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class Device {
    public final Application app = RuntimeEnvironment.getApplication();
    public PrintStream out = System.out;
    /** Whether the speech engine has its voice data, as its data check reports. */
    public boolean voiceData = true;
    /** Whether the device has a speech engine that starts. */
    public boolean engine = true;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private ServiceController<TtsService> service;
    private final Set<TextToSpeech> engines = new HashSet<>();
    private final Map<String, Long> files = new HashMap<>();
    private int startId, spoken, toasts;
    private Intent permissionRequest, shortcut;
    private TextToSpeech spokenBy;
    private String engineState;
    /** Whether an outside app is on screen, over the app. */
    private boolean outside;
    /** The intent that last started an outside app. */
    public Intent outsideIntent;

    public Device() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
    }

    /** Starts an activity of the app, given by its class name, as the launcher or another app would. */
    public Activity start(String activity, Intent intent) {
        String name = activity.contains(".") ? activity : activity.equals("ShortcutActivity")
                ? "com.welberia.talk." + activity : "com.welberia.talk.Navigation." + activity;
        launch(intent.setComponent(new ComponentName(app, name)));
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public TtsService service() {
        return service == null ? null : service.get();
    }

    /** The texts the speech engine has been given, in order. */
    public List<String> spoken() {
        return lastEngine() == null ? new ArrayList<String>() : shadowOf(lastEngine()).getSpokenTextList();
    }

    private TextToSpeech lastEngine() {
        return ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    /** Finds a view on the top window by its id name, its text, its hint or its description. */
    public View find(String name) {
        for (View root : windows()) {
            View view = find(root, v -> name.equals(name(v.getId())) || v instanceof TextView
                    && (name.equalsIgnoreCase(((TextView) v).getText().toString())
                    || ((TextView) v).getHint() != null && name.equalsIgnoreCase(((TextView) v).getHint().toString()))
                    || v.getContentDescription() != null && name.equalsIgnoreCase(v.getContentDescription().toString()));
            if (view != null) return view;
        }
        throw new IllegalArgumentException("No view '" + name + "' on screen");
    }

    public void click(String name) {
        View view = find(name);
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** Types a text into a field, or moves a bar to a value. */
    public void type(String name, String text) {
        View view = find(name);
        view.requestFocus();
        if (view instanceof ProgressBar) ((ProgressBar) view).setProgress(Integer.parseInt(text));
        else ((TextView) view).setText(text);
        settle();
    }

    public void menu(String id) {
        shadowOf(top()).clickMenuItem(app.getResources().getIdentifier(id, "id", app.getPackageName()));
        settle();
    }

    /** Swipes a row of the list on screen sideways. */
    public void swipe(int row) {
        RecyclerView list = (RecyclerView) find(top().getWindow().getDecorView(), v -> v instanceof RecyclerView);
        View item = list.getLayoutManager().findViewByPosition(row);
        // The swipe is three events with zero timestamps (down, one move, up), not a finger's
        // stream of timed moves.
        float y = item.getTop() + item.getHeight() / 2f - list.getScrollY();
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, list.getWidth() - 5, y, 0));
        settle();
    }

    public void back() {
        Dialog dialog = dialog();
        // Robolectric's activity only finishes on back, so the framework's own steps are taken here.
        if (outside) {
            outside = false;
            if (!stack.isEmpty()) stack.get(stack.size() - 1).resume();
        } else if (dialog != null) dialog.onBackPressed();
        else if (!(top() instanceof FragmentActivity
                && ((FragmentActivity) top()).getSupportFragmentManager().popBackStackImmediate())) top().finish();
        settle();
    }

    /** Answers the permission dialog. */
    public void permission(boolean allow) {
        String[] names = permissionRequest.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // Every permission in the request gets the same answer, unlike Android's dialog, which
        // asks about each permission and records each answer separately.
        for (int i = 0; i < names.length; i++) results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (allow) shadowOf(app).grantPermissions(names);
        shadowOf(top()).receiveResult(permissionRequest, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        permissionRequest = null;
        settle();
    }

    /** Taps the shortcut that the home screen was last given. */
    public void shortcut() {
        launch(shortcut);
        settle();
    }

    /** Taps the playback notification, or its button with the given title. */
    public void notification(String button) throws PendingIntent.CanceledException {
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        PendingIntent intent = notification.contentIntent;
        for (Notification.Action action : notification.actions) {
            if (action.title.toString().equalsIgnoreCase(button)) intent = action.actionIntent;
        }
        intent.send();
        settle();
    }

    /** Lets the given time pass while the app's background work goes on. */
    public void pass(long millis) throws InterruptedException {
        // Time moves in 50 ms steps on both the wall clock and the main looper, so a wait of 120
        // ms runs three steps, 150 ms in all; a device lets exactly the asked time pass.
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
        }
    }

    /** Runs what is due and plays the device's parts until nothing changes. */
    public void settle() {
        // Rounds are capped at 20, so work that keeps causing more work is left for the next step
        // instead of looping forever; Android has no such cap.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = initEngines() | runService() | startActivities() | finishActivities();
            if (!changed) break;
        }
        report();
    }

    private boolean initEngines() {
        TextToSpeech tts = lastEngine();
        if (tts == null || !engines.add(tts)) return false;
        // The init callback is called at once with success or error from the engine flag, unlike
        // Android, where TextToSpeech reports init later, after it has bound to the engine's
        // service.
        shadowOf(tts).getOnInitListener().onInit(engine ? TextToSpeech.SUCCESS : TextToSpeech.ERROR);
        return true;
    }

    private boolean runService() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            intent = delivered(intent);
            if (service == null) service = Robolectric.buildService(TtsService.class, intent).create();
            service.withIntent(intent).startCommand(0, ++startId);
            changed = true;
        }
        // Only stopSelf ends the service here; a stopService call from elsewhere is not acted on,
        // whereas Android destroys a started service that has no bound clients.
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
            changed = true;
        }
        return changed;
    }

    /** The intent as the service is given it: Android parcels it on the way. */
    private Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(app.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    private boolean startActivities() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            changed = true;
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(intent);
            } else if (TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(intent.getAction())) {
                boolean present = voiceData && engine;
                out.println("  speech engine checks its voice data: " + (present ? "present" : "missing"));
                shadowOf(top()).receiveResult(intent, present ? TextToSpeech.Engine.CHECK_VOICE_DATA_PASS
                        : TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA, new Intent());
            } else if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                permissionRequest = intent;
                out.println("  permission dialog asks for " + String.join(", ",
                        intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
            } else {
                // Any other intent counts as an outside app opening, with no check that one
                // handles it; Android throws ActivityNotFoundException when no app matches.
                out.println("  started outside the app: " + describe(intent));
                if (!outside && !stack.isEmpty()) stack.get(stack.size() - 1).pause();
                outside = true;
                outsideIntent = intent;
                Intent target = intent.hasExtra(Intent.EXTRA_INTENT) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
                if (target.getData() != null && "content".equals(target.getData().getScheme())) read(target.getData());
            }
        }
        return changed;
    }

    /** Reads a shared file as the app it is shared with would. */
    private void read(Uri uri) {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            byte[] data = in.readAllBytes();
            out.println("  which reads " + data.length + " bytes of " + app.getContentResolver().getType(uri) + " from " + uri
                    + (data.length > 12 && new String(data, 8, 4).equals("WAVE") ? ", a WAV file" : ""));
        } catch (IOException e) {
            out.println("  which cannot read " + uri + ": " + e);
        }
    }

    private void launch(Intent intent) {
        out.println("  starts " + intent.getComponent().getShortClassName() + " " + describe(intent));
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            // Only singleTask reuses an existing instance and clears the activities above it;
            // singleTop and singleInstance activities are launched as new instances here, unlike
            // Android.
            if (controller.get().getClass().getName().equals(intent.getComponent().getClassName())
                    && launchMode(intent.getComponent()) == ActivityInfo.LAUNCH_SINGLE_TASK) {
                while (stack.size() > i + 1) stack.remove(stack.size() - 1).pause().stop().destroy();
                controller.newIntent(intent);
                return;
            }
        }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private int launchMode(ComponentName component) {
        try {
            return app.getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    private boolean finishActivities() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (!activity.isFinishing()) continue;
            changed = true;
            stack.remove(i);
            controller.pause().stop().destroy();
            Intent result = shadowOf(activity).getResultIntent();
            out.println("  " + activity.getClass().getSimpleName() + " finished"
                    + (result != null ? " with " + describe(result) : ""));
            // The finishing activity's result is only printed and searched for a shortcut; it is
            // not delivered to the onActivityResult of the activity below, as Android does for an
            // activity started for a result.
            if (result != null && result.hasExtra(Intent.EXTRA_SHORTCUT_INTENT)) {
                shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                out.println("  home screen shows shortcut \"" + result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + "\"");
            }
            if (i == stack.size() && i > 0) stack.get(i - 1).resume();
        }
        return changed;
    }

    /** Prints what happened off the screen since the last step: speech, toasts, files written. */
    private void report() {
        List<String> texts = spoken();
        if (lastEngine() != spokenBy) {
            spokenBy = lastEngine();
            spoken = 0;
        }
        for (; spoken < texts.size(); spoken++) out.println("  speaks: " + texts.get(spoken));
        if (lastEngine() != null && !Shadow.extract(lastEngine()).toString().equals(engineState)) {
            engineState = Shadow.extract(lastEngine()).toString();
            out.println("  speech engine: " + engineState);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        reportFiles(Environment.getExternalStorageDirectory());
    }

    private void reportFiles(File dir) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File file : list) {
            if (file.isDirectory()) {
                reportFiles(file);
            } else if (!Long.valueOf(file.length()).equals(files.put(file.getPath(), file.length()))) {
                out.println("  file written: " + file + " (" + file.length() + " bytes)");
            }
        }
    }

    /** Prints the screen: the top activity's views, the dialog over it and the playback notification. */
    public void print() {
        out.println("  screen: " + (outside ? "outside app" : top() == null ? "home" : top().getClass().getSimpleName()
                + (top().getTitle() != null ? " \"" + top().getTitle() + "\"" : "")));
        List<View> windows = windows();
        for (View root : windows) {
            out.println(root == windows.get(windows.size() - 1) ? "  window:" : "  dialog:");
            print(root);
        }
        if (service != null && shadowOf(service.get()).getLastForegroundNotification() != null) {
            Notification n = shadowOf(service.get()).getLastForegroundNotification();
            StringBuilder line = new StringBuilder("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
            if (n.actions != null) for (Notification.Action a : n.actions) line.append(" [").append(a.title).append(", ").append(name(a.getIcon().getResId())).append("]");
            out.println(line);
            out.println("  speech engine: " + (lastEngine().isSpeaking() ? "speaking" : "silent"));
        }
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = name(view.getId());
        String text = null;
        if (view instanceof CompoundButton) {
            text = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((TextView) view).getText();
        } else if (view instanceof TextView) {
            CharSequence content = ((TextView) view).getText();
            text = content.length() > 0 ? "\"" + content + "\"" : ((TextView) view).getHint() != null ? "(" + ((TextView) view).getHint() + ")"
                    : view instanceof EditText ? "\"\"" : null;
            if (view instanceof EditText) text += " (" + Math.round(((TextView) view).getTextSize() / view.getResources()
                    .getDisplayMetrics().scaledDensity) + "sp" + (((TextView) view).getTypeface() == Typeface.SERIF ? ", serif)" : ")");
        } else if (view instanceof ProgressBar && id != null) {
            text = ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax();
        } else if (view.getContentDescription() != null) {
            text = "<" + view.getContentDescription() + ">";
        }
        if (text != null) out.println("    " + (id != null ? id + ": " : "") + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private String name(int id) {
        if (id == View.NO_ID) return null;
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The windows on screen, the topmost first. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = dialog();
        if (dialog != null) roots.add(dialog.getWindow().getDecorView());
        if (top() != null) roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** The first visible view, depth first, that matches. */
    private static View find(View view, Predicate<View> matches) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (matches.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), matches);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder("{");
        if (intent.getAction() != null) text.append(" action=").append(intent.getAction());
        if (intent.getType() != null) text.append(" type=").append(intent.getType());
        if (intent.getData() != null) text.append(" data=").append(intent.getData());
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) text.append(' ').append(key).append('=').append(intent.getExtras().get(key));
        }
        return text.append(" }").toString();
    }
}
