/*
 * Plain holder for a reply's results text, which can be set and read, and an error text that can
 * only be set.
 */
package com.sysazo.zhuna.domain;

/**
 * 意见反馈结果
 */
public class FeedBack {

	private String results;
	private String error;

	public String getResults() {
		return results;
	}

	public void setResults(String results) {
		this.results = results;
	}

	public void setError(String error) {
		this.error = error;
	}
}
