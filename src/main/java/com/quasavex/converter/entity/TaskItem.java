/*
 * Holds the settings of one conversion task and turns them into a single text record and back. The
 * record is made by toString. It has nine fields in a fixed order, joined by SPLITER: source file,
 * destination path, name and format, the three metadata strings, bitrate and status.
 * initWithObjectStr reads those fields back by position into the same fields. id and the listener
 * are not part of the record, so parsing resets them.
 */
package com.quasavex.converter.entity;

public class TaskItem {
	
	public static final String SPLITER = "@@@";
	public static final String OBJ_SPLITER = "#@#";
	/**
	 * Status codes kept in status and written as the record's last field. Normal states run 0 to
	 * 3, and ERROR is -1.
	 */
	public static final int TASK_STATUS_WAITING = 0;
	public static final int TASK_STATUS_CONVERTING = 1;
	public static final int TASK_STATUS_SUSPEND = 2;
	public static final int TASK_STATUS_COMPLETED = 3;
	public static final int TASK_STATUS_ERROR = -1;
	
	private int id = 0;
	private String sourceFile = "";
	private String destPath = "";
	private String destFileName = "";
	private String destFormat = "";
	
	private String metaTitle = "";
	private String metaAtrist = "";
	private String metaAlbum = "";
	
	/**
	 * Default bitrate, also used when the saved bitrate or status cannot be parsed.
	 */
	private int bitrate = 96;
	private int status = TASK_STATUS_WAITING;
	
	private OnUpdateListener onUpdateListener = null;
	
	
	public interface OnUpdateListener{
		public void onUpdate(int percent,String message);
	}
	
	public boolean initWithObjectStr(String taskObjStr){
		if(!taskObjStr.trim().equals("")){			
			id = 0;
			onUpdateListener = null;						
			String[] values = taskObjStr.split(SPLITER);
			if(values.length < 9){
				return false;
			}
			int idx = 0;
			sourceFile = values[idx++];
			destPath = values[idx++];
			destFileName = values[idx++];
			destFormat = values[idx++];
			metaTitle = values[idx++];
			metaAtrist = values[idx++];
			metaAlbum = values[idx++];
			try{
				bitrate = Integer.parseInt(values[idx++]);
				status = Integer.parseInt(values[idx++]);
				// A task saved as waiting comes back as suspended. Any other saved status is kept
				// as it was.
				if(status == TASK_STATUS_WAITING){
					status = TASK_STATUS_SUSPEND;
				}
			}catch(Exception e){
				e.printStackTrace();
				bitrate = 96;
				status = TASK_STATUS_SUSPEND;
			}
			return true;
		}		
		return false;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSourceFile() {
		return sourceFile;
	}
	public void setSourceFile(String sourceFile) {
		this.sourceFile = sourceFile;
	}
	public String getDestPath() {
		return destPath;
	}
	public void setDestPath(String destPath) {
		this.destPath = destPath;
	}
	public String getDestFileName() {
		return destFileName;
	}
	public void setDestFileName(String destFileName) {
		this.destFileName = destFileName;
	}
	public String getDestFormat() {
		return destFormat;
	}
	public void setDestFormat(String destFormat) {
		this.destFormat = destFormat;
	}
	public String getMetaTitle() {
		return metaTitle;
	}
	public void setMetaTitle(String metaTitle) {
		this.metaTitle = metaTitle;
	}
	public String getMetaAtrist() {
		return metaAtrist;
	}
	public void setMetaAtrist(String metaAtrist) {
		this.metaAtrist = metaAtrist;
	}
	public String getMetaAlbum() {
		return metaAlbum;
	}
	public void setMetaAlbum(String metaAlbum) {
		this.metaAlbum = metaAlbum;
	}
	public int getBitrate() {
		return bitrate;
	}
	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}	
	
	public OnUpdateListener getOnUpdateListener() {
		return onUpdateListener;
	}

	public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
		this.onUpdateListener = onUpdateListener;
	}

	/**
	 * Same order as initWithObjectStr reads. A field must not contain SPLITER, or the fields after
	 * it would shift when the record is read back.
	 */
	@Override
	public String toString(){
		return sourceFile + SPLITER +
				destPath + SPLITER +
				destFileName + SPLITER +
				destFormat + SPLITER +
				metaTitle + SPLITER + 
				metaAtrist + SPLITER +
				metaAlbum + SPLITER +
				bitrate + SPLITER + 
				status;
	}

}
