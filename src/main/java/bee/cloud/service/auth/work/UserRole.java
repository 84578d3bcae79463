/*
 * Exposes a user's current role, all assigned roles, and the resources granted under them.
 */
package bee.cloud.service.auth.work;

import bee.cloud.auth.Resource;
import bee.cloud.auth.Role;

import java.util.List;

public interface UserRole {

	/**
	 * 
	 * 获得用户的角色
	 * 
	 */
	public Role getRole();

	/**
	 * 
	 * 获得用户的角色集合
	 * 
	 */
	public List<Role> getRoles();

	/**
	 * 
	 * 获得角色下的资源集合
	 * 
	 */
	public List<Resource> getResources();

}
