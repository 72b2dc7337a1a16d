/*
 * A data holder for one questionnaire question, with its id, its text, a type code, its option
 * list and an answered state.
 */
package com.pelletia.hbyt.xwzx.bean;

import java.util.ArrayList;

/**
 * 问卷的一道题
 */
public class Quesition {
	private String quesitionId;// 题目ID
	private String content;// 题目内容
	/**
	 * The type is a string, so it is compared with "1" or "2" as text, not as a number.
	 */
	private String type;// 1 单选，2 多选
	private ArrayList<Answer> answers;// 选项
	private int que_state;// 0 未答，1 已答

	public String getQuesitionId() {
		return quesitionId;
	}
	public void setQuesitionId(String quesitionId) {
		this.quesitionId = quesitionId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public ArrayList<Answer> getAnswers() {
		return answers;
	}
	/**
	 * The caller's list is kept as it is, so changes the caller makes to it later show through
	 * here.
	 */
	public void setAnswers(ArrayList<Answer> answers) {
		this.answers = answers;
	}
	public void setQue_state(int que_state) {
		this.que_state = que_state;
	}

}
