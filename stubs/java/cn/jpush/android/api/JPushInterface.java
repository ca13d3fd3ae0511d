// Stand-in for the JPush client: no push service, only a registration id made at init.
package cn.jpush.android.api;

import android.content.Context;

import java.security.SecureRandom;

public class JPushInterface
{
	private static String _sRegistrationID = "";

	public static void setDebugMode(boolean debug)
	{
	}

	public static synchronized void init(Context context)
	{
		// JPush may return an empty registration id until its server has registered the device,
		// but here init sets the id at once.
		if (_sRegistrationID.isEmpty())
			_sRegistrationID = String.format("%016x", new SecureRandom().nextLong());
	}

	public static synchronized String getRegistrationID(Context context)
	{
		return _sRegistrationID;
	}
}
