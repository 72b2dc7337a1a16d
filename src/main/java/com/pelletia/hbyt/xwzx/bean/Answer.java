/*
 * A plain data holder for one questionnaire option, with its id, its text and its selected state,
 * read and written through getters and setters that do no checking.
 */
package com.pelletia.hbyt.xwzx.bean;

/**
 * 问卷的一个选项
 */
public class Answer {
	private String answerId;// 选项ID
	private String answer_content;// 选项内容
	private int ans_state;// 0 未选，1 已选

	public String getAnswerId() {
		return answerId;
	}
	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}
	public String getAnswer_content() {
		return answer_content;
	}
	public void setAnswer_content(String answer_content) {
		this.answer_content = answer_content;
	}
	public int getAns_state() {
		return ans_state;
	}
	public void setAns_state(int ans_state) {
		this.ans_state = ans_state;
	}

}
