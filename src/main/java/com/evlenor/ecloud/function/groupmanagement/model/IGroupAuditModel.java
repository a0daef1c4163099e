package com.evlenor.ecloud.function.groupmanagement.model;

import android.content.Context;

import com.evlenor.ecloud.function.groupmanagement.bean.AuditConfirmationBean;
import com.evlenor.ecloud.function.groupmanagement.bean.GroupAuditBean;
import com.evlenor.ecloud.function.groupmanagement.bean.GroupAuditStatusBean;
import com.evlenor.ecloud.function.groupmanagement.bean.GroupCheckReqBean;
import com.evlenor.ecloud.function.groupmanagement.bean.GroupDeleteReqBean;
import com.evlenor.ecloud.viewmodel.IViewModel;

import io.reactivex.Observable;

/**
 * 群验证设置
 * 管理员在添加群成员时，验证请求，以及审核
 */

public interface IGroupAuditModel extends IViewModel {
    /**
     * 获取群验证状态，当前群人数，群聊名称
     *
     * @param context
     * @param groupid
     * @return
     */
    Observable<GroupAuditBean> loadGroupAudit(Context context, String groupid);

    /**
     * 修改群验证状态，群人员上限状态
     *
     * @param id
     * @param groupid
     * @param curstats 当前是否需要验证
     * @return
     */
    Observable<Integer> updateGroupCheck(int id, String groupid, boolean curstats);

    /**
     * 群人员申请添加请求
     *
     * @param groupCheckReqBean
     * @return
     */
    Observable<Integer> groupCheckReq(GroupCheckReqBean groupCheckReqBean);

    /**
     * 群人员删除请求
     *
     * @param groupDeleteReqBean
     * @return
     */
    Observable<Integer> deleteGroupMemberReq(GroupDeleteReqBean groupDeleteReqBean);

    /**
     * 群成员添加审核确认，后台为管理员添加操作
     *
     * @param auditConfirmationBean
     * @return
     */
    Observable<Integer> groupAuditConfirmationReq(AuditConfirmationBean auditConfirmationBean);

    /**
     * 群验证状态查询
     *
     * @param id      申请人ID
     * @param groupid gid
     * @return
     */
    Observable<GroupAuditStatusBean> groupAuditConfirmationReq(int id, String groupid);
}
