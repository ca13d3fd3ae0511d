// Stand-in for the DCloud WeChat share helper: only the bitmap-to-bytes call.
package io.dcloud.share.mm;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WeiXinApiManager
{
	public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (recycle)
			bmp.recycle();
		return out.toByteArray();
	}
}
