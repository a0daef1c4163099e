/*
 * Reorders contact lists in place so that the people most likely to answer come first. Each method
 * asks ECloudApp for every user's login type and presence, stores the login type on the element,
 * splits the elements into groups by that status, and puts the groups back at the head of the
 * caller's list. Search results put online users before offline ones and sort each group by title.
 * Chat members go in four groups with no sorting inside them. popRobotContact moves the elements
 * that match the app's robot users to the front.
 */
package com.evlenor.ecloud.utils;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.im.activity.DeptElement;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.model.RobotUser;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class ContactSortUtils {

	
	public static void sortContact(ArrayList<DeptElement> elementList){
    }
	
	/**
	 * Only elements of type 1 are regrouped. Online users come first and offline users follow,
	 * each group sorted by title with the default locale's Collator. Elements of any other type
	 * keep their relative order after both groups.
	 */
	public static void sortContactForSearch(ArrayList<DeptElement> elementList){
        ArrayList<DeptElement> onLineList = new ArrayList<DeptElement>();
        ArrayList<DeptElement> offLineList = new ArrayList<DeptElement>();
        final Collator myCollator = Collator.getInstance();
        for(DeptElement element:elementList){
            if(element.getElementType() != 1){
                continue;
            }
            // A login type of 0 counts as offline. Any other value counts as online, and the value
            // is also saved as the element's status.
            int logintype = ECloudApp.getInstance().getUserLogintype(element.getId());
            element.setStatus(logintype);
            ECloudApp.getInstance().getUserOnLineType(element.getId());
            if(logintype == 0){
                offLineList.add(element);
            }else{
                onLineList.add(element);
            }
        }

        Collections.sort(onLineList,new Comparator<DeptElement>() {
            @Override
            public int compare(DeptElement arg0, DeptElement arg1) {
                return  myCollator.compare(arg0.getTitle(),arg1.getTitle());
            }
        });
        Collections.sort(offLineList,new Comparator<DeptElement>() {
            @Override
            public int compare(DeptElement arg0, DeptElement arg1) {
                return  myCollator.compare(arg0.getTitle(),arg1.getTitle());
            }
        });
        // Each group is removed and then inserted at index 0. Offline goes in first, so online
        // ends up ahead of it. For example, [deptA, Bob(off), Amy(on)] becomes [Amy, Bob, deptA].
        elementList.removeAll(onLineList);
        elementList.removeAll(offLineList);
        elementList.addAll(0,offLineList);
        elementList.addAll(0,onLineList);
        onLineList.clear();
        offLineList.clear();
    }

    /**
     * Scans robotList from its last entry to its first and moves each matching type-1 element to
     * index 0. Because every later match lands in front of the earlier ones, the head of the list
     * follows robotList's own order. For robots [A, B], B moves first and then A goes before it,
     * giving A, B. A robot with no matching element is skipped.
     */
    public static void popRobotContact(ArrayList<DeptElement> elementList){
    	int robotsum = ECloudApp.getInstance().robotList.size();
        for(int i = robotsum -1 ;i>=0;i--){
            RobotUser robot = ECloudApp.getInstance().robotList.get(i);
        	for(DeptElement element:elementList){
        		if(element.getElementType() == 1){
					int userid = element.getId();
        			int  usid = robot.getUserId();
        			if(userid == usid){
						DeptElement elementRobot = element;
        				// The element is removed while the for-each loop is still running, so the
        				// break right after the insert is what stops the iterator from being used
        				// again on the changed list.
        				elementList.remove(element);
        				elementList.add(0, elementRobot);
        				break;
        			}
        		}
        	}
        }
    }

    /**
     * Builds four groups in this order: state 3 (PC online), other online users, users with LEAVE
     * presence, then offline users (login type 0). Members keep their original relative order
     * inside each group.
     */
    public static void sortChatInfoContact(ArrayList<ChatMemberModel> elementList){
        ArrayList<ChatMemberModel> pcLineList = new ArrayList<ChatMemberModel>();
    	ArrayList<ChatMemberModel> onLineList = new ArrayList<ChatMemberModel>();
        ArrayList<ChatMemberModel> offLineList = new ArrayList<ChatMemberModel>();
        ArrayList<ChatMemberModel> leaveList = new ArrayList<ChatMemberModel>();
        Collator.getInstance();
        for(ChatMemberModel element:elementList){
           
            int logintype = ECloudApp.getInstance().getUserLogintype(element.getUserid());
            element.setState(logintype);
            int statustype = ECloudApp.getInstance().getUserOnLineType(element.getUserid());
            if(logintype == 0){
                offLineList.add(element);
            }else{
                // LEAVE is checked before state 3, so a PC user who is away goes into the leave
                // group, not the PC group.
                if(statustype == ConstantModel.UserStatus.LEAVE){//离开
                    leaveList.add(element);
                }else{
                	if(element.getState() ==3){//pc在线
                        pcLineList.add(element);
                	}else{
                        onLineList.add(element);
                	}
                }
            }
        }

        elementList.removeAll(onLineList);
        elementList.removeAll(offLineList);
        elementList.removeAll(leaveList);
        elementList.removeAll(pcLineList);
        
        // Inserting at 0 in reverse order, offline first and PC last, leaves PC, online, leave,
        // offline at the head of the list.
        elementList.addAll(0, offLineList);
        elementList.addAll(0, leaveList);
        elementList.addAll(0, onLineList);
        elementList.addAll(0, pcLineList);
        
        onLineList.clear();
        offLineList.clear();
        leaveList.clear();
        pcLineList.clear();
    }
}
