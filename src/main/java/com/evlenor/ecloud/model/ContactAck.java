package com.evlenor.ecloud.model;

/**
 * Public fields only, with no accessors. Dept, user and dept-user each have their own type, time,
 * path, password and download flag. The ints start at 0, which the type codes list as finished.
 */
public class ContactAck {
    public int typeDept;//部门拉取类型-1：失败，0：完成，1：全量更新，2：增量更新
    public int timeDept; //部门拉取时间
    public String pathDept; //部门拉取文件路径
    public String psdDept;  //部门拉取文件密码
    public int downLoadDept; //部门文件是否下载0：未下载，1：下载完成
    public int typeUser; //员工拉取类型 -1：失败，0：完成，1：全量更新，2：增量更新
    public int timeUser;  //员工拉取时间
    public String pathUser; //员工拉取文件路径
    public String psdUser;  //员工拉取文件密码
    public int downLoadUser; //是否下载０：未下载，1：下载完成
    public int typeDeptUser; //部门员工拉取类型 -1：失败，0：完成，1：全量更新，2：增量更新
    public int timeDeptUser;  //员工拉取时间  ＊注释＊：只有在全局同意范围或者存在升级域的情况下才有效
    public String pathDeptUser; //部门员工拉取文件路径   ＊注释＊：只有在全局同意范围或者存在升级域的情况下才有效
    public String psdDeptUser;  //部门员工拉取文件密码   ＊注释＊：只有在全局同意范围或者存在升级域的情况下才有效
    public int downLoadDeptUser; //部门员工是否下载 ．０：未下载，１：完成  ＊注释＊：只有在全局同意范围或者存在升级域的情况下才有效


}
