// Stand-in for the DCloud runtime's system event types.
package io.dcloud.common.DHInterface;

public interface ISysEventListener
{
	enum SysEventType
	{
		onCreateOptionMenu,
		onActivityResult
	}
}
