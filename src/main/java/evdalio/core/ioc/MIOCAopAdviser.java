package evdalio.core.ioc;

import java.util.Map;

/**
 * Callback for AOP advice. It receives the calling component, service and object, the class to
 * build, its properties, and the component and name of the service to build.
 */
public interface MIOCAopAdviser
{				
	public Object interceptCaller(String callerComponent,String callerService,Object caller,Class clazz,Map properties,String componentName,String serviceName)throws Exception;
}
