/*
 * Groups one circle post with its praise list, its comment list and a UI expand flag, and answers
 * two lookups over the praise list for a given user. Both lookups scan praiseList from front to
 * back and stop at the first praise whose zanuserid equals the user id. A null or empty list
 * counts as no praise.
 */
package com.evlenor.ecloud.model;

import java.io.Serializable;
import java.util.List;

public class CircleItemModel implements Serializable {
    private boolean isExpand;
    private CircleContentModel contentModel;
    private List<CirclePraiseModel> praiseList;
    private List<CircleCommentModel> commentList;

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public CircleContentModel getContentModel() {
        return contentModel;
    }

    public void setContentModel(CircleContentModel contentModel) {
        this.contentModel = contentModel;
    }

    public List<CirclePraiseModel> getPraiseList() {
        return praiseList;
    }

    public void setPraiseList(List<CirclePraiseModel> praiseList) {
        this.praiseList = praiseList;
    }

    public List<CircleCommentModel> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CircleCommentModel> commentList) {
        this.commentList = commentList;
    }


    /**
     * 返回当前用户的点赞ID，未点赞时返回0
     * @param curUserId
     * @return
     */
    public long getCurUserFavortId(int curUserId){
        // 0 is the result for a null list, an empty list, or a list with no matching user.
        long favortid=0;
        if (null != praiseList && praiseList.size() > 0) {
            for (CirclePraiseModel item : praiseList) {
                // curUserId is an int, so getZanuserid's Integer is unboxed for the comparison; a
                // praise with a null zanuserid throws NullPointerException here.
                if (curUserId == item.getZanuserid()) {
                    // Returns the first match's zanid unboxed to long, and a null zanid throws at
                    // that point. For example, with praises by users 5 and 7, curUserId 7 returns
                    // the second praise's zanid.
                    return item.getZanid();
                }

            }
        }
        return favortid;
    }

    /**
     * 是否已点赞
     * @param userid
     * @return
     */
    public boolean isAlreadyFavort(int userid) {
        boolean isFavort = false;
        if (null != praiseList && praiseList.size() > 0) {
            for (CirclePraiseModel item : praiseList) {
                // The same unboxing comparison as in getCurUserFavortId; the break stops at the
                // first match, so duplicate praises by one user don't change the result.
                if (item.getZanuserid()==userid) {
                    isFavort = true;
                    break;
                }
            }
        }

        return isFavort;
    }
}
