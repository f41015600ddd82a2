/*
 * Stand-in for the Alipay SDK's EnvUtils (see PayTask): it keeps the environment that payments run in.
 */
package com.alipay.sdk.app;

public class EnvUtils
{
	public enum EnvEnum
	{
		ONLINE, SANDBOX
	}

	private static EnvEnum env = EnvEnum.ONLINE;

	public static void setEnv(EnvEnum value)
	{
		env = value;
	}

	static EnvEnum getEnv()
	{
		return env;
	}
}
