package evdalio.core.ioc;

import java.util.ArrayList;
import java.util.List;

/**
 * Test lifecycle manager and external command; both record the tag in events.
 */
public class Recorder implements MIOCComponentLifecycleManager, MKernelExternalCommand
{
	public static List<String> events = new ArrayList<String>();
	public String tag;

	public void setTag(String tag){ this.tag = tag; }

	public void initComponent(){ events.add(tag); }

	public void destroy(){}

	public void execute(){ events.add(tag); }
}
