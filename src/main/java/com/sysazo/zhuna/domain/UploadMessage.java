/*
 * Upload result bean in which only msg can be read back; formID, uid, key, priUrl and title are
 * write-only through this class.
 */
package com.sysazo.zhuna.domain;

/**
 * 照片上传结果
 */
public class UploadMessage {

	private String formID;
	private String uid;
	private String key;
	private String msg;
	private String priUrl;
	private String title;

	public void setFormID(String formID) {
		this.formID = formID;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setPriUrl(String priUrl) {
		this.priUrl = priUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
