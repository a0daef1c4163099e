/*
 * Pairs an integer emoType with a list of integer emos; the list is null until setEmos is called.
 */
package com.evlenor.ecloud.model;

import java.util.List;

public class EmoModel {
	
	private int emoType;
	private List<Integer> emos;
	
	public List<Integer> getEmos() {
		return emos;
	}
	public void setEmos(List<Integer> emos) {
		this.emos = emos;
	}
	public int getEmoType() {
		return emoType;
	}
	public void setEmoType(int emoType) {
		this.emoType = emoType;
	}
	
	

}
