/*
 * Lists finished conversion tasks and keeps that list stored through Share under FINISH_SYMBOL.
 * onCreate loads the list and builds the adapter before onCreateView attaches it and shows the
 * empty-state image when the list is empty. Each row shows the output's format icon, name,
 * bitrate, full path and size. Its play button shows an ad through AdManager, then opens the file
 * in another app. Its delete button asks through a DeleteSnackBar, then removes the entry and can
 * delete the file. addTaskToList puts new tasks at the front. Every change writes the whole list
 * back to storage.
 */
package com.quasavex.converter.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.quasavex.converter.activity.AdManager;
import com.quasavex.converter.entity.TaskItem;
import com.quasavex.converter.util.Share;
import com.quasavex.converter.widget.DeleteSnackBar;

import java.io.File;
import java.util.ArrayList;

import tool.mp3.converter.R;

public class FinishListFragment extends Fragment{

	/**
	 * Storage key for the finished list.
	 */
	private static final String FINISH_SYMBOL = "finish_obj";
	private ArrayList<TaskItem> mTaskList;
	private TaskAdapter mTaskAdapter;
	private ListView mListView;
	private ImageView mFinishBg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter must exist before onCreateView hands it to the ListView.
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.finished_fragment, null);
		
		mListView = (ListView) v.findViewById(R.id.task_listview);
		mListView.setAdapter(mTaskAdapter);
		
		mFinishBg = (ImageView) v.findViewById(R.id.finish_bg);
		if(mTaskList.size() <=0)
			mFinishBg.setVisibility(View.VISIBLE);
		else
			mFinishBg.setVisibility(View.GONE);
		
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	private void initData() {
		mTaskList = new ArrayList<TaskItem>();
		// The list is created empty and passed to Share with the key. The adapter shows whatever
		// the list holds afterwards.
		Share.readFromPrereference(getActivity() , FINISH_SYMBOL, mTaskList);
		
		mTaskAdapter = new TaskAdapter();		
	}

	public class TaskAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public TaskAdapter() {
			// The inflater comes from the activity, so the adapter has to be built while the
			// fragment is attached.
			mInflater = getActivity().getLayoutInflater();
		}

		@Override
		public int getCount() {

			return mTaskList.size();
		}

		@Override
		public Object getItem(int position) {
			// An index past the end gives null instead of throwing.
			if (mTaskList.size() > position)
				return mTaskList.get(position);
			
			return null;
		}

		@Override
		public long getItemId(int position) {			
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Listeners are attached once, when a row is inflated. Each bind then refreshes the
			// tags they read: the file path on the play button and the list position on the delete
			// button.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.finish_card, null);
				holder = new ViewHolder();
				holder.formateImage = (ImageView) convertView
						.findViewById(R.id.pic);
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.file_name);
				holder.bitrateTextView = (TextView) convertView
						.findViewById(R.id.bitrate);
				holder.sizeTextView = (TextView) convertView
						.findViewById(R.id.size);
				holder.pathTextView = (TextView) convertView
						.findViewById(R.id.file_path);
				holder.delBtn = (ButtonFlat) convertView.findViewById(R.id.btn_delete);
				holder.playBtn = (ImageView) convertView.findViewById(R.id.play_btn);
				holder.playBtn.setOnClickListener(playClickListener);
				holder.delBtn.setOnClickListener(delClickListener);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			TaskItem task = mTaskList.get(position);		
			// Looks up a drawable named from the lower-cased format, so "MP3" looks for
			// format_mp3.
			int resId = getResources().getIdentifier("format_" + task.getDestFormat().toLowerCase(), "drawable", getActivity().getPackageName());
			holder.formateImage.setImageResource(resId);
			holder.nameTextView.setText(task.getDestFileName());
			holder.bitrateTextView.setText(task.getBitrate() + "kb/s");
			// Parts are joined as they are, so destPath must end with a separator. For example,
			// "/sdcard/out/" + "song" + "." + "mp3" gives "/sdcard/out/song.mp3".
			String path = task.getDestPath() + task.getDestFileName() + "." + task.getDestFormat();
			holder.pathTextView.setText(path);
			holder.playBtn.setTag(path);
			holder.delBtn.setTag(position);
			File f = new File(path);
			// The size is written only when the file exists and is readable, else cleared.
			if(f.exists() && f.canRead()){
				holder.sizeTextView.setText(Share.getFormatedFileSize(f.length()));
				
			} else {
				holder.sizeTextView.setText("");
			}
			return convertView;

		}
		
		private class ViewHolder{
			public ImageView formateImage;
			public TextView nameTextView;
			public TextView bitrateTextView;
			public TextView sizeTextView;
			public TextView pathTextView;
			public ButtonFlat delBtn;
			public ImageView playBtn;
		}

	}
	
	private View.OnClickListener playClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			final String path = (String) v.getTag();

			// The file opens only after the ad listener reports that it has finished. The code
			// passed back is not checked.
			AdManager.showAd(getActivity(), new AdManager.AdShowListener() {
				@Override
				public void showFinish(int code) {
					if(path != null && !path.equals("")){
						Intent playIntent = new Intent(Intent.ACTION_VIEW);
						playIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						Uri pathUri;
						// From Android N, file URIs cannot be handed to other apps. A FileProvider
						// content URI is used instead, and its authority must match the provider
						// declared for the app.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
							pathUri = FileProvider.getUriForFile (getContext(), "tool.mp3.converter.fileProvider", new File(path));
						else
							pathUri = Uri.fromFile(new File(path));

						// Lets the receiving app read the content URI.
						playIntent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
						playIntent.setDataAndType (pathUri,
								getActivity().getContentResolver ().getType(pathUri));

						getActivity().startActivity(playIntent);
					}
				}
			});
		}
		
	};
	
	private View.OnClickListener delClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			final int pos = (Integer) v.getTag();
			// Ignores a position that is no longer inside the list.
			if(pos < 0 || pos >= mTaskList.size())
				return;
			// The entry is held, not its position: tasks that finish meanwhile go in at the front.
			final TaskItem task = mTaskList.get(pos);
			
			// Whenever onResult runs, the entry leaves the list. isDeleteFile decides only whether
			// the output file on disk is deleted as well.
			DeleteSnackBar snackBar = new DeleteSnackBar(getActivity(), getActivity().getResources().getString(R.string.remove_tips), "yes", "no", true, new DeleteSnackBar.OnResultClickListener() {
                @Override
                public void onResult(boolean isDeleteFile) {
                    // Removes by object rather than index, so the right entry goes even if the
                    // list has shifted.
                    mTaskList.remove(task);
                    mTaskAdapter.notifyDataSetChanged();
                    if(mTaskList.size()<=0)
                        mFinishBg.setVisibility(View.VISIBLE);

                    if(isDeleteFile){
                        String destFile = task.getDestPath() + task.getDestFileName() + "." + task.getDestFormat();
                        File file = new File(destFile);
                        if(file.exists()){
                            try {
                                file.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Saves after the removal so stored data matches what is shown.
                    Share.saveToPrereference(getActivity(), FINISH_SYMBOL, mTaskList);
                }
            });
            snackBar.show();
        }
	};
	
	
	/**
	 * Needs onCreateView to have run, because mFinishBg is used. Putting the task at index 0 shows
	 * the newest first, and the full list is saved right away.
	 */
	public void addTaskToList(TaskItem task){
		if(mFinishBg.getVisibility() == View.VISIBLE)
			mFinishBg.setVisibility(View.GONE);
		
		mTaskList.add(0,task);
		mTaskAdapter.notifyDataSetChanged();
		Share.saveToPrereference(getActivity(), FINISH_SYMBOL, mTaskList);		
	}


}
