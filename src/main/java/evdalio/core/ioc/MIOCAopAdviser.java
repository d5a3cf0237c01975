package evdalio.core.ioc;

import java.util.Map;

/**
 * Callback for AOP advice. It receives the target object, its class, its properties and the called
 * method name.
 */
public interface MIOCAopAdviser
{				
	public Object interceptCaller(String serviceName,String name,Object object,Class clazz,Map properties,String methodName,String aopResName)throws Exception;
}
