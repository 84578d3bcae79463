/*
 * Declares the sign-in contract: plain login and organization login by numeric app id and secret,
 * switching user, organization or role from a request, password change directly or by SMS code,
 * sending SMS codes, logout, and user lookup by openid.
 */
package bee.cloud.service.auth.work;

import bee.cloud.core.Bee;
import bee.cloud.engine.db.core.CBase;

/**
 * The login and switch methods return whatever CBase subtype the caller's assignment infers, so no
 * cast is written.
 */
public interface UserLogin{
	
	/**
	 * 
	 * 登入获得用户
	 * 
	 * */
	public <T extends CBase> T login();
	
	
	/**
	 * 
	 * 企业登入获得用户
	 * 
	 * */
	public <T extends CBase> T orgLogin(final long appid, final String appsecret);
	
	
	/**
	 * 切换用户
	 * 
	 * */
	public <T extends CBase> T change(final Bee.Resreq param);
	
	
	/**
	 * 切换机构
	 * 
	 * */
	public <T extends CBase> T changeOrg(final Bee.Resreq param);
	
	
	/**
	 * 切换角色
	 * 
	 * */
	public <T extends CBase> T changeRole(final Bee.Resreq param);
	
	
	/**
	 * 修改密码
	 * 
	 * */
	public boolean changePassword(final Bee.Resreq param);
	
	
	/**
	 * 通过短信验证码修改密码
	 * 
	 * */
	public boolean changePasswordByCode(final Bee.Resreq param);
	
	
	/**
	 * 发送短信验证码
	 * 
	 * */
	public void getVCode(final String mobile, final int type);
	
	
	/**
	 * 注销用户
	 * 
	 * */
	public void logout();
	
	
	/**
	 * * 根据openid获取用户 *
	 * 
	 */
	public <T> T getUserByOpenid(final String openid);

}
