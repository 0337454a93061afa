/*
 * Carries one courseware upload: the account, file name, file type, file content as a string, a
 * url and an optional Bitmap. All are public fields, set through two constructors.
 */
package com.pelvano.libs.business.models;

import android.graphics.Bitmap;

import java.io.Serializable;

public class UploadCourseWare implements Serializable{
	
	/**
	 * 序列号
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * userAccount : 账号
	 */
	public String userAccount;
	
	/**
	 * fileName : 文件名称
	 */
	public String fileName;
	
	/**
	 * fileType : 文件类型
	 */
	public String fileType;
	
	/**
	 * 文件内容
	 */
	public String file;
	
	/**
	 * url
	 */
	public String url;
	
	/**
	 * bitmap
	 */
	public Bitmap bit;
	
	public UploadCourseWare(String userAccount, String fileName,
			String fileType, String file, String url) {
		super();
		this.userAccount = userAccount;
		this.fileName = fileName;
		this.fileType = fileType;
		this.file = file;
		this.url = url;
	}

	/**
	 * Same as the five-argument constructor plus bit; the other constructor leaves bit null.
	 */
	public UploadCourseWare(String userAccount, String fileName,
			String fileType, String file, String url, Bitmap bit) {
		super();
		this.userAccount = userAccount;
		this.fileName = fileName;
		this.fileType = fileType;
		this.file = file;
		this.url = url;
		this.bit = bit;
	}

}
