/*
 * Question-and-answer bean that can also act as a group: faqs holds nested Faq entries, so a tree
 * of any depth can be built.
 */
package com.sysazo.zhuna.domain;

import java.util.Vector;

/**
 * 常见问题
 */
public class Faq {

	private String type;
	private String questions;
	private String answer;
	/**
	 * Null until setFaqs is called; the getter returns the same Vector rather than a copy, so
	 * edits made through it change this object.
	 */
	private Vector<Faq> faqs;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getQuestions() {
		return questions;
	}

	public void setQuestions(String questions) {
		this.questions = questions;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public Vector<Faq> getFaqs() {
		return faqs;
	}

	public void setFaqs(Vector<Faq> faqs) {
		this.faqs = faqs;
	}
}
