/*
 * Describes a user: role and resource access plus a string identifier.
 */
package bee.cloud.service.auth;

import bee.cloud.service.auth.work.UserRole;

public interface User extends UserRole {

	/**
	 * 
	 * 获得用户Id
	 * 
	 */
	public String getId();
	
}
