/*
 * Data for one file-list row: display name, type code read by getItemType, and icon resource id.
 */
package com.calronix.book;

/**
 * 文件列表项
 */
public class FileListItem {
	public String name;
	public int type;
	public int image;
}
