package evdalio.core.ioc;

import java.util.Map;

/**
 * Test adviser: builds the instance through its String constructor, labelled with the service name.
 */
public class Adviser implements MIOCAopAdviser
{
	public Object interceptCaller(String callerComponent,String callerService,Object caller,Class clazz,Map properties,String componentName,String serviceName)throws Exception
	{
		return clazz.getConstructor(String.class).newInstance("advised:"+serviceName);
	}
}
