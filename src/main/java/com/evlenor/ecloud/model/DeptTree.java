package com.evlenor.ecloud.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeptTree {
	private final int deptid;
	private final String deptname;

	private int totalofuser; // 该部门的用户数
	private List<DeptTree> children = new ArrayList<DeptTree>(); // 该部门下的所有子部门
	private Set<Integer> onlineuser = new HashSet<Integer>(); // 在线用户
	private DeptTree parent; // 父部门

	/**
	 * 构造函数
	 * 
	 * @param parent
	 *            父部门
	 * @param deptid
	 *            部门ID
	 * @param deptname
	 *            部门名称
	 */
	public DeptTree(DeptTree parent, int deptid, String deptname) {
		// The constructor does not add this node to the parent's children. The caller must add it,
		// or it is left out of the parent's totals.
		this.parent = parent;
		this.deptid = deptid;
		this.deptname = deptname;
	}

	/**
	 * 获取部门ID
	 * 
	 * @return 部门ID
	 */
	public int getDeptid() {
		return this.deptid;
	}

	/**
	 * 获取该部门下所有用户的数量
	 * 
	 * @return 该部门下所有用户的数量
	 */
	public int getTotalofuser() {
		// This sums recursively over the whole subtree. For example, an own count of 3 with
		// children counting 2 and 5 gives 10.
		int total = 0;
		for (DeptTree deptTree : children) {
			total += deptTree.getTotalofuser();
		}

		return totalofuser + total;
	}

	/**
	 * 设置该部门自身的用户数量（不含子部门）
	 * 
	 * @param totalofuser
	 *            用户数量
	 */
	public void setTotalofuser(int totalofuser) {
		this.totalofuser = totalofuser;
	}

	/**
	 * 获取该部门下的在线用户数量
	 * 
	 * @return 该部门下的在线用户数量
	 */
	public int getTotalofOnline() {
		int total = 0;
		// Each department's set is counted separately, so a user id present in two departments is
		// counted twice.
		for (DeptTree deptTree : children) {
			total += deptTree.getTotalofOnline(); // 获取子部门的在线用户数量
		}

		return onlineuser.size() + total; // 返回该部门和子部门的在线用户数量
	}

	/**
	 * 获取该部门下所有在线用户ID
	 * 
	 * @return 该部门下所有在线用户ID的集合
	 */
	public Set<Integer> getOnlineuser() {
		return onlineuser;
	}

	/**
	 * 获取该部门的父部门
	 * 
	 * @return 该部门的父部门
	 */
	public DeptTree getParent() {
		return parent;
	}

	/**
	 * 获取该部门名称
	 * 
	 * @return 如果存在父部门，返回 部门名称/父部门名称 形式的路径
	 */
	public String getDeptname() {
		// The path runs from this department up to the root. For example, C under B under A gives
		// "C/B/A".
		if (parent != null) {
			return deptname + "/" + parent.getDeptname();
		}

		return deptname;
	}

	/**
	 * 获取子部门列表
	 * 
	 * @return 获取该部门下所有子部门列表
	 */
	public List<DeptTree> getChildren() {
		return children;
	}
}
