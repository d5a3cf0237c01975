/*
 * Contract for the container. It looks up services and managed beans by name or class, optionally
 * with constructor parameter types and values. It reads properties per component or across
 * components, registers service bundles from an XML file and loads them per component. It also
 * exposes the service and adviser repositories as maps, accepts extra service locators, and runs
 * component initialization and external commands by component name.
 */
package evdalio.core.ioc;

import java.util.Map;

import evdalio.core.ioc.impl.MKernelIOCExtServiceLocator;
import evdalio.core.ioc.impl.MKernelRegistry;
import evdalio.core.ioc.impl.MKernelServiceRepository;

/**
 * Represents the IOC container used to look up services, managed beans and properties.
 * 
 */
public interface MKernelIOC
{	
	public <T> T getService(String name);

	public <T> T getService(String name,Class[] parameterTypes,Object[] parameterValues);

	public <T> T getManagedBean(String name,boolean single);

	public <T> T getManagedBean(Class mbClass,boolean single);
	
	public <T> T getManagedBean(Class mbClass,boolean single,Class[] parameterTypes,Object[] parameterValues);

	public <T> T getProperty(String componentName,String name);
	
	public <T> T getProperty(String propertyName);

	public void setProperty(String name,Object property);

	public MKernelRegistry registerServiceBundle(String componentName,String xmlFileName);

	public MKernelRegistry loadServiceBundle(String componentName);
	
	public void initComponent(String compName);
	
	public void executeExternalCommand(String componentName);
		
	public void runAutoAware(Object bean);
	
	public void addExtServiceLocator(MKernelIOCExtServiceLocator extServiceLocator);
	
	public Map<String, MKernelServiceRepository> getServiceRepository();
	
	public Map<String, String> getAdviserRepository();
	
	public static final String DEPENDENCY = "dependency";
}
