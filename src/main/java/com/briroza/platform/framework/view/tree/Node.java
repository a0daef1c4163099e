/*
 * Models one entry of an organisation tree, where a non-null userId marks a user and anything else
 * is a department. Depth is derived from the parent chain, and collapsing a node collapses its
 * whole subtree. Check state (0 none, 1 checked, 2 half) is pushed down through children by
 * setChecked and up through ancestors by setParentChecked. Each changed node is mirrored into
 * OrgActivity's static checked maps, with users filtered by the BdoManage office map that matches
 * the type. Equality and hashing use id alone, and ordering puts higher sort values first.
 */
package com.briroza.platform.framework.view.tree;

import com.briroza.platform.common.module.organization.activity.OrgActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Because equals and hashCode look only at id, two nodes with the same id replace each other in
 * sets and map keys even if every other field differs.
 */
public class Node implements Cloneable, Serializable, Comparable<Node> {
    private static final long serialVersionUID = 2L;
    /**
     * 当前的级别
     */
    private int level;
    /**
     * 是否展开
     */
    private boolean isExpand = false;
    /**
     * 图标对应的资源Id
     */
    private int icon;
    /**
     * 下一级的所有Node
     */
    private List<Node> children = new ArrayList<>();
    /**
     * 父节点
     */
    private Node parent;

    /**
     * 父节点的Id
     */
    private String pId = "0";

    /**
     * 当前节点的Id
     */
    private String id;
    /**
     * 显示的名字
     */
    private String displayName;
    /**
     * 是否勾选
     */
    private int checked = 0;

    /**
     * Ordering key for compareTo: larger values sort earlier.
     */
    private int sort;

    /**
     * 自定义的属性
     */
    private String userId; //用户id
    private String empCname; //用户名
    private String parentId; //父节点的id
    private String orgId; //节点的id
    private String byzd1;
    private String objname; //部门名
    private String mail; //email
    private String avatar;//头像
    private String gender;//性别
    private String empId;//工号
    private String empAdname;//accountName

    public Node() {

    }

    /**
     * Sets only the two ids; the parent link and the children list are wired up separately.
     */
    public Node(String id, String pId) {
        this.id = id;
        this.pId = pId;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getObjname() {
        return objname;
    }

    public void setObjname(String objname) {
        this.objname = objname;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getEmpCname() {
        return empCname;
    }

    public void setEmpCname(String empCname) {
        this.empCname = empCname;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmpAdname() {
        return empAdname;
    }

    public void setEmpAdname(String empAdname) {
        this.empAdname = empAdname;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getByzd1() {
        return byzd1;
    }

    public void setByzd1(String byzd1) {
        this.byzd1 = byzd1;
    }

    /**
     * @param level the level to set
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * @return the isExpand
     */
    public boolean isExpand() {
        return isExpand;
    }

    /**
     * 获得所有直接子Node
     *
     * @return the children
     */
    public List<Node> getChildren() {
        return children;
    }

    /**
     * @return the parent
     */
    public Node getParent() {
        return parent;
    }

    /**
     * @param parent the parent to set
     */
    public void setParent(Node parent) {
        this.parent = parent;
    }

    /**
     * 是否为根节点
     *
     * @return
     */
    public boolean isRoot() {
        // Decided by the parent link, not by pId, so a node whose pId is still the default "0" is
        // not a root once a parent is set.
        return parent == null;
    }

    /**
     * 判断父节点是否展开
     *
     * @return
     */
    public boolean isParentExpand() {
        // A node without a parent reports false here, so callers must test isRoot separately.
        if (parent == null) {
            return false;
        }
        return parent.isExpand();
    }

    /**
     * 是否是叶子界点
     *
     * @return
     */
    public boolean isLeaf() {
        return children.size() == 0;
    }

    /**
     * 获取level
     *
     * @return
     */
    public int getLevel() {
        // Recomputed on every call by walking up the parents, so a root gives 0, its child 1 and a
        // grandchild 2, at a cost that grows with depth.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /**
     * 设置展开
     *
     * @param isExpand
     */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        // Collapsing cascades so that expanding again later shows only the direct children, while
        // expanding never opens the children.
        if (!isExpand) {
            for (Node node : children) {
                node.setExpand(isExpand);
            }
        }
    }

    /**
     * 重写hashcode()，相同的id值具有相同的Hash值
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With a null id the result is 31, matching equals, which treats two null ids as equal.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * 重写equals()，用id来比较相等性，相同的id值就被认为是相等的
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Node other = (Node) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    public int getChecked() {
        return checked;
    }

    public void setUnChecked() {
        this.checked = 0;
    }

    /**
     * @param checked 选中模式
     *                0未选中  1选中  2 半选中
     */
    public void setChecked(int checked, String type) {
        // A department with no user anywhere below it ignores the call, and getCount walks the
        // whole subtree each time this check runs.
        if (this.getCount() == 0 && userId == null) {
            return;
        }
        //设置自己
        this.checked = checked;
        //设置子节点
        for (Node node : children) {
            //半选中 则不设置  由底而上维护
            if (node.checked != 2) {
                node.setChecked(checked, type);
                bindDataFromNode(node, type);
            }
        }
    }

    public void setParentChecked(int checked, String type) {
        if (this.getCount() == 0 && userId == null) {
            return;
        }
        if (parent == null) {
            return;
        }
        // Stays true only if every sibling agrees with the new state, and only then is the parent
        // changed and the walk continued upward.
        boolean bool = true;
        for (Node node : parent.children) { //核查父节点的所有子节点是否均为checked
            // The node itself is skipped by comparing ids, not references.
            if (node.id.equals(this.id)) {
                continue;
            }
            // Passing 0 lets every sibling pass, so unchecking one node unchecks its parent and
            // each ancestor above it.
            if (checked == 0) {
                //未选中时不做核查
            } else if (checked == 1) {
                // Passing 1 skips siblings that hold no users at all, blocks on any sibling in
                // state 0 and accepts state 2, so siblings in states 1 and 2 together yield a
                // checked parent.
                if (node.getCount() == 0 && node.getUserId() == null) {
                    //跳过没有成员的空部门
                    continue;
                }
                if (node.getChecked() == 0) {
                    bool = false;
                }
            } else if (checked == 2) {
                // Passing 2 requires every sibling to be exactly half-checked.
                if (node.getChecked() != checked) {
                    bool = false;
                }
            }
        }
        if (bool) {
            // The field is written directly rather than through setChecked, so the parent's other
            // children keep their states; the ancestors above are updated before this parent is
            // mirrored.
            parent.checked = checked;
            parent.setParentChecked(checked, type);
            bindDataFromNode(parent, type);
        }
    }

    /**
     * State 1 adds a user to orgCheckedMap under its userId and a department to orgCheckedCatMap
     * under its objname, state 0 removes the entry, and state 2 leaves both maps untouched. A user
     * node needs a parent here because the parent's id is looked up.
     */
    private void bindDataFromNode(Node node, String type) {
        if (node.getChecked() == 1) { //选中此节点
            if (node.getUserId() != null) { //用户model
                if (type.equals(BdoManage.BDO_ACTIVITY)) {
                    Boolean filter = BdoManage.officeTreeMap_ACT.get(node.getParent().getId());
                    // The user is recorded only when its parent office maps to true for this type,
                    // so an empty or missing map records nobody.
                    if (filter != null && filter) {
                        OrgActivity.orgCheckedMap.put(node.getUserId(), node);
                    }
                } else if (type.equals(BdoManage.BDO_QUESTION)) {
                    Boolean filter = BdoManage.officeTreeMap_Q.get(node.getParent().getId());
                    if (filter != null && filter) {
                        OrgActivity.orgCheckedMap.put(node.getUserId(), node);
                    }
                } else if (type.equals(BdoManage.BDO_VOTE)) {
                    Boolean filter = BdoManage.officeTreeMap_V.get(node.getParent().getId());
                    if (filter != null && filter) {
                        OrgActivity.orgCheckedMap.put(node.getUserId(), node);
                    }
                } else {
                    // For any other type string the user is recorded without any office filter.
                    OrgActivity.orgCheckedMap.put(node.getUserId(), node);
                }
            } else { //部门model
                // Departments are keyed by name, so two departments with the same objname share
                // one entry.
                OrgActivity.orgCheckedCatMap.put(node.getObjname(), node);
            }
        } else if (node.getChecked() == 0) { //非选中节点
            if (node.getUserId() != null) { //用户model
                // Removal is not filtered by office, so unchecking always drops the user.
                OrgActivity.orgCheckedMap.remove(node.getUserId());
            } else { //部门model
                OrgActivity.orgCheckedCatMap.remove(node.getObjname());
            }
        }
    }

    /**
     * @return 返回该节点下所有用户节点的个数
     */
    public int getCount() {
        // User children are counted as one each without looking at their own children, while
        // departments are searched recursively, so a department with 2 users and a sub-department
        // of 3 users counts 5.
        int count = 0;
        for (Node n : children) {
            if (n.getUserId() != null) {
                count++;
                continue;
            }
            count += n.getCount();
        }
        return count;
    }

    /**
     * Walks the tree like getCount but counts a user only if its parent office maps to true for
     * the type, so an unmatched type counts 0.
     */
    public int getActivityCount(String type) {
        int count = 0;
        for (Node n : children) {
            if (n.getUserId() != null) {
                if (type.equals(BdoManage.BDO_ACTIVITY)) {
                    Boolean filter = BdoManage.officeTreeMap_ACT.get(n.getParent().getId());
                    if (filter != null && filter) {
                        count++;
                    }
                } else if (type.equals(BdoManage.BDO_QUESTION)) {
                    Boolean filter = BdoManage.officeTreeMap_Q.get(n.getParent().getId());
                    if (filter != null && filter) {
                        count++;
                    }
                } else if (type.equals(BdoManage.BDO_VOTE)) {
                    Boolean filter = BdoManage.officeTreeMap_V.get(n.getParent().getId());
                    if (filter != null && filter) {
                        count++;
                    }
                }
            } else {
                count += n.getActivityCount(type);
            }
        }
        return count;
    }

    @Override
    public int compareTo(Node another) {
        // Compares the other node's sort against this one, so a node with sort 5 comes before one
        // with sort 3.
        if (Integer.valueOf(another.getSort()).compareTo(Integer.valueOf(this.sort)) == 0) {
            if (this.userId == null || another.getUserId() == null) {
                // On equal sort, departments (null userId) come before users, and two departments
                // compare as equal.
                return this.userId == null ? (another.getUserId() == null ? 0 : -1) : 1;
            }
            // Users with equal sort are ordered by plain string comparison of their userIds.
            return this.userId.compareTo(another.getUserId());
        } else {
            return Integer.valueOf(another.getSort()).compareTo(Integer.valueOf(this.sort));
        }
    }
}
