/*
 * Orders reply lists so that people who replied come first, with each group sorted by name using
 * the default locale's Collator. sortBroadcastReply splits BroadcastReply items on their reply
 * count, sorts each group by username and refills the given list in place. sortContact does the
 * same for DeptElements of type 1, taking reply counts from an id map. It moves those elements to
 * the front, and elements of any other type stay after them in their original relative order.
 */
package com.evlenor.ecloud.utils;

import com.evlenor.ecloud.im.activity.DeptElement;
import com.evlenor.ecloud.model.BroadcastReply;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 通知回复的排序:以是否回复分为未回复列表和已回复列表,排序的实现;
 *
 */
public class BroadcastreplySortUtils {

	/**
	 * 把所有回复列表的进行排序,把已回复和未回复的分开处理 
	 * 
	 * @param broadcastReplyList
	 */
	public static void sortBroadcastReply(ArrayList<BroadcastReply> broadcastReplyList){
		//已回复与未回复分页
		ArrayList<BroadcastReply> replyList = new ArrayList<BroadcastReply>();
		ArrayList<BroadcastReply> noReplyList = new ArrayList<BroadcastReply>();
		// 按本地语言规则比较名称
		final Comparator<Object> myCollator = Collator.getInstance();
		for(BroadcastReply broadcastReply:broadcastReplyList){
			// A count above zero means replied; zero or a negative count puts the item in the
			// unreplied group.
			if(broadcastReply.getReplyTotalCount()>0){//已回复
				replyList.add(broadcastReply);
			}else{//未回复
				noReplyList.add(broadcastReply);
			}
		}
		//进行排序
		Collections.sort(replyList, new Comparator<BroadcastReply>() {
			@Override
			public int compare(BroadcastReply arg0, BroadcastReply arg1) {
				return myCollator.compare(arg0.getUsername() , arg1.getUsername());
			}
		});
		Collections.sort(noReplyList, new Comparator<BroadcastReply>() {
			@Override
			public int compare(BroadcastReply arg0, BroadcastReply arg1) {
				return myCollator.compare(arg0.getUsername() , arg1.getUsername());
			}
		});
		//清空之前的内容
		broadcastReplyList.clear();
		//把排序好的数据按照顺序添加到列表
		broadcastReplyList.addAll(replyList);//已回复的list放在前方
		broadcastReplyList.addAll(noReplyList);//未回复在后方
	}
	
	/**
	 * 处理的排序,根据已回复与未回复的情况
	 * 
	 * @param elementList
	 * @param userReply
	 */
	public static void sortContact(ArrayList<DeptElement> elementList,HashMap<Integer, Integer> userReply){
		//已回复与未回复分页
		ArrayList<DeptElement> replyList = new ArrayList<DeptElement>();
		ArrayList<DeptElement> noreplyList = new ArrayList<DeptElement>();
		// 按本地语言规则比较名称
		final Comparator<Object> myCollator = Collator.getInstance();
		for(DeptElement element:elementList){
			// Only type 1 elements take part in the reordering; all others are left where they
			// fall after the removals.
			if(element.getElementType()!=1){
				continue;
			}
			// containsKey is checked first because get returns null for a missing id, and
			// comparing null with 0 would throw. A missing id or a count of 0 counts as not
			// replied.
			if(userReply.containsKey(element.getId())&&userReply.get(element.getId())>0){//已回复
				replyList.add(element);
			}else{//未回复
				noreplyList.add(element);
			}
		}
		//进行排序
		Collections.sort(replyList, new Comparator<DeptElement>() {
			@Override
			public int compare(DeptElement arg0, DeptElement arg1) {
				return myCollator.compare(arg0.getTitle() , arg1.getTitle());
			}
		});
		Collections.sort(noreplyList, new Comparator<DeptElement>() {
			@Override
			public int compare(DeptElement arg0, DeptElement arg1) {
				return myCollator.compare(arg0.getTitle() , arg1.getTitle());
			}
		});
		//从列表中移除参与排序的元素
		elementList.removeAll(noreplyList);
		elementList.removeAll(replyList);
		//把排序好的数据按照顺序插入到列表前方
		elementList.addAll(0, noreplyList);//未回复的list放在已回复之后
		// Inserting at index 0 after the unreplied group puts replied first. For example, [deptA,
		// Bo (none), Al (replied)] becomes [Al, Bo, deptA].
		elementList.addAll(0, replyList);//已回复在最前方
	}
}
