/*
 * Keeps a queue of audio conversion tasks in a list, runs them one at a time on a background
 * thread through LibFfmpeg, and mirrors progress in each row and in a status-bar notification.
 * Whenever the list changes it is saved to preferences under one key, and it is read back when the
 * fragment is created. startConvertList claims the worker slot and starts the worker, and a
 * Runnable on mHandler polls native progress every half second. The worker's result message makes
 * mHandler hand finished tasks to MainActivity and schedule the next task. Each row's popup menu
 * offers delete and details.
 */
package com.quasavex.converter.fragment;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBarDeterminate;
import com.quasavex.converter.activity.AdManager;
import com.quasavex.converter.activity.MainActivity;
import com.quasavex.converter.entity.TaskItem;
import com.quasavex.converter.util.Share;
import com.quasavex.converter.widget.DeleteSnackBar;
import com.quasavex.converter.widget.DetailDialog;

import ffmpeg.ffmpeg.LibFfmpeg;

import java.util.ArrayList;

import rate.mobcells.Rate;

import tool.mp3.converter.R;

public class TaskListFragment extends Fragment {
    /**
     * Shared by the UI thread and the worker thread, which scans it for the next waiting task; a
     * task's index here is also its row position in the ListView.
     */
    private ArrayList<TaskItem> mTaskList;

    private TaskAdapter mTaskAdapter;
    private ListView mListView;
    private ImageView mTaskBg;
    /**
     * Set by the worker thread to the task it is running and read by the polling Runnable and by
     * mHandler; mHandler sets it back to null after a completion.
     */
    private TaskItem mCurrentTask;

    private PopupWindow menuPopWindow;

    /**
     * True from the moment startConvertList claims the worker slot until the worker finds nothing
     * waiting, or until mHandler's delayed Runnable clears it 500 ms after a result.
     */
    private boolean isConverting = false;
    /**
     * Row index copied from the tag of the pressed more button; both popup menu items act on the
     * task at this index.
     */
    private int mSelectPosition = 0;

    /**
     * Codes carried in Message.what to mHandler; CONVERT_OK is the return value of
     * LibFfmpeg.demuxID3 that counts as success, and any other value counts as failure.
     */
    public static final int PROGRESS_UPDATE = 100;
    public static final int CONVERT_COMPLETE = 101;
    public static final int CONVERT_ERROR = 102;
    public static final int CONVERT_OK = 0;

    /**
     * Progress and error notifications share this ID, so each post replaces the previous one
     * instead of adding a new entry.
     */
    public static final int NOTIFICATION_ID = 1155667;
    private NotificationManager mNotificationManager = null;
    private RemoteViews remoteViews;

    private DeleteSnackBar mDelSnackBar;

    private static final String TASK_SYMBOL = "task_symbol";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs before onCreateView, so mTaskAdapter already exists when the ListView is
        // given its adapter.
        initData();
        initNotification();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.task_fragment, null);
        mListView = (ListView) rootView.findViewById(R.id.task_listview);
        mListView.setAdapter(mTaskAdapter);
        mTaskBg = (ImageView) rootView.findViewById(R.id.task_bg);

        mTaskBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add dialog opens only from the ad's finish callback, so it appears after the
                // ad step completes.
                AdManager.showAd(getActivity(), new AdManager.AdShowListener() {
                    @Override
                    public void showFinish(int adType) {
                        ((MainActivity) getActivity()).showAddDialog();
                    }
                });
            }
        });

        // The background image works as an empty-state placeholder and is visible only while the
        // queue holds no tasks.
        if (mTaskList.size() <= 0) {
            mTaskBg.setVisibility(View.VISIBLE);
        } else {
            mTaskBg.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stays true through the 500 ms pause after each result, so a caller can see true briefly
     * after a task has finished.
     */
    public boolean isConverting() {
        return isConverting;
    }

    private void initNotification() {
        mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // One RemoteViews is reused by both notification methods; each call overwrites its title,
        // percent text and bar before posting.
        remoteViews = new RemoteViews(getActivity().getPackageName(),
                R.layout.notification_layout);

    }

    /**
     * The list is saved before conversion starts; if a worker is already running, startConvertList
     * returns at once and a waiting task is picked up by the next scan after the current one ends.
     */
    public void addTaskToList(TaskItem task) {
        mTaskBg.setVisibility(View.GONE);
        mTaskList.add(task);
        mTaskAdapter.notifyDataSetChanged();
        Share.saveToPrereference(getActivity(), TASK_SYMBOL, mTaskList);
        startConvertList();
    }

    private void initData() {
        mTaskList = new ArrayList<TaskItem>();
        // The list is filled in place, so it has to be created before this call.
        Share.readFromPrereference(getActivity(), TASK_SYMBOL, mTaskList);
        mTaskAdapter = new TaskAdapter();
        initPopupMenus();

    }

    private void initPopupMenus() {
        View menu_view = getActivity().getLayoutInflater().inflate(R.layout.popup_menu, null);
        // Built once and reused for every row; showPopupMenus only changes the anchor it drops
        // down from.
        menuPopWindow = new PopupWindow(menu_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        String[] menuList = new String[]{getString(R.string.delete_pop), getString(R.string.detail)};
        ListView menuListView = (ListView) menu_view.findViewById(R.id.list_menu);
        menuListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.popup_menu_item,
                menuList));
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
                menuPopWindow.dismiss();
                // Positions follow the menuList array: 0 is delete and 1 is details.
                if (position == 0) {
                    mDelSnackBar = new DeleteSnackBar(getActivity(), getActivity().getResources().getString(
                            R.string.remove_tips), "yes", "no", false, new DeleteSnackBar.OnResultClickListener() {
                        @Override
                        public void onResult(boolean select) {
                            // The index is checked again because the list may have shrunk while
                            // the confirmation bar was showing.
                            if (mSelectPosition >= 0 && mSelectPosition < mTaskList.size()) {
                                if (mTaskList.get(mSelectPosition).getStatus() == TaskItem.TASK_STATUS_CONVERTING) {
                                    // Cancelling makes the worker's demuxID3 call return a non-OK
                                    // value, so mHandler gets CONVERT_ERROR and moves on to the
                                    // next waiting task after 500 ms.
                                    LibFfmpeg.cancelProcess();
                                }
                                mTaskList.remove(mSelectPosition);
                                mTaskAdapter.notifyDataSetChanged();
                                if (mTaskList.size() <= 0) {
                                    mTaskBg.setVisibility(View.VISIBLE);
                                }
                                Share.saveToPrereference(getActivity(), TASK_SYMBOL, mTaskList);
                            }
                        }
                    });
                    mDelSnackBar.show();
                } else {
                    new DetailDialog(getActivity(), mTaskList.get(mSelectPosition)).show();
                }

            }
        });
        menuPopWindow.setBackgroundDrawable(null);
        menuPopWindow.setTouchable(true);
        menuPopWindow.setOutsideTouchable(true);
        menuPopWindow.setFocusable(true);
        menuPopWindow.setContentView(menu_view);

        menuPopWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Any touch that reaches the content view closes the menu; focus is switched off
                // first, and showPopupMenus switches it back on before the next show.
                menuPopWindow.setFocusable(false);
                menuPopWindow.dismiss();
                return true;
            }
        });
        menuListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                menuPopWindow.dismiss();
                // Returning false lets the key event continue to be handled after the menu closes.
                return false;
            }
        });
    }

    private View.OnClickListener moreBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the row position set in getView, so the menu acts on the row whose
            // button was pressed.
            mSelectPosition = (Integer) view.getTag();
            showPopupMenus(view);
        }
    };

    public void showPopupMenus(View anchorView) {
        // Dismissing first lets a menu already open for another row move to this anchor; the
        // negative offset of 30 dp lifts it up over the button.
        menuPopWindow.dismiss();
        menuPopWindow.setFocusable(true);
        menuPopWindow.showAsDropDown(anchorView, 0, -Rate.dp2px(getActivity(), 30.0f));
    }

    /**
     * Posts the shared RemoteViews with the given title and progress; for example, 37 shows "37%"
     * and fills the bar to 37 of 100. On Android O and later a low-importance channel whose ID is
     * the package name is registered before each post, matching the channel ID given to the
     * builder. Tapping the notification opens MainActivity and dismisses it.
     */
    public void sendProgressNotification(String tips, int progress) {
        remoteViews.setTextViewText(R.id.title, tips);
        remoteViews.setTextViewText(R.id.progress, progress + "%");
        remoteViews.setProgressBar(R.id.progressbar, 100, progress, false);
        //启动新的activity
        Intent intent = new Intent(getActivity(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        ///创建通知
        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new NotificationCompat.Builder(getActivity(), getActivity().getPackageName())
                .setContent(remoteViews)
                .setSmallIcon(R.drawable.ic_launcher)
                .setWhen(0)
                .setVibrate(null)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel_id = getActivity().getPackageName();
            String channel_name = getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
            mNotificationManager.createNotificationChannel(channel);
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Shows the error form of the same notification: the title gets an error prefix, the percent
     * text is cleared and the bar is set to zero, replacing any progress notification with the
     * same ID.
     */
    public void sendErrorNotification(String tips) {
        remoteViews.setTextViewText(R.id.title, "Convert error: " + tips);
        remoteViews.setTextViewText(R.id.progress, "");
        remoteViews.setProgressBar(R.id.progressbar, 100, 0, false);
        //启动新的activity
        Intent intent = new Intent(getActivity(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        ///创建通知
        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new NotificationCompat.Builder(getActivity(), getActivity().getPackageName())
                .setContent(remoteViews)
                .setSmallIcon(R.drawable.ic_launcher)
                .setWhen(0)
                .setVibrate(null)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel_id = getActivity().getPackageName();
            String channel_name = getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
            mNotificationManager.createNotificationChannel(channel);
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }

    }

    /**
     * Adapter reading mTaskList directly; getView also attaches each task's update listener and
     * the row's command button handler, so a row's wiring is refreshed on every bind.
     */
    public class TaskAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public TaskAdapter() {
            mInflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mTaskList.size();
        }

        @Override
        public Object getItem(int position) {
            // A position past the end yields null instead of throwing.
            if (mTaskList.size() > position) {
                return mTaskList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row is inflated only when there is no view to recycle; otherwise its
            // ViewHolder comes from the view's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.task_card, null);

                holder = new ViewHolder();
                holder.formateImage = (ImageView) convertView.findViewById(R.id.pic);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.file_name);
                holder.progerssPencent = (TextView) convertView.findViewById(R.id.progerss_pencent);
                holder.progressMsg = (TextView) convertView.findViewById(R.id.progress_msg);
                holder.progerssBar = (ProgressBarDeterminate) convertView.findViewById(R.id.convert_progress_determinate);
                holder.moreBtn = (ImageView) convertView.findViewById(R.id.more_btn);
                holder.cmdBtn = (ImageView) convertView.findViewById(R.id.cmd_btn);

                holder.progerssBar.setMax(100);

                holder.moreBtn.setOnClickListener(moreBtnClickListener);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final TaskItem taskItem = mTaskList.get(position);
            // The same number goes on the task and on the bar's tag. For example, the task at
            // position 2 gets id 102; if this row is later reused for position 5, the tag becomes
            // 105 and the old task's listener, still comparing against 102, stops writing to this
            // row.
            taskItem.setId(position + 100);

            holder.progerssBar.setTag(position + 100);
            holder.moreBtn.setTag(position);
            // The icon is found by name, for example destination format "MP3" looks up drawable
            // "format_mp3".
            holder.formateImage.setImageResource(getResources().getIdentifier("format_" + taskItem.getDestFormat().toLowerCase(), "drawable", getActivity().getPackageName()));
            holder.nameTextView.setText(taskItem.getDestFileName());
            // The converting and completed cases leave the percent text and bar as they were, so
            // they keep whatever the update listener last wrote.
            switch (taskItem.getStatus()) {
                case TaskItem.TASK_STATUS_WAITING:
                    holder.progerssPencent.setText(R.string.waiting);
                    holder.progerssBar.setProgress(0);
                    holder.cmdBtn.setImageResource(R.drawable.stop);
                    break;
                case TaskItem.TASK_STATUS_CONVERTING:
                    holder.cmdBtn.setImageResource(R.drawable.stop);
                    break;
                case TaskItem.TASK_STATUS_SUSPEND:
                    holder.progerssPencent.setText(R.string.suspend);
                    holder.progerssBar.setProgress(0);
                    holder.cmdBtn.setImageResource(R.drawable.start);
                    break;
                case TaskItem.TASK_STATUS_COMPLETED:
                    break;
                case TaskItem.TASK_STATUS_ERROR:
                    holder.progerssPencent.setText(R.string.error);
                    holder.progerssBar.setProgress(0);
                    holder.cmdBtn.setImageResource(R.drawable.start);
                    break;
            }
            // The message line is reset on every bind and is overwritten by the next update.
            holder.progressMsg.setText(R.string.default_msg);
            taskItem.setOnUpdateListener(new TaskItem.OnUpdateListener() {
                @Override
                public void onUpdate(int pencent, String msg) {
                    // An update is drawn only while this row still belongs to the task, and only
                    // if the task is converting or the value is final: 100 for completion or a
                    // negative value for failure.
                    if (taskItem.getId() == (int) holder.progerssBar.getTag() &&
                            (taskItem.getStatus() == TaskItem.TASK_STATUS_CONVERTING || pencent >= 100 || pencent < 0)) {

                        // For -1 the message text takes the place of the percent, for example
                        // "suspend" after the user stops a task.
                        if (pencent == -1) {///当转换失败时，pencent传值-1
                            holder.progerssBar.setProgress(0);
                            holder.progerssPencent.setText(msg);
                        } else {
                            holder.progerssBar.setProgress(pencent);
                            holder.progerssPencent.setText(pencent + "%");
                        }
                        holder.progressMsg.setText(msg);
                    }
                }
            });

            holder.moreBtn.setOnClickListener(moreBtnClickListener);
            holder.cmdBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A completed task ignores the button. A converting task is cancelled and a
                    // waiting task is paused, both becoming suspended. Any other state goes back
                    // to waiting.
                    if (taskItem.getStatus() == TaskItem.TASK_STATUS_COMPLETED) {
                        return;
                    }

                    if (taskItem.getStatus() == TaskItem.TASK_STATUS_CONVERTING) {
                        LibFfmpeg.cancelProcess();
                        // The status is set to suspended so that the worker, on a non-OK return,
                        // keeps it instead of marking the task as failed.
                        taskItem.setStatus(TaskItem.TASK_STATUS_SUSPEND);
                        holder.cmdBtn.setImageResource(R.drawable.start);
                    } else if (taskItem.getStatus() == TaskItem.TASK_STATUS_WAITING) {
                        taskItem.setStatus(TaskItem.TASK_STATUS_SUSPEND);
                        holder.cmdBtn.setImageResource(R.drawable.start);
                    } else {
                        taskItem.setStatus(TaskItem.TASK_STATUS_WAITING);
                        holder.cmdBtn.setImageResource(R.drawable.stop);
                        // If a worker is already running, the task is picked up by the scan that
                        // runs after the current task finishes.
                        if (!isConverting) {
                            startConvertList();
                        }
                    }

                    AdManager.showAd(getActivity(), new AdManager.AdShowListener() {
                        @Override
                        public void showFinish(int adType) {
                        }
                    });

                }
            });
            return convertView;
        }

        private class ViewHolder {
            ImageView formateImage;
            TextView nameTextView;
            TextView progerssPencent;
            TextView progressMsg;
            ProgressBarDeterminate progerssBar;
            ImageView moreBtn;
            ImageView cmdBtn;
        }

    }

    /**
     * Handler() with no arguments binds to the looper of the thread that creates the fragment;
     * worker results and the progress polling both run here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A result that arrives once the screen has gone has no activity to show it in.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case PROGRESS_UPDATE:
                    break;
                case CONVERT_COMPLETE:
                    // The menu and delete bar are closed because completed tasks are about to be
                    // removed, which shifts row positions.
                    menuPopWindow.dismiss();
                    if (mDelSnackBar != null && mDelSnackBar.isShowing()) {
                        mDelSnackBar.dismiss();
                    }
                    // Passing 100 gets past the listener's filter even though the task's status is
                    // already completed.
                    if (mCurrentTask.getOnUpdateListener() != null) {
                        mCurrentTask.getOnUpdateListener().onUpdate(100, getActivity().getResources().getString(R.string.complete));
                    }
                    if(mCurrentTask!=null){
                        sendProgressNotification(mCurrentTask.getDestFileName() + "." + mCurrentTask.getDestFormat(), 100);
                    }
                    mCurrentTask = null;
                    // Every completed task is handed to MainActivity and removed; i-- re-checks
                    // the slot the next element moved into. For example, with [done, done,
                    // waiting], removing index 0 sets i back to 0 so the second done task is
                    // caught.
                    for (int i = 0; i < mTaskList.size(); i++) {
                        if (mTaskList.get(i).getStatus() == TaskItem.TASK_STATUS_COMPLETED) {
                            ((MainActivity) getActivity()).appendFinishTask(mTaskList.get(i));
                            mTaskList.remove(i);
                            i--;
                        }
                    }
                    mTaskAdapter.notifyDataSetChanged();
                    Share.saveToPrereference(getActivity(), TASK_SYMBOL, mTaskList);

                    if (mTaskList.size() > 0) {
                        // isConverting stays true during the 500 ms wait, so no other call can
                        // start a worker before this one restarts the scan.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isConverting = false;
                                startConvertList();
                            }
                        }, 500);///0.5秒后立刻转换下个任务
                    } else {
                        // The queue is empty, so the slot is freed and the placeholder shown.
                        isConverting = false;
                        mTaskBg.setVisibility(View.VISIBLE);
                    }
                    break;
                case CONVERT_ERROR:
                    if (mCurrentTask.getOnUpdateListener() != null) {
                        // The text is "suspend" if the user stopped the task and "error"
                        // otherwise; -1 selects the listener's failure branch.
                        String errorMsg = mCurrentTask.getStatus() == TaskItem.TASK_STATUS_SUSPEND ? getActivity().getResources().getString(R.string.suspend) : getActivity().getResources().getString(R.string.error);
                        mCurrentTask.getOnUpdateListener().onUpdate(-1, errorMsg);
                    }
                    if (mCurrentTask != null) {
                        sendErrorNotification(mCurrentTask.getDestFileName() + "." + mCurrentTask.getDestFormat());
                    }
                    // The failed task is now marked error or suspended, so the next scan skips it
                    // and tries the following waiting task.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isConverting = false;
                            startConvertList();
                        }
                    }, 500);///0.5秒后立刻转换下个任务
                    break;
            }

        }
    };


    /**
     * Starts the next waiting task unless a conversion is already running. isConverting is set
     * before the worker starts, so a second call at once returns. The worker thread picks the first
     * task with status 0, marks it 1 and blocks in LibFfmpeg.demuxID3. Its result reaches mHandler
     * as CONVERT_COMPLETE or CONVERT_ERROR. If no task is waiting, it only clears isConverting.
     */
    private void startConvertList() {
        if (isConverting) {
            return;
        }
        isConverting = true;

        Thread thread = new Thread(new Runnable() {
            public void run() {
                mCurrentTask = null;
                for (int i = 0; i < mTaskList.size(); i++) {
                    if (mTaskList.get(i).getStatus() == TaskItem.TASK_STATUS_WAITING) {
                        mCurrentTask = mTaskList.get(i);
                        break;
                    }
                }

                if (mCurrentTask != null) {
                    mCurrentTask.setStatus(TaskItem.TASK_STATUS_CONVERTING);
                    // Blocks until the native call returns. The output path joins the destination
                    // directory, file name, a dot and the format, and the bitrate gets a "k"
                    // suffix; for example 128 becomes "128k" and "song" in format "mp3" becomes
                    // "song.mp3" under the destination path.
                    int ret = LibFfmpeg.demuxID3(mCurrentTask.getSourceFile(),
                            mCurrentTask.getDestPath() + mCurrentTask.getDestFileName() + "." + mCurrentTask.getDestFormat(),
                            mCurrentTask.getBitrate() + "k",
                            mCurrentTask.getMetaTitle(),
                            mCurrentTask.getMetaAlbum(),
                            mCurrentTask.getMetaAtrist()
                    );
                    Message msg = mHandler.obtainMessage();
                    if (ret == CONVERT_OK) {///转换成功
                        mCurrentTask.setStatus(TaskItem.TASK_STATUS_COMPLETED);
                        msg.what = CONVERT_COMPLETE;
                    } else {///////转换失败
                        // A task the user suspended keeps that status, so its row reads "suspend"
                        // rather than "error".
                        if (mCurrentTask.getStatus() != TaskItem.TASK_STATUS_SUSPEND) {
                            mCurrentTask.setStatus(TaskItem.TASK_STATUS_ERROR);
                        }
                        msg.what = CONVERT_ERROR;
                    }
                    // The message is delivered on mHandler's thread, where all list and view
                    // changes for the result are made.
                    msg.sendToTarget();
                } else {
                    // With nothing waiting, the slot is freed here without sending a message to
                    // mHandler.
                    isConverting = false;
                }

            }
        });
        thread.start();

        // Polling starts 200 ms after the worker starts and repeats every 500 ms only while a task
        // is converting and the fragment is attached; once any condition fails, it is not posted
        // again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isConverting && getActivity() != null && mCurrentTask != null && mCurrentTask.getStatus() == TaskItem.TASK_STATUS_CONVERTING) {
                    // The native progress string is split on commas: "Encoding,42" gives the
                    // message "Encoding" and 42 percent. If the number cannot be parsed the
                    // percent stays 0, and with fewer than two parts nothing is updated on this
                    // tick.
                    String progress = LibFfmpeg.getDemuxProgress();
                    String ret[] = progress.split(",");
                    if (ret.length >= 2) {
                        int pencent = 0;
                        try {
                            pencent = Integer.parseInt(ret[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mCurrentTask != null && mCurrentTask.getOnUpdateListener() != null) {
                            mCurrentTask.getOnUpdateListener().onUpdate(pencent, ret[0]);
                        }
                        if(mCurrentTask != null){
                            sendProgressNotification(mCurrentTask.getDestFileName() + "." + mCurrentTask.getDestFormat(), pencent);
                        }

                    }
                    // The Runnable posts itself again to keep polling while the task converts.
                    mHandler.postDelayed(this, 500);
                }
            }
        }, 200);

    }


}
