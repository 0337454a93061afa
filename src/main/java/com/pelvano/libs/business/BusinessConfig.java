package com.pelvano.libs.business;

/**
 * 业务接口配置
 */
public class BusinessConfig {
	/** Version of the server API the app speaks (sent as "apiVersion"). */
	public static final String API_VERSION = "2.4";
}
