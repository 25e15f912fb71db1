/*
 * Holds a value image and a delete image for one grid cell.
 */
package com.android.zouni.holder;

import android.widget.ImageView;

//用于图片或者其余
public class PublishGirdHolder {
	public ImageView mValueImg;
	public ImageView mDeleteImg;		//删除

}
