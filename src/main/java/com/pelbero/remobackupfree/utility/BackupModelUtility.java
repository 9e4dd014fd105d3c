package com.pelbero.remobackupfree.utility;

/**
 * One backup file in a list: its name without extension, absolute path, readable time and
 * whether its row is ticked.
 */
public class BackupModelUtility {

	private String name;
	private String path;
	private String time;
	/**
	 * The only field that changes after construction, following the row's tick.
	 */
	private boolean checked;

	public BackupModelUtility(String name, String path, String time, boolean checked) {
		this.name = name;
		this.path = path;
		this.time = time;
		this.checked = checked;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getTime() {
		return time;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
