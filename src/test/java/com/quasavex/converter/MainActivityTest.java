/*
 * Robolectric tests of the converter's main screen. They cover the task and finished lists in the
 * pager's two fragments; the add, edit, settings and folder dialogs; the conversion queue; and the
 * ad SDK hooks. Each test mounts external storage and starts the stub ad server before anything
 * else. Tests that need saved tasks write them to the default preferences before open(), which is
 * where the activity reads them back. Rows are built fresh from the adapters, and since
 * conversions run on a worker, results are awaited with Host.idleUntil or short sleeps.
 */
package com.quasavex.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivio.AppGridView;
import com.drarivio.DrariVio;
import com.quasavex.converter.activity.AdManager;
import com.quasavex.converter.activity.MainActivity;
import com.quasavex.converter.entity.TaskItem;
import com.quasavex.converter.fragment.TaskListFragment;
import com.quasavex.converter.util.Share;
import com.quasavex.converter.widget.AddTaskDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import ffmpeg.ffmpeg.LibFfmpeg;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import tool.mp3.converter.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * open() and recreate() replace both fields, so helpers always read the current activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Mounted storage gives Share a default output folder. The no-storage test sets unmounted
        // again before calling open().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host.startAdServer();
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Index 0 is the task list and index 1 the finished list, in the order the fragment manager
     * holds them.
     */
    private Fragment fragment(int index) {
        return activity.getSupportFragmentManager().getFragments().get(index);
    }

    private ListView list(int index) {
        return (ListView) fragment(index).getView().findViewById(R.id.task_listview);
    }

    private View row(int fragment, int position) {
        // A null convertView makes the adapter build a new row from its current item, independent
        // of what is drawn on screen.
        ListView list = list(fragment);
        return list.getAdapter().getView(position, null, list);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private boolean shows(String text) {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text, ignoring case.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static TaskItem task(String source, String name, String title) {
        TaskItem task = new TaskItem();
        task.setSourceFile(source);
        // The output folder is Share.sCurrentDefaultPath as it stands when task() runs.
        task.setDestPath(Share.sCurrentDefaultPath);
        task.setDestFileName(name);
        task.setDestFormat("mp3");
        task.setMetaTitle(title);
        // 128 is shown as "128kb/s" in a finished row.
        task.setBitrate(128);
        return task;
    }

    private Dialog dialogAfterClick(int id) throws Exception {
        // Remembering the previous dialog lets the wait spot a dialog that appears only after
        // posted work runs. If none appears within 3 s, the old dialog is returned.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(id).performClick();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != before, 3000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void mainScreenBringsBackTheQueueSuspendedAndTheFinishedList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TaskItem waiting = task("/music/a.wav", "a", "");
        TaskItem done = task("/music/b.wav", "b", "");
        done.setStatus(TaskItem.TASK_STATUS_COMPLETED);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("task_symbol", waiting.toString())
                .putString("finish_obj", done.toString()).commit();
        open();
        assertTrue(shows("Task") && shows("Finished"));
        assertNotNull(activity.findViewById(R.id.add));
        assertNotNull(activity.findViewById(R.id.setting_btn));
        assertNotNull(activity.findViewById(R.id.img_gift));
        assertEquals(1, list(0).getCount());
        assertEquals("Paused", text(row(0, 0), R.id.progerss_pencent));
        assertEquals(1, list(1).getCount());
        assertEquals("b", text(row(1, 0), R.id.file_name));
        assertEquals(View.GONE, fragment(0).getView().findViewById(R.id.task_bg).getVisibility());
    }

    /** Opens the add dialog and picks file through the system picker, as the user would. */
    private AddTaskDialog pick(Uri uri) throws Exception {
        return pick((AddTaskDialog) dialogAfterClick(R.id.add), uri);
    }

    private AddTaskDialog pick(AddTaskDialog dialog, Uri uri) {
        dialog.findViewById(R.id.file_browser).performClick();
        // The add dialog starts the picker for a result with request code 301. receiveResult
        // delivers uri as if the user had chosen it.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(301, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return dialog;
    }

    /** In the folder browser just opened, goes into the folder name and accepts it. */
    @SuppressWarnings("unchecked")
    private static Dialog chooseFolder(String name) {
        Dialog folders = ShadowDialog.getLatestDialog();
        ListView list = (ListView) folders.findViewById(R.id.folder_list);
        // getPosition finds name among the listed folders, after the ".." entry. The tap opens
        // that folder, and accept hands on its path.
        int position = ((ArrayAdapter<String>) list.getAdapter()).getPosition(name);
        list.performItemClick(null, position, position);
        folders.findViewById(R.id.button_accept).performClick();
        return folders;
    }

    private static File wav(String name) throws Exception {
        // A one-second tone under in/ on external storage. The in folder is also what chooseFolder
        // later selects.
        return Host.writeWav(new File(Environment.getExternalStorageDirectory(), "in/" + name), 1);
    }

    @Test
    public void addedFileIsPickedDescribedQueuedAndConverted() throws Exception {
        open();
        // recreate() builds a new activity instance, so the field is read again below.
        controller.recreate(); // a rotation: the pager brings back its fragments
        activity = controller.get();
        AddTaskDialog empty = (AddTaskDialog) dialogAfterClick(R.id.add);
        empty.findViewById(R.id.button_accept).performClick();
        // Accepting with no source file picked shows the source error tip.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.source_error_tip).getVisibility());
        empty.findViewById(R.id.button_cancel).performClick();
        // A content URI that no provider resolves yields no file path: the error tip shows and the
        // output path keeps its placeholder text.
        AddTaskDialog noPath = pick(Uri.parse("content://no.such.provider/audio/1"));
        assertEquals(View.VISIBLE, noPath.findViewById(R.id.source_error_tip).getVisibility());
        assertEquals("Output path", text(noPath.findViewById(R.id.contentDialog), R.id.dest_file_path));
        noPath.findViewById(R.id.button_cancel).performClick();
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        // Registers a documents provider for the downloads authority, so the next URI is a
        // document URI. It has no file behind it, so the error tip still shows.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        AddTaskDialog download = pick(DocumentsContract.buildDocumentUri(downloads.providerInfo.authority, "msf:12"));
        assertEquals(View.VISIBLE, download.findViewById(R.id.source_error_tip).getVisibility());
        download.findViewById(R.id.button_cancel).performClick();

        File wav = wav("tone.wav");
        AddTaskDialog dialog = (AddTaskDialog) dialogAfterClick(R.id.add);
        ((Spinner) dialog.findViewById(R.id.file_format)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.bitrate)).setSelection(4);
        // Idles so the spinners' selections take effect before the file is picked.
        Host.idleUntil(() -> false, 100);
        pick(dialog, Uri.fromFile(wav));
        assertEquals(wav.getPath(), text(dialog.findViewById(R.id.contentDialog), R.id.source_file_path));
        // The one-second file is described with a duration line of 00:00:01.00.
        assertTrue(text(dialog.findViewById(R.id.contentDialog), R.id.source_file_message)
                .startsWith("Duration: 00:00:01.00\n"));
        assertEquals(View.GONE, dialog.findViewById(R.id.source_error_tip).getVisibility());

        dialog.findViewById(R.id.button_accept).performClick();
        // The task first shows in either list, depending on how fast the worker starts.
        assertTrue(Host.idleUntil(() -> list(0).getCount() == 1 || list(1).getCount() == 1, 3000));
        // Gives the conversion up to 20 s to move the task into the finished list.
        assertTrue(Host.idleUntil(() -> list(1).getCount() == 1, 20000));
        assertEquals(0, list(0).getCount());
        // Format position 1 gives a .wma output and bitrate position 4 gives 192kb/s, both under
        // the default folder.
        assertEquals(Environment.getExternalStorageDirectory() + "/video_audio/audio/tone.wma",
                text(row(1, 0), R.id.file_path));
        assertEquals("192kb/s", text(row(1, 0), R.id.bitrate));
        assertTrue(new File(Share.sCurrentDefaultPath + "tone.wma").length() > 0);
        // The add dialog closes once its hide animation ends; idleUntil moves the animation on by
        // drawing each step.
        assertTrue(Host.idleUntil(() -> !dialog.isShowing(), 2000));
    }

    @Test
    public void editDialogRefusesBadFieldsAndTakesAFolder() throws Exception {
        open();
        AddTaskDialog add = pick(Uri.fromFile(wav("tone.wav")));
        add.findViewById(R.id.change).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.txt_name)).setText("bad/name");
        ((TextView) edit.findViewById(R.id.music_title)).setText("a" + TaskItem.SPLITER + "b");
        edit.findViewById(R.id.button_accept).performClick();
        // The first two tips show, the third stays hidden, and a toast asks for corrections.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.invalid_tip0).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.invalid_tip1).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.invalid_tip2).getVisibility());
        assertEquals("Please correct the marked fields", ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.change_default).performClick();
        // change_default opens the folder browser. Going into in and accepting puts that path,
        // ending in "/", into the edit dialog.
        Dialog folders = chooseFolder("in");
        String folder = Environment.getExternalStorageDirectory() + "/in/";
        assertEquals(folder, text(edit.findViewById(R.id.contentDialog), R.id.dest_file_path));

        ((TextView) edit.findViewById(R.id.txt_name)).setText("song");
        ((TextView) edit.findViewById(R.id.music_title)).setText(" Title ");
        edit.findViewById(R.id.button_accept).performClick();
        // With valid fields, accept closes the edit dialog. The add dialog then shows folder, name
        // and the task's mp3 format joined as one path.
        assertEquals(folder + "song.mp3", text(add.findViewById(R.id.contentDialog), R.id.dest_file_path));
        // Both dialogs close only after their hide animations end.
        assertTrue(Host.idleUntil(() -> !edit.isShowing() && !folders.isShowing(), 2000));
    }

    /**
     * Adds task and waits until the worker has taken it, so that a task added next waits its turn.
     * The main looper stands still meanwhile: the conversion is still running for the fragment.
     */
    private static void startAndWaitUntilTaken(TaskListFragment tasks, TaskItem task) throws Exception {
        tasks.addTaskToList(task);
        // Polls for up to 3 s, 300 rounds of 10 ms, while the worker's status change is awaited
        // without idling.
        for (int i = 0; i < 300 && task.getStatus() == TaskItem.TASK_STATUS_WAITING; i++) {
            Thread.sleep(10);
        }
        assertTrue(tasks.isConverting());
    }

    /** The title that the progress notification shows, "" before there is one. */
    private String notificationTitle() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // contentView is a RemoteViews. Applying it inflates a real view, which the title is read
        // from.
        Notification notification = shadowOf(manager).getNotification(TaskListFragment.NOTIFICATION_ID);
        return notification == null ? ""
                : text(notification.contentView.apply(activity, new FrameLayout(activity)), R.id.title);
    }

    @Test
    public void queueConvertsInTurnReportsAFailureAndMovesTheFinished() throws Exception {
        open();
        TaskListFragment tasks = (TaskListFragment) fragment(0);
        File wav = wav("tone.wav");
        startAndWaitUntilTaken(tasks, task(wav.getPath(), "song", "My Title"));
        // Its source does not exist, so its conversion fails after the first task finishes.
        tasks.addTaskToList(task(wav.getParent() + "/missing.wav", "missing", ""));
        assertTrue(Host.idleUntil(() -> notificationTitle().startsWith("Convert error"), 20000));
        // The failure title names the output file, missing.mp3.
        assertEquals("Convert error: missing.mp3", notificationTitle());
        assertEquals(1, list(1).getCount());
        assertEquals(1, list(0).getCount());
        // The failed task stays in the task list with the status "Error", while the first task has
        // moved to finished.
        assertEquals("Error", text(row(0, 0), R.id.progerss_pencent));
        byte[] mp3 = Files.readAllBytes(new File(Share.sCurrentDefaultPath + "song.mp3").toPath());
        // ISO-8859-1 maps each byte to one char, so the ID3 header and the title can be searched
        // as text.
        String content = new String(mp3, StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("ID3") && content.contains("My Title"));
    }

    @Test
    public void rowButtonPausesAndResumesAndCancelsARunningConversion() throws Exception {
        open();
        TaskListFragment tasks = (TaskListFragment) fragment(0);
        // At 8000 samples a second, a 2400-second tone keeps the conversion running while the
        // steps below act on the queue.
        File longWav = Host.writeWav(new File(Environment.getExternalStorageDirectory(), "in/long.wav"), 2400);
        startAndWaitUntilTaken(tasks, task(longWav.getPath(), "long", ""));
        tasks.addTaskToList(task(wav("tone.wav").getPath(), "tone", ""));
        // Row 1 is the waiting tone task; pausing it keeps it from starting next.
        row(0, 1).findViewById(R.id.cmd_btn).performClick();
        assertEquals("Paused", text(row(0, 1), R.id.progerss_pencent));

        activity.onBackPressed();
        // Back shows the rate dialog. Its negative button leaves the activity open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idleUntil(() -> false, 100);
        assertFalse(activity.isFinishing());

        // Pauses the running long conversion. With the other task paused too, nothing converts and
        // nothing reaches the finished list.
        row(0, 0).findViewById(R.id.cmd_btn).performClick();
        assertTrue(Host.idleUntil(() -> !tasks.isConverting(), 5000));
        // The worker started next finds no waiting task: it holds isConverting for a moment only.
        Thread.sleep(200);
        assertFalse(tasks.isConverting());
        assertEquals("Paused", text(row(0, 0), R.id.progerss_pencent));
        assertEquals(0, list(1).getCount());

        // Resuming the tone task lets it convert and finish within 20 s.
        row(0, 1).findViewById(R.id.cmd_btn).performClick();
        assertTrue(Host.idleUntil(() -> list(1).getCount() == 1, 20000));
        assertEquals("tone", text(row(1, 0), R.id.file_name));

        // After the activity is destroyed and opened again, the paused long task and the finished
        // tone come back from the saved lists.
        controller.pause().stop().destroy();
        open();
        assertEquals("long", text(row(0, 0), R.id.file_name));
        assertEquals("tone", text(row(1, 0), R.id.file_name));

        // The screen goes while a conversion runs: its progress and result find no activity.
        TaskItem running = (TaskItem) list(0).getAdapter().getItem(0);
        row(0, 0).findViewById(R.id.cmd_btn).performClick();
        // Resuming the long task starts its conversion again.
        assertTrue(Host.idleUntil(() -> running.getStatus() == TaskItem.TASK_STATUS_CONVERTING, 3000));
        controller.pause().stop().destroy();
        Host.idleUntil(() -> false, 700);
        // Ends the running conversion after the activity is gone. The task must still turn to
        // ERROR without an activity to report to.
        LibFfmpeg.cancelProcess();
        assertTrue(Host.idleUntil(() -> running.getStatus() == TaskItem.TASK_STATUS_ERROR, 5000));
        // Lets the callbacks posted by the cancelled conversion run before the test ends.
        Host.idleUntil(() -> false, 700);
    }

    @Test
    public void rowMenuShowsDetailsAndDeletesAfterConfirming() throws Exception {
        TaskItem saved = task("/music/a.wav", "a", "Song");
        // Saving the task under task_symbol is what makes open() restore it into the task list.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("task_symbol", saved.toString()).commit();
        open();
        row(0, 0).findViewById(R.id.more_btn).performClick();
        // more_btn opens a popup menu, read from the latest popup window.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list_menu);
        // Menu item 1 shows details. The artist reads "unknown" because task() sets none.
        menu.performItemClick(null, 1, 1);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Song", text(detail.findViewById(R.id.contentDialog), R.id.title));
        assertEquals("unknown", text(detail.findViewById(R.id.contentDialog), R.id.artist));

        row(0, 0).findViewById(R.id.more_btn).performClick();
        // Menu item 0 opens a delete confirmation. An unfinished task has no delete-file checkbox.
        menu.performItemClick(null, 0, 0);
        Dialog bar = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, bar.findViewById(R.id.delete_select).getVisibility());
        bar.findViewById(R.id.yes_btn).performClick();
        assertEquals(0, list(0).getCount());
        // Saving an empty list stores "", as Share.saveToPrereference does with no tasks.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("task_symbol", null));
        // With the list empty, the task list's background view shows again.
        assertEquals(View.VISIBLE, fragment(0).getView().findViewById(R.id.task_bg).getVisibility());
    }

    @Test
    public void finishedRowPlaysThroughTheFileProviderAndDeletesWithItsFile() throws Exception {
        File mp3 = new File(Environment.getExternalStorageDirectory(), "out/done.mp3");
        mp3.getParentFile().mkdirs();
        Files.write(mp3.toPath(), new byte[2048]);
        TaskItem done = task("/music/a.wav", "done", "");
        done.setDestPath(mp3.getParent() + "/");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("finish_obj", done.toString()).commit();
        open();
        View row = row(1, 0);
        // 2048 bytes gives "2.00KB", since 2048 / 1024 = 2.00 formatted with two decimals.
        assertEquals("2.00KB", text(row, R.id.size));
        assertEquals("128kb/s", text(row, R.id.bitrate));

        row.findViewById(R.id.play_btn).performClick();
        // Play is started through posted work, so the test waits for the intent without consuming
        // it.
        assertTrue(Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 3000));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The file is shared through the app's FileProvider authority, with type audio/mpeg.
        assertEquals("tool.mp3.converter.fileProvider", play.getData().getAuthority());
        assertEquals("audio/mpeg", play.getType());

        row.findViewById(R.id.btn_delete).performClick();
        Dialog bar = ShadowDialog.getLatestDialog();
        // A task finishes while the bar waits. The delete must still remove the row it was asked
        // for, not whichever row now sits in that position.
        activity.appendFinishTask(task("/music/b.wav", "new", "")); // finished while the bar waits
        ((CompoundButton) bar.findViewById(R.id.check_box)).setChecked(true);
        // With the checkbox checked, the output file is deleted along with the row.
        bar.findViewById(R.id.yes_btn).performClick();
        assertEquals(1, list(1).getCount());
        assertEquals("new", text(row(1, 0), R.id.file_name));
        assertFalse(mp3.exists());
    }

    @Test
    public void settingsKeepTheChoiceAndTheFolderAcrossARestart() throws Exception {
        // Creates in/, so the folder browser can list it.
        wav("tone.wav");
        open();
        Dialog settings = dialogAfterClick(R.id.setting_btn);
        settings.findViewById(R.id.radio_same).performClick();
        // Choosing "same as source" saves 1 under output_folder_status at once.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("output_folder_status", 0));
        settings.findViewById(R.id.radio_default).performClick();
        settings.findViewById(R.id.change_default).performClick();
        chooseFolder("in");
        settings.findViewById(R.id.button_accept).performClick();

        controller.pause().stop().destroy();
        // Cleared by hand, so the restart must read the folder back from preferences.
        Share.sCurrentDefaultPath = "";
        open();
        String folder = Environment.getExternalStorageDirectory() + "/in/";
        assertEquals(folder, Share.sCurrentDefaultPath);
        Dialog again = dialogAfterClick(R.id.setting_btn);
        assertEquals(folder, text(again.findViewById(R.id.contentDialog), R.id.dest_file_path));
        // Going back to the default folder saved 0.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("output_folder_status", 1));
    }

    @Test
    public void withoutStorageOnlyBesideTheSourceIsOffered() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        open();
        // With unmounted storage there is no default folder, so the flag is set.
        assertTrue(Share.OUTPUT_FOURCE_SAME_AS_VIDEO);
        Dialog settings = dialogAfterClick(R.id.setting_btn);
        settings.findViewById(R.id.radio_default).performClick();
        // Picking the default folder is refused with a toast, and sOutputPathStats stays 1, beside
        // the source.
        assertEquals("No storage is mounted: output goes beside the source", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Share.sOutputPathStats);
    }

    @Test
    public void backShowsTheRateDialogWhoseButtonFinishes() throws Exception {
        open();
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rate dialog's positive button finishes the activity.
        assertTrue(Host.idleUntil(() -> activity.isFinishing(), 2000));
    }

    @Test
    public void giftBadgeCountsUnopenedAppsAndTheWallOpensThem() throws Exception {
        open();
        TextView badge = (TextView) activity.findViewById(R.id.gift_count);
        // The badge shows 3, the number of apps the user has not opened.
        assertTrue(Host.idleUntil(() -> "3".equals(badge.getText().toString()), 5000));
        assertEquals(View.VISIBLE, badge.getVisibility());
        activity.findViewById(R.id.img_gift).performClick();
        assertNotNull(AppGridView.appGridView);
        AppGridView.appGridView.performItemClick(null, 0, 0);
        // Opening the first app from the wall starts its store page and lowers the badge to 2.
        assertEquals("market://details?id=com.example.notes",
                shadowOf(activity).getNextStartedActivity().getData().toString());
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void pauseStopsTheSdkAndAnalyticsAndResumeRestartsThem() throws Exception {
        open();
        controller.pause();
        // Pausing clears the SDK's context, and resuming sets it back to this activity.
        assertNull(DrariVio.context);
        controller.resume();
        assertEquals(activity, DrariVio.context);
    }

    @Test
    public void interstitialShowsOncePerIntervalAndEachCallerHearsOneOutcome() throws Exception {
        open();
        List<Integer> heard = new ArrayList<Integer>();
        // The first call may only start loading the ad.
        int tries = 0;
        // At most two tries. Each try must bring exactly one outcome within 3 s, and the loop
        // stops once one reports CODE_AD_CLOSED.
        for (; tries < 2 && !heard.contains(AdManager.CODE_AD_CLOSED); tries++) {
            int before = heard.size();
            AdManager.showAd(activity, heard::add);
            assertTrue(Host.idleUntil(() -> heard.size() == before + 1, 3000));
        }
        assertEquals(AdManager.CODE_AD_CLOSED, (int) heard.get(heard.size() - 1));
        AdManager.showAd(activity, heard::add);
        // A call within the interval is refused at once with CODE_AD_NOT_SHOWED.
        assertEquals(AdManager.CODE_AD_NOT_SHOWED, (int) heard.get(heard.size() - 1));
        Host.idleUntil(() -> false, 300);
        // After 300 ms more, heard holds one outcome per try plus the refusal, so no caller heard
        // two.
        assertEquals(tries + 1, heard.size());
    }
}
