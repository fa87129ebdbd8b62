package com.quasatro.api;

import com.bean.Group;

/**
 * 群组管理接口
 */
public interface ServerGroupListener {
	/**
	 *  获取用户所在群组
	 * @param code
	 * @param group
	 */
	public void OnGetServerGroup(int code,Group group);

	/**
	 * 移动群组
	 * @param code
	 */
	public void OnMoveServerGroup(int code);
	/**
	 * 验证群组名称
	 * @param code
	 */
	public void OnValidGroupName(int code,boolean enable);

	/**
	 * 删除群组
	 */
	public void OnServerDeleteGroup(int code,Group group);

	/**
	 * 修改群组
	 */
	public void OnEditServerGroup(int code,Group group);

	/**
	 * 创建新群组
	 */
	public void OnServerCreateGroup(int code,Group group);

}
