/*
 * Holds the question list of one questionnaire; the list is null until it is set, and it is stored
 * and returned just as given.
 */
package com.pelletia.hbyt.xwzx.bean;

import java.util.ArrayList;

/**
 * 一份问卷的全部题目
 */
public class Page {
	private ArrayList<Quesition> quesitions;

	public ArrayList<Quesition> getQuesitions() {
		return quesitions;
	}
	public void setQuesitions(ArrayList<Quesition> quesitions) {
		this.quesitions = quesitions;
	}

}
