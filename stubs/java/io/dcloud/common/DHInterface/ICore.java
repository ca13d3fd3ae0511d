// Stand-in for the DCloud runtime's core handle and its status listener.
package io.dcloud.common.DHInterface;

public interface ICore
{
	interface ICoreStatusListener
	{
		void onCoreReady(ICore core);

		void onCoreInitEnd(ICore core);

		boolean onCoreStop();
	}
}
