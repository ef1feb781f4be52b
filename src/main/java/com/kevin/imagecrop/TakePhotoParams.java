/*
 * Pairs a captured photo's Uri with its file path; both are set when the object is built.
 */
package com.kevin.imagecrop;

import android.net.Uri;

public class TakePhotoParams {
	public Uri uri; // 拍照后得到的照片的Uri
	public String imageAddr;// 拍照后得到的照片的path
	public TakePhotoParams(Uri uri, String imageAddr) {
		super();
		this.uri = uri;
		this.imageAddr = imageAddr;
	}
	
}
