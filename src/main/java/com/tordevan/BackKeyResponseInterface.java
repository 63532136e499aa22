package com.tordevan;

/**
 * Implemented by screens that handle the back key themselves before the default handling.
 */
public interface BackKeyResponseInterface {
	// return： true （返回键已经响应）
	//        false（返回键没有服务，需要继续执行默认脚本）
	public boolean onBackPressed();
}
