package evdalio.core.ioc;

import java.util.Map;

/**
 * Test adviser: builds the instance through its String constructor, labelled with the service name.
 */
public class Adviser implements MIOCAopAdviser
{
	public Object interceptCaller(String serviceName,String name,Object object,Class clazz,Map properties,String methodName,String aopResName)throws Exception
	{
		return clazz.getConstructor(String.class).newInstance("advised:"+aopResName);
	}
}
